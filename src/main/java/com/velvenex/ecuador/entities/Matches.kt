/*
 * Serializable pair of matches, ida and vuelta, with height defaulting to 250.
 */
package com.velvenex.ecuador.entities

import java.io.Serializable

class Matches(
    var ida: Match,
    var vuelta: Match,
    var height: Int = 250
) :
    Serializable
