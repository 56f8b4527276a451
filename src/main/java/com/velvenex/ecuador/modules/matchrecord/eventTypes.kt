package com.velvenex.ecuador.modules.matchrecord

/**
 * The kinds of the record's event sections; each NO_ kind is a section with no events.
 */
enum class eventTypes { GOALS, NO_GOALS, SUBSTITUTIONS, NO_SUBSTITUTIONS, AMONESTATIONS, NO_AMONESTATIONS }
