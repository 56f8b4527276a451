/*
 * Holds a Gson-decoded knockout reply; getFasesForTournament groups matches by round number into
 * Ronda objects, labelled by counting back from the highest round.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class CrucesResponse(
    val status: String,
    val error: String?,
    @SerializedName("cruces") var matches: List<Match>?
) {

    val isOK get() = (status.lowercase() == "ok" && matches != null)

    /**
     * With maxValor 4, round 4 gets "Final" and round 3 gets "Semifinal"; a round above maxValor
     * gets "".
     */
    fun getRondaFullStr(valor: Int, maxValor: Int): String =
        if (valor > maxValor)
            ""
        else
            listRondasStr[maxValor - valor]

    fun getFasesForTournament(): List<Ronda> {
        val rondaResult = arrayListOf<Ronda>()

        var maxValor = 0
        matches?.let {
            for (i in it) {
                if (i.ronda!!.toInt() > maxValor) {
                    maxValor = i.ronda!!.toInt()
                }
            }
            // Rounds are numbered from 1, so a missing round still yields an empty Ronda, and
            // ronda values below 1 are dropped.
            for (i in 1..maxValor) {
                val fases = arrayListOf<Match>()
                it.filter { p -> p.ronda!!.toInt() == i }.forEach { fase ->
                    fases.add(fase)
                }
                rondaResult.add(Ronda(fases, getRondaFullStr(i, maxValor)))
            }
        }
        return rondaResult
    }

    companion object {
        var listRondasStr: List<String> = mutableListOf(
            "Final", "Semifinal", "4os de Final", "8os de Final", "16os de Final", "32os de Final"
        )
    }
}
