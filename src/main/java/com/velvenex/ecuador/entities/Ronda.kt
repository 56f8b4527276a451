/*
 * A serializable round that holds its phase name and matches, and pairs them into Matches objects
 * each time listPartidos is read.
 */
package com.velvenex.ecuador.entities

import java.io.Serializable

class Ronda(
    var partidos: List<Match>,
    var nombreFase: String
) : Serializable
{

    
    val listPartidos: List<Matches> get() {

        val listPartidos: ArrayList<Matches> = arrayListOf()

        // Match i is paired with match i+par. With 5 matches par is 2, giving pairs (0,2) and
        // (1,3), so index 4 is left out.
        val par = partidos.size/2

        for (i in 0 until par) {
            listPartidos.add(
                Matches(
                    partidos[i],
                    partidos[i+par]
                )
            )
        }

        return listPartidos
    }

    
}
