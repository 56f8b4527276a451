/*
 * Holds one incident of a match record and derives its display type and icon from the server's
 * incident text. Both constructors end in the primary one, so every instance is classified once,
 * and later changes to unformattedType do not reclassify it.
 */
package com.velvenex.ecuador.entities

import com.velvenex.ecuador.R
import java.util.Locale

data class MatchRecordIncident(
    var identifier: String = "-1",
    var incidentPlayerId: String? = null,
    var localComment: String? = null,
    var visitorComment: String? = null,
    var localText: String? = null,
    var visitorText: String? = null,
    var localImage: Int? = null,
    var visitorImage: String? = null,
    var minute: Int = 0,
    var part: Int = 0,
    var unformattedType: String? = null,
    var isLocal: Boolean = false,
    var isVisitor: Boolean = false,
    var showMinutes: Boolean = true,
    var substitutionPlayerId: String? = null,
    var substitutionPlayerName: String? = null,
    var substitutionPlayerImage: String? = null,
    var playerId: String? = null,
    var playerName: String? = null,
    var playerImage: String? = null
){
    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it.
     */
    var partialResult: String? = null

    /** An incident as the record builds it: block is the part, type the server's incident text. */
    constructor(incidentPlayerId: String?, incidentPlayerName: String?, minute: Int, block: Int, type: String?, isLocal: Boolean) :
            this(incidentPlayerId = incidentPlayerId, playerName = incidentPlayerName, minute = minute, part = block, unformattedType = type, isLocal = isLocal)

    /**
     * Must stay above the init block, because initializers run in order and placing it below would
     * reset every classified incident to Empty.
     */
    var type: MatchRecordIncidentType = MatchRecordIncidentType.Empty

    /**
     * A null unformattedType skips classification, leaving type Empty and keeping any localImage
     * passed in.
     */
    init {
        // Add incident icon and type
        unformattedType?.lowercase(Locale.getDefault())?.let {
            when {
                // Any text containing "tarj" is a card: yellow if it also contains "amar", red
                // otherwise. Goal and substitution need an exact match. For example, "TARJ AMAR"
                // lowercases to "tarj amar" and becomes YellowCard.
                it.contains("tarj") -> {
                    if (it.contains("amar")) {
                        type = MatchRecordIncidentType.YellowCard
                        localImage = R.drawable.yellowcard
                    } else {
                        type = MatchRecordIncidentType.RedCard
                        localImage = R.drawable.redcard
                    }
                }
                it == "gol" -> {
                    type = MatchRecordIncidentType.Goal
                    localImage = R.drawable.goal
                }
                it == "sustitución" -> {
                    type = MatchRecordIncidentType.Substitution
                    localImage = R.drawable.change
                }
                else -> {
                    type = MatchRecordIncidentType.Empty
                    // Unrecognised text also discards any localImage passed to the constructor.
                    localImage = null
                }
            }
        }
    }

    override fun toString(): String {

        return "ID: ${identifier} JugadorID: ${incidentPlayerId} comentarioLocal: ${localComment} comentarioVis: ${visitorComment} textLocal: ${localText} textVis: ${visitorText} image: ${localImage} imageVis: ${visitorImage} minuto: ${minute} parte: ${part} local: ${if(isLocal) 1 else 0} vis: ${if(isVisitor) 1 else 0} showminutes: ${if(showMinutes) 1 else 0} tipo: $type"
    }


}
