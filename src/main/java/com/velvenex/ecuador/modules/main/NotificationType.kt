/*
 * Notification kinds, each paired with its string id.
 */
package com.velvenex.ecuador.modules.main

enum class NotificationType(val id: String) {
    Record("0"),
    Preview("1"),
    Classification("2"),
    Calendar("3"),
    Goal("4")
}
