/*
 * Ordered selector levels, numbered 0 to 4 from SEASON down to GROUP.
 */
package com.velvenex.ecuador.custom.competitionselector

/**
 * From Java, the value getter is named level, so it does not clash with getValue().
 */
enum class CompetitionSelectorItemType(@get:JvmName("level") val value: Int) {
    SEASON(0),
    MODALITY(1),
    COMPETITION(2),
    PHASE(3),
    GROUP(4);

    fun getValue() = value
}
