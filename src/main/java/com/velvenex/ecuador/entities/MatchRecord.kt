/*
 * Turns a deserialized match record into two things a match screen reads: a lineup table of
 * local/visitor player pairs and a minute-ordered incident timeline. process must run before any
 * of the lateinit lists are read, because it fills them. It splits and sorts players by the given
 * local team id, then builds incidents from cards, goals and substitutions, pads empty 15-minute
 * slots, marks repeated cards, sorts and numbers the incidents and hides repeated minutes. Along
 * the way the record's own Player, Goal and Substitution objects are changed in place (type,
 * isLocal), while secondYellowCard works only from the raw card list.
 */
package com.velvenex.ecuador.entities

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.htmlFormatted
import java.util.Collections
import java.util.Locale
import kotlin.math.max

/**
 * Gson fills the constructor properties from the Spanish keys, and any of the lists may be null,
 * which is then treated as empty. As a data class, its equality and copy cover only these five
 * properties, not the derived lists or the status and position fields below.
 */
data class MatchRecord(
    @SerializedName("jugadores")
    val players: List<Player>?,
    @SerializedName("goles")
    val goals: List<Goal>?,
    @SerializedName("amonestaciones")
    val amonestations: List<Amonestation>?,
    @SerializedName("sustituciones")
    val substitutions: List<Substitution>?,
    @SerializedName("minutos_jugados")
    val minutesPlayed: Int,
) {

    /**
     * Holds one row per lineup line, pairing the local and visitor entries at the same index and
     * using null on the shorter side. The sections follow in starting, not-starting, staff order,
     * each led by its header row. Reading this or any other lateinit list before process throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lineUpPlayers: MutableList<Pair<Player?, Player?>>
    /**
     * Each of these six lists starts with a header Player built from a string resource, followed
     * by the real players; only the starting and not-starting lists are sorted.
     */
    lateinit var localStarting: MutableList<Player>
    lateinit var visitorStarting: MutableList<Player>
    lateinit var localNotStarting: MutableList<Player>
    lateinit var visitorNotStarting: MutableList<Player>
    lateinit var localStaff: MutableList<Player>
    lateinit var visitorStaff: MutableList<Player>

    /**
     * The minute-ordered timeline, placeholder entries included, numbered from 1.
     */
    lateinit var incidents: List<MatchRecordIncident>

    // The match's state and score when the record was read; a live match's change with each read.
    @SerializedName("estado_partido")
    var gameStatus: String? = null
    @SerializedName("resultado_local")
    var localResult: String? = null
    @SerializedName("resultado_visitante")
    var visitorResult: String? = null

    // The teams' table positions, taken from the match the record is shown for.
    var localPosition: String = ""
    var visitorPosition: String = ""

    /**
     * Both steps decide a player's side by comparing team ids with localTeamId. With a null
     * context, the application instance supplies the header strings.
     */
    fun process(context: Context? = null, localTeamId: String) {
        processLineUps(context, localTeamId)
        processIncidents(localTeamId)
    }

    /**
     * Every list is recreated here, so a repeated call does not accumulate rows.
     */
    private fun processLineUps(context: Context? = null, localId: String) {

        localStaff = mutableListOf()
        visitorStaff = mutableListOf()
        localStarting = mutableListOf()
        visitorStarting = mutableListOf()
        localNotStarting = mutableListOf()
        visitorNotStarting = mutableListOf()
        lineUpPlayers = mutableListOf()

        // Anything whose teamId differs from localId, a null teamId included, goes to the visitor
        // side. The starting flag is checked before the staff flag, so it wins when both are set.
        players?.forEach {
            if (it.teamId == localId) {
                if (it.isStarting) {
                    it.type = LineUpType.Starting
                    localStarting.add(it)
                } else if (it.isStaff) {
                    it.type = LineUpType.Staff
                    localStaff.add(it)
                } else {
                    it.type = LineUpType.NotStarting
                    localNotStarting.add(it)
                }
            } else if (it.teamId != localId) {
                if (it.isStarting) {
                    it.type = LineUpType.Starting
                    visitorStarting.add(it)
                } else if (it.isStaff) {
                    it.type = LineUpType.Staff
                    visitorStaff.add(it)
                } else {
                    it.type = LineUpType.NotStarting
                    visitorNotStarting.add(it)
                }
            }
        }

        // Sorting has to happen before the headers are inserted, or a header could move away from
        // index 0. Staff lists keep their input order.
        order()
        localStarting.add(0, Player((context ?: Application.instance).getString(R.string.starting_players)))
        visitorStarting.add(0, Player((context ?: Application.instance).getString(R.string.starting_players)))
        localNotStarting.add(0, Player((context ?: Application.instance).getString(R.string.not_starting_players)))
        visitorNotStarting.add(0, Player((context ?: Application.instance).getString(R.string.not_starting_players)))
        localStaff.add(0, Player((context ?: Application.instance).getString(R.string.staff_players)))
        visitorStaff.add(0, Player((context ?: Application.instance).getString(R.string.staff_players)))

        // The order of these calls sets the section order in lineUpPlayers. Example: 12 local
        // starting rows (header plus 11) against 11 visitor rows give 12 pairs, the last with a
        // null visitor.
        initLineUps(localStarting, visitorStarting)
        initLineUps(localNotStarting, visitorNotStarting)
        initLineUps(localStaff, visitorStaff)
    }

    /**
     * Although the parameters are named for starting players, all three sections pass through
     * here. The longer list sets the row count.
     */
    private fun initLineUps(localStarting: MutableList<Player>, visitorStarting: MutableList<Player>) {
        val maxLineUpsPlayer = max(localStarting.size, visitorStarting.size)
        for (index in 0 until maxLineUpsPlayer) {
            lineUpPlayers.add(
                Pair(if (localStarting.size > index) localStarting[index] else null,
                    if (visitorStarting.size > index) visitorStarting[index] else null))
        }
    }

    // Goalkeepers first, then by shirt number
    private fun order() {
        // Comparing player_2 against player_1 puts the higher goalkeeper value first, and ties
        // fall back to ascending shirt number; a missing value counts as 0. The same comparator is
        // repeated for the other three lists. Example: goalkeeper 1 with shirt 13 precedes
        // goalkeeper 0 with shirt 2, and among non-keepers shirt 3 precedes shirt 7.
        localStarting.sortWith { player_1, player_2 ->
            val dorsalQ1 = player_1.dorsal?.toInt() ?: 0
            val dorsalQ2 = player_2.dorsal?.toInt() ?: 0
            val goalkeeperCompare = (player_2.goalkeeper?.toInt() ?: 0).compareTo(player_1.goalkeeper?.toInt() ?: 0)
            if (goalkeeperCompare != 0) goalkeeperCompare else dorsalQ1.compareTo(dorsalQ2)
        }

        localNotStarting.sortWith { player_1, player_2 ->
            val dorsalQ1 = player_1.dorsal?.toInt() ?: 0
            val dorsalQ2 = player_2.dorsal?.toInt() ?: 0
            val goalkeeperCompare = (player_2.goalkeeper?.toInt() ?: 0).compareTo(player_1.goalkeeper?.toInt() ?: 0)
            if (goalkeeperCompare != 0) goalkeeperCompare else dorsalQ1.compareTo(dorsalQ2)
        }

        visitorStarting.sortWith { player_1, player_2 ->
            val dorsalQ1 = player_1.dorsal?.toInt() ?: 0
            val dorsalQ2 = player_2.dorsal?.toInt() ?: 0
            val goalkeeperCompare = (player_2.goalkeeper?.toInt() ?: 0).compareTo(player_1.goalkeeper?.toInt() ?: 0)
            if (goalkeeperCompare != 0) goalkeeperCompare else dorsalQ1.compareTo(dorsalQ2)
        }

        visitorNotStarting.sortWith { player_1, player_2 ->
            val dorsalQ1 = player_1.dorsal?.toInt() ?: 0
            val dorsalQ2 = player_2.dorsal?.toInt() ?: 0
            val goalkeeperCompare = (player_2.goalkeeper?.toInt() ?: 0).compareTo(player_1.goalkeeper?.toInt() ?: 0)
            if (goalkeeperCompare != 0) goalkeeperCompare else dorsalQ1.compareTo(dorsalQ2)
        }
    }

    /**
     * Cards, goals and substitutions are appended in that order. That order matters later, because
     * the repeated-card check runs before the minute sort.
     */
    private fun processIncidents(localId: String) {

        val incidencias = mutableListOf<MatchRecordIncident>()
        var incidencia: MatchRecordIncident
        var local: Boolean

        // The side comes from the last player with the card's identifier. If none matches, null is
        // compared with localId, so the card lands on the visitor side.
        amonestations?.forEach { amonestation ->
            local = (players?.findLast { it.identifier == amonestation.identifier }?.teamId) == localId
            incidencia = MatchRecordIncident(
                incidentPlayerId = amonestation.identifier,
                minute = amonestation.minute,
                block = amonestation.block(),
                incidentPlayerName = amonestation.name(),
                type = (amonestation.type ?: "").htmlFormatted(),
                isLocal = local)
            // When a player matches, this sets the id, name and image of the first matching
            // player; otherwise those fields stay unset.
            updateIncidenciaDatosPlayer(amonestation.identifier, false)?.let {
                incidencia.playerId = it.first
                incidencia.playerName = it.second
                incidencia.playerImage = it.third
            }
            incidencias.add(incidencia)
        }

        // A running score, advanced in the goals list's order rather than by minute.
        var goalsVisitor = 0
        var goalsLocal = 0
        // As with cards, a goal whose scorer is not found among the players counts as a visitor
        // goal.
        goals?.forEach { g ->
            local = (players?.findLast { it.identifier == g.identifier }?.teamId) == localId
            g.isLocal = local
            incidencia = MatchRecordIncident(
                incidentPlayerId = g.identifier,
                minute = g.minute,
                block = g.block(),
                incidentPlayerName = g.name(),
                type = "gol",
                isLocal = local)
            // An own goal counts for the other team
            if (local) {
                // Own goals are recognized by the word propia in the lowercased comment; a null
                // comment counts as a normal goal.
                if (g.comment?.lowercase(Locale.getDefault())?.contains("propia") == true) {
                    goalsVisitor++
                } else {
                    goalsLocal++
                }
            } else {
                if (g.comment?.lowercase(Locale.getDefault())?.contains("propia") == true) {
                    goalsLocal++
                } else {
                    goalsVisitor++
                }
            }
            // A snapshot of the score after this goal. Example: a local goal followed by a visitor
            // own goal reads 1 · 0, then 2 · 0.
            incidencia.partialResult = "$goalsLocal · $goalsVisitor"
            updateIncidenciaDatosPlayer(g.identifier, false)?.let {
                incidencia.playerId = it.first
                incidencia.playerName = it.second
                incidencia.playerImage = it.third
            }

            // Only own-goal or penalti comments are kept, stored on the side of the team the
            // scorer belongs to.
            if (g.comment?.isNotEmpty() == true && (g.comment!!.lowercase(Locale.getDefault()).contains("propia")
                || g.comment!!.lowercase(Locale.getDefault()).contains("penalti"))) {
                if (incidencia.isLocal) {
                    incidencia.localComment = g.comment
                } else {
                    incidencia.visitorComment = g.comment
                }
            }
            incidencias.add(incidencia)
        }

        // The side of a substitution is taken from the incoming player.
        substitutions?.forEach { s ->
            local = (players?.findLast { it.identifier == s.playerInIdentifier }?.teamId) == localId
            s.isLocal = local
            // The display name holds both players on two lines, incoming first.
            incidencia = MatchRecordIncident(
                incidentPlayerId = s.playerInIdentifier,
                minute = s.minute,
                block = s.block(),
                incidentPlayerName = s.playerInName() + "\n" + s.playerOutName(),
                type = "sustitución",
                isLocal = local)
            updateIncidenciaDatosPlayer(s.playerInIdentifier, false)?.let {
                incidencia.playerId = it.first
                incidencia.playerName = it.second
                incidencia.playerImage = it.third
            }
            // The outgoing player fills the separate substitution fields, while the incoming one
            // filled the main player fields above.
            updateIncidenciaDatosPlayer(s.playerOutIdentifier, true)?.let {
                incidencia.substitutionPlayerId = it.first
                incidencia.substitutionPlayerName = it.second
                incidencia.substitutionPlayerImage = it.third
            }
            incidencias.add(incidencia)
        }

        val incidenciasFiltro: MutableList<MatchRecordIncident> = mutableListOf()
        incidenciasFiltro.addAll(shouldAddIncidencias(incidencias))

        this.incidents = incidenciasFiltro
    }

    /**
     * Returns the id, name and image of the first player whose identifier equals playerId, or null
     * when players is null or nothing matches. The return inside forEach leaves the whole
     * function, because forEach is inline.
     */
    private fun updateIncidenciaDatosPlayer(playerId: String?, visitor: Boolean): Triple<String?, String?, String?>? = players?.let { playerss ->
        playerss.forEach { player: Player ->
            if (playerId == player.identifier) {
                return if (visitor) {
                    Triple(playerId, player.name(), player.image)
                } else Triple(playerId, player.name(), player.image)
            }
        }
        null
    }

    // Adds empty placeholder incidents for each 15-minute slot without incidents
    private fun shouldAddIncidencias(incidencias: MutableList<MatchRecordIncident>): MutableList<MatchRecordIncident> {

        // Works on a copy, so the caller's list is untouched, but the incident objects themselves
        // are shared.
        val incidenciasTotal = incidencias.toMutableList()

        var mitadPrimera1 = false
        var mitadPrimera2 = false
        var mitadPrimera3 = false
        var mitadPrimera4 = false

        var mitadSegunda1 = false
        var mitadSegunda2 = false

        // Each incident marks one of six 15-minute slots. Any minute under 15, negatives included,
        // counts for the first slot, and anything from 75 up counts for the last.
        incidenciasTotal.forEach { inc ->
            when (inc.minute) {
                in Int.MIN_VALUE..14 -> mitadPrimera1 = true
                in 15..29 -> mitadPrimera2 = true
                in 30..44 -> mitadPrimera3 = true
                in 45..59 -> mitadPrimera4 = true
                in 60..74 -> mitadSegunda1 = true
                else -> mitadSegunda2 = true
            }
        }

        // Each empty slot gets a local-side placeholder at its first minute, with block 1 for the
        // first three slots and block 2 after. A slot gets a placeholder only when it has no
        // incident, so a placeholder never shares a minute with a real one. Example: incidents at
        // 10, 50 and 80 add placeholders at 15, 30 and 60.
        if (!mitadPrimera1) incidenciasTotal.add(MatchRecordIncident(incidentPlayerId = null, incidentPlayerName = "", minute = 0, block = 1, type = null, isLocal = true))
        if (!mitadPrimera2) incidenciasTotal.add(MatchRecordIncident(incidentPlayerId = null, incidentPlayerName = "", minute = 15, block = 1, type = null, isLocal = true))
        if (!mitadPrimera3) incidenciasTotal.add(MatchRecordIncident(incidentPlayerId = null, incidentPlayerName = "", minute = 30, block = 1, type = null, isLocal = true))
        if (!mitadPrimera4) incidenciasTotal.add(MatchRecordIncident(incidentPlayerId = null, incidentPlayerName = "", minute = 45, block = 2, type = null, isLocal = true))
        if (!mitadSegunda1) incidenciasTotal.add(MatchRecordIncident(incidentPlayerId = null, incidentPlayerName = "", minute = 60, block = 2, type = null, isLocal = true))
        if (!mitadSegunda2) incidenciasTotal.add(MatchRecordIncident(incidentPlayerId = null, incidentPlayerName = "", minute = 75, block = 2, type = null, isLocal = true))

        // This runs before the sort, so the card check counts incidents in insertion order.
        val incidenciasTotalCopy = checkDoubleYellowCards(incidenciasTotal)

        // Kotlin's list sort is stable, so incidents at the same minute keep the cards, goals,
        // substitutions order.
        incidenciasTotalCopy.sortWith { inc_1, inc_2 -> inc_1.minute.compareTo(inc_2.minute) }

        // Identifiers follow the sorted order, starting at 1.
        incidenciasTotalCopy.forEachIndexed { index, inc -> inc.identifier = (index + 1).toString() }
        // Visitor flags are set first, and then repeated minutes are hidden.
        return shouldShowMinutes(checkForLocalVisitanteSameMinuteIncidencias(incidenciasTotalCopy))
    }

    private fun shouldShowMinutes(incds: MutableList<MatchRecordIncident>): MutableList<MatchRecordIncident> {
        val incidencias: MutableList<MatchRecordIncident> = mutableListOf()
        incidencias.addAll(incds)
        // This step needs a minute-sorted list. The flag is written on the shared incident
        // objects, so it also shows in the returned copy, and the first incident of a run keeps
        // its minute. Example: minutes 23, 23, 40 hide only the second 23.
        for (index in 1 until incds.size) {
            if (incds[index].minute == incds[index - 1].minute) incds[index].showMinutes = false
        }
        return incidencias
    }

    // Marks the second yellow card of a player with the double yellow image
    private fun checkDoubleYellowCards(incds: MutableList<MatchRecordIncident>): MutableList<MatchRecordIncident> {
        val playersYellow: MutableList<String> = mutableListOf()
        val playersYellowTotal: MutableList<String> = mutableListOf()
        // A null player id is collected as an empty string.
        incds.forEach { inc -> if (inc.type == MatchRecordIncidentType.YellowCard) playersYellowTotal.add(inc.incidentPlayerId ?: "") }
        // Keeps each id that occurs more than once, once per id.
        playersYellowTotal.indices.forEach { index ->
            if (Collections.frequency(playersYellowTotal,
                    playersYellowTotal[index]) > 1 && !playersYellow.contains(playersYellowTotal[index])) playersYellow.add(playersYellowTotal[index])
        }
        playersYellow.forEach { playerId: String ->
            var numAmonestations = 0
            // Counts every incident of that player, not only cards, in the list's current order;
            // the second one found gets the image.
            incds.forEach { incdAmonestation: MatchRecordIncident ->
                if (incdAmonestation.incidentPlayerId == playerId && ++numAmonestations == 2) {
                    incdAmonestation.localImage = R.drawable.second_yellowcard
                }
            }
        }
        return incds
    }

    private fun checkForLocalVisitanteSameMinuteIncidencias(incds: MutableList<MatchRecordIncident>): MutableList<MatchRecordIncident> {
        val incidencias: MutableList<MatchRecordIncident> = mutableListOf()
        incidencias.addAll(incds)
        val identifiersLocales: MutableList<String?> = mutableListOf()
        // Every non-local incident is flagged as visitor, which leaves out the placeholders
        // because they are local. The method returns a new list holding the same objects.
        incidencias.forEach { inc ->
            if (!inc.isLocal) inc.isVisitor = true
            if (inc.isLocal) identifiersLocales.add(inc.identifier)
        }
        val localIncidencias: MutableList<Int> = mutableListOf()
        val visitorIncidencias: MutableList<Int> = mutableListOf()
        incidencias.forEach { i -> if (identifiersLocales.contains(i.identifier)) localIncidencias.add(i.minute) else visitorIncidencias.add(i.minute) }

        return incidencias
    }

    /**
     * Needs no process call. Only cards whose type contains amar count. Exactly two such cards
     * return the second one's minute in list order, while any other count or a null list returns
     * an empty string. Example: cards at minutes 30 and 70 return "70".
     */
    fun secondYellowCard(identifier: String): String = amonestations?.let { amonestations ->
        val amonestationsPlayer = mutableListOf<Amonestation>()
        amonestations.forEach { amonestation ->
            if (amonestation.identifier == identifier
                && (amonestation.type ?: "").contains("amar")
            ) {
                amonestationsPlayer.add(amonestation)
            }
        }
        if (amonestationsPlayer.size == 2) {
            amonestationsPlayer[1].minute.toString()
        } else {
            ""
        }
    } ?: ""
}
