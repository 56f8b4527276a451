/*
 * Kinds of incident a match record entry can be displayed as.
 */
package com.velvenex.ecuador.entities

enum class MatchRecordIncidentType {
    YellowCard, DoubleYellowCard, RedCard, Goal, Substitution, Empty
}
