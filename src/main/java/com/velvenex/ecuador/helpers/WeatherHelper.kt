/*
 * Maps a weather icon code and the value min to a drawable resource, and each listed code gives
 * the same drawable with or without an "n" suffix. Any code not listed falls through to the sunny
 * drawable.
 */
package com.velvenex.ecuador.helpers

import com.velvenex.ecuador.R

class WeatherHelper {
    companion object {
        fun weatherIcon(icon: String, min: Int): Int {
            when (icon) {
                "51n", "51", "52n", "52", "53n", "53", "54n", "54" -> return R.drawable.ic_weather_thunderstorm
                "11n", "11", "12n", "12", "13n", "13" -> if (min > 20) return R.drawable.ic_weather_hot else return R.drawable.ic_weather_sunny
                "14n", "14", "15n", "15", "16n", "16", "17n", "17" -> return R.drawable.ic_weather_cloudy
                "61n", "61", "62n", "62", "63n", "63" -> return R.drawable.ic_weather_thunderstorm
                "24n", "24", "25n", "25", "26n", "26", "23n", "23" -> return R.drawable.ic_weather_rain
                "43n", "43", "44n", "44", "45n", "45", "46n", "46" -> return R.drawable.ic_weather_rain
                "33n", "33", "34n", "34", "35n", "35", "36n", "36" -> return R.drawable.ic_weather_snow
                "71n", "71", "72n", "72", "73n", "73", "74n", "74" -> return R.drawable.ic_weather_snow
            }
            return R.drawable.ic_weather_sunny
        }
    }
}
