package com.velvenex.ecuador.modules.matchrecord

/**
 * One section of the record's events: its kind, the image that stands for it and its events
 * (goals, substitutions or cards), empty for a NO_ kind.
 */
data class EventDescription(val type: eventTypes, val image: String, val events: List<Any>)
