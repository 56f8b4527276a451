package com.velvenex.ecuador.modules.competitions

import com.velvenex.ecuador.entities.Match

class MatchDateComparator<T> : Comparator<T> {

        /**
         * Both arguments must be non-null Matches or the cast throws. Null dates sort first.
         */
        override fun compare(a: T?, b: T?): Int = compareValues((a as Match).matchDate(), (b as Match).matchDate())

}
