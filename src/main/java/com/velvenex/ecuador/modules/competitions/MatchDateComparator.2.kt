package com.velvenex.ecuador.modules.competitions

import com.velvenex.ecuador.entities.Match

/**
 * Every element must be a Match, or the cast throws ClassCastException.
 */
class MatchDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as Match).matchDate(), (o2 as Match).matchDate())
}
