/*
 * Lists the ad placements, with no extra data per value.
 */
package com.velvenex.ecuador.entities

enum class ISpotAdType {
    SplashTop,
    SplashBottom,
    Main,
    Circular,
    Patrocinador
}
