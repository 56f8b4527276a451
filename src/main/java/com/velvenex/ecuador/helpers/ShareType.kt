/*
 * Selects which branch of ShareHelper.share builds the share intent.
 */
package com.velvenex.ecuador.helpers

enum class ShareType {
    Facebook,
    Twitter,
    Whatsapp,
    Email,
    Other
}
