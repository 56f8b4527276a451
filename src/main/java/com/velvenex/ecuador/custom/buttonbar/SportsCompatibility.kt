/*
 * Sport groups that tag bar buttons and select a default button set.
 */
package com.velvenex.ecuador.custom.buttonbar

enum class SportsCompatibility {
    All,
    Football,
    Handball
}
