/*
 * Holds the data parsed from a Gson-mapped response and turns a match and its record into an
 * official match report. The data includes a status, nullable season, competition, modality and
 * tournament-type lists, and a set of template strings with # placeholders. officialRecord starts
 * from mainTemplate and replaces placeholders in a fixed order. The player, staff, substitution,
 * goal and referee sections are each built by a private helper that repeats one row template and
 * fills it. The helpers pair local and visitor entries by position and blank the cells of the side
 * that has run out. Each step returns a new string, so no template field is changed.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.rest.RestRepository
import kotlin.math.max

/**
 * Field names map Spanish JSON keys through SerializedName. The list fields are nullable, while
 * the template strings are declared non-null and serve as sources for the replace chains below.
 */
data class InitialDataResponse(
  val status: String,
  val error: String?,
  @SerializedName("temporadas") val seasons: List<Season>?,
  @SerializedName("competiciones") val competitions: List<Competition>?,
  @SerializedName("modalidades") val modalities: List<Modality>?,
  @SerializedName("tipos_torneo") val idTipoTorneo: List<TipoTorneo>?,
  @SerializedName("plantilla") val mainTemplate: String,
  @SerializedName("fila_jugador") val playerRow: String,
  @SerializedName("fila_jugador_sala") val indoorPlayerRow: String,
  @SerializedName("fila_tecnico") val staffRow: String,
  @SerializedName("fila_base_sustitucion") val substitutionBaseRow: String,
  @SerializedName("fila_sustitucion") val substitutionRow: String,
  @SerializedName("fila_gol") val goalRow: String,
  @SerializedName("fila_gol_penalti") val penaltiGoalRow: String,
  @SerializedName("fila_capitan") val captainRow: String,
  @SerializedName("fila_portero") val goalkeeperRow: String,
  @SerializedName("fila_capitan_portero") val captainGoalkeeperRow: String,
  @SerializedName("fila_acumulativas") val acumulativeRow: String,
  @SerializedName("fila_datos_acumulativas") val acumulativeDataRow: String,
  @SerializedName("imagen_gol") val goalImageRow: String,
  @SerializedName("imagen_lesion") val injuryImage: String,
  @SerializedName("celda_sustitucion") val substitutionCell: String,
  @SerializedName("fila_arbitros") val refereesRow: String,
  @SerializedName("fila_penalti_base") val penaltiBaseRow: String,
  @SerializedName("header_1") val header1: String,
  @SerializedName("header_2") val header2: String,
  @SerializedName("header_3") val header3: String
) {

  // Compares after lowercasing, so "OK", "ok" and "Ok" all count as success.
  val isOK get() = status.lowercase() == "ok"

  // Walks competitions, then their phases, then their groups, and returns from the first group
  // whose identifier equals groupId, telling whether its typeId is exactly "22". A later group
  // with the same identifier is never checked. A null competitions list or no matching group gives
  // false.
  fun getTypeGruopById(groupId: String): Boolean {
    competitions?.forEach { competition ->
      competition.phases.forEach { phase ->
        phase.groups.forEach { group ->
          if (group.identifier == groupId)
            return group.typeId == "22"
        }
      }
    }
    return false
  }

  // Fills mainTemplate in one chain of String.replace calls, each swapping every occurrence of its
  // placeholder. The base substitution row is inserted before #listaSustituciones is filled, so
  // any #listaSustituciones marker inside substitutionBaseRow is filled by the next step as well.
  // Missing optional values become empty strings instead of failing.
  fun officialRecord(match: Match, record: MatchRecord): String {
    val application = Application.getInstance()
    val repo = RestRepository.getInstance()
    // The season name comes from the match's seasonId, falling back to the repository's active
    // season id and then to an empty id.
    return mainTemplate
      .replace("#HEADER", header1)
      .replace("#idFederacion.png", "ecuador.png")
      .replace("#Federacion", application.getString(R.string.federation_name))
      .replace("#temporada", repo.seasonName(match.seasonId ?: repo.activeSeasonId() ?: ""))
      .replace("#competicion - #fase - #grupo", match.competitionName())
      .replace("#numJornada", match.matchDay ?: "")
      .replace("#fecha", match.formattedDate(true))
      .replace("#television", "")
      .replace("#dirEstadio", "${match.preview?.unformattedAddress ?: ""}\n(${match.preview?.unformattedState ?: ""})")
      .replace("#estadio", match.preview?.stadiumName() ?: "")
      .replace("#urlLocal", match.localShieldUrl ?: "https://www.federation.example/escudos/sinescudo.jpg")
      .replace("#nombreLocal", match.localName())
      .replace("#resultLocal", match.localResult ?: "")
      .replace("#urlVisitante", match.visitorShieldUrl ?: "https://www.federation.example/escudos/sinescudo.jpg")
      .replace("#nombreVisitante", match.visitorName())
      .replace("#resultVisitante", match.visitorResult ?: "")
      .replace("#listaTitulares", playersList(record.localStarting, record.visitorStarting, record))
      .replace("#listaSuplentes", playersList(record.localNotStarting, record.visitorNotStarting, record))
      .replace("#listaTecnicos", playersList(record.localStaff, record.visitorStaff, record, true))
      .replace("#listaBaseSustituciones", substitutionBaseRow)
      .let {
        // Without substitutions or goals the placeholder is still cleared, so no raw #lista marker
        // stays in the report.
        if (record.substitutions != null)
          it.replace("#listaSustituciones", substitutionsList(record.substitutions))
        else
          it.replace("#listaSustituciones", "")
      }
      .let {
        if (record.goals != null)
          it.replace("#listaGoles", goalsList(record.goals))
        else
          it.replace("#listaGoles", "")
      }
      .replace("#basePenaltis", "")
      .let { report ->
        if (match.preview?.referees != null) {
          // The !! assertions hold because preview and referees were just checked for null. A null
          // preview or referee list clears the referees placeholder instead.
          report.replace("#listaArbitros", matchReferees(match.preview!!.referees!!))
        } else
          report.replace("#listaArbitros", "")
      }
  }

  // Each template row holds the local and the visitor columns; the local values are filled first, then the visitor ones.
  private fun playersList(locals: List<Player>, visitors: List<Player>, record: MatchRecord, isStaff: Boolean = false): String {
    var list = ""

    // Rows run up to the size of the longer list. When one side has fewer entries, its cells in
    // the remaining rows are blanked, so those rows carry data for one team only.
    for (index in 1 until max(locals.size, visitors.size)) {

      // The staff row shows playerClass() and name() joined by a colon. The player row has number,
      // name, card and goal cells.
      if (isStaff) {
        list += staffRow.let { row ->
          if (index < locals.size) {
            // Each card cell takes the minute of the first amonestation for this identifier whose
            // lowercased type contains the given fragment ("amar" or "roj"). A null type counts as
            // empty. The doubled-card cell comes from record.secondYellowCard. No matching
            // amonestation leaves the cell empty.
            val newRow = locals[index].run {
              row
                .replace("#nombreTecLoc", "${playerClass()}: ${name()}")
                .replace("#amaTecLoc", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("amar") }?.minute?.toString() ?: "")
                .replace("#dobleTecLoc", record.secondYellowCard(identifier))
                .replace("#rojaTecLoc", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("roj") }?.minute?.toString() ?: "")
            }
            newRow
          } else {
            // Blanking the local markers keeps them out of the report when the local list is
            // shorter than the visitor one.
            row
              .replace("#nombreTecLoc", "")
              .replace("#amaTecLoc", "")
              .replace("#dobleTecLoc", "")
              .replace("#rojaTecLoc", "")
          }
        }.let { row ->
          if (index < visitors.size) {
            val newRow = visitors[index].run {
              row
                .replace("#nombreTecVis", "${playerClass()}: ${name()}")
                .replace("#amaTecVis", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("amar") }?.minute?.toString() ?: "")
                .replace("#dobleTecVis", record.secondYellowCard(identifier))
                .replace("#rojaTecVis", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("roj") }?.minute?.toString() ?: "")
            }
            newRow
          } else {
            row
              .replace("#nombreTecVis", "")
              .replace("#amaTecVis", "")
              .replace("#dobleTecVis", "")
              .replace("#rojaTecVis", "")
          }
        }
      } else {
        list += playerRow.let { row ->
          if (index < locals.size) {
            val newRow = locals[index].run {
              row
                .let {
                  // Captain-and-goalkeeper is tested first; if isCaptain alone were checked first,
                  // such a player would get only the captain marker. The marker is appended after
                  // the dorsal: dorsal "1" for a captain goalkeeper becomes "1" followed by
                  // captainGoalkeeperRow. Flags are compared with true, so null counts as false.
                  when {
                    isCaptain == true && isGoalkeeper == true ->
                      it.replace("#numeroLoc", "${dorsal ?: ""}$captainGoalkeeperRow")
                    isCaptain == true ->
                      it.replace("#numeroLoc", "${dorsal ?: ""}$captainRow")
                    isGoalkeeper == true ->
                      it.replace("#numeroLoc", "${dorsal ?: ""}$goalkeeperRow")
                    else ->
                      it.replace("#numeroLoc", dorsal ?: "")
                  }
                }
                .replace("#nombreLoc", name())
                .replace("#amaLoc", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("amar") }?.minute?.toString() ?: "")
                .replace("#dobleLoc", record.secondYellowCard(identifier))
                .replace("#rojaLoc", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("roj") }?.minute?.toString() ?: "")
                .replace("#golLoc", record.goals?.let { goals ->
                  goals.filter { it.identifier == identifier }
                    .let {
                      // The goal cell counts this player's goals and adds an asterisk when any of
                      // them has a comment containing "propia", ignoring case. Two goals, one
                      // commented "Propia", give "2*". No goals, or a null goal list, give an
                      // empty cell.
                      when {
                        it.find { (it.comment ?: "").lowercase().contains("propia") } != null ->
                          if (it.isNotEmpty()) "${it.size}*" else ""
                        else ->
                          if (it.isNotEmpty()) "${it.size}" else ""
                      }
                    }
                } ?: "")
            }
            newRow
          } else {
            row
              .replace("#numeroLoc", "")
              .replace("#nombreLoc", "")
              .replace("#amaLoc", "")
              .replace("#dobleLoc", "")
              .replace("#rojaLoc", "")
              .replace("#golLoc", "")
          }
        }.let { row ->
          if (index < visitors.size) {
            val newRow = visitors[index].run {
              row
                .let {
                  when {
                    isCaptain == true && isGoalkeeper == true ->
                      it.replace("#numeroVis", "${dorsal ?: ""}$captainGoalkeeperRow")
                    isCaptain == true ->
                      it.replace("#numeroVis", "${dorsal ?: ""}$captainRow")
                    isGoalkeeper == true ->
                      it.replace("#numeroVis", "${dorsal ?: ""}$goalkeeperRow")
                    else ->
                      it.replace("#numeroVis", dorsal ?: "")
                  }
                }
                .replace("#nombreVis", name())
                .replace("#amaVis", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("amar") }?.minute?.toString() ?: "")
                .replace("#dobleVis", record.secondYellowCard(identifier))
                .replace("#rojaVis", record.amonestations?.find { it.identifier == identifier && (it.type ?: "").lowercase().contains("roj") }?.minute?.toString() ?: "")
                .let { row2 ->
                  if (record.goals != null) {
                    // Same count as the local goal cell, written with an explicit null check on
                    // record.goals instead of a safe call.
                    row2.replace("#golVis", record.goals.filter { it.identifier == identifier }
                      .let {
                        when {
                          it.find { (it.comment ?: "").lowercase().contains("propia") } != null ->
                            if (it.isNotEmpty()) "${it.size}*" else ""
                          else ->
                            if (it.isNotEmpty()) "${it.size}" else ""
                        }
                      })
                  } else
                    row2.replace("#golVis", "")
                }
            }
            newRow
          } else {
            row
              .replace("#numeroVis", "")
              .replace("#nombreVis", "")
              .replace("#amaVis", "")
              .replace("#dobleVis", "")
              .replace("#rojaVis", "")
              .replace("#golVis", "")
          }
        }
      }
    }

    return list
  }

  private fun substitutionsList(substitutions: List<Substitution>): String {
    var list = ""
    // Substitutions are split by side and each side is sorted by minute, so row n pairs the nth
    // local change with the nth visitor change. For example, local changes at 60 and 75 and a
    // visitor change at 70 give rows (60, 70) and (75, blank).
    val localSubstitutions = substitutions.filter { it.isLocal }.sortedBy { it.minute }
    val visitorSubstitutions = substitutions.filter { !it.isLocal }.sortedBy { it.minute }

    for (index in 0 until max(localSubstitutions.size, visitorSubstitutions.size)) {

      list += substitutionRow.let { row ->
        if (index < localSubstitutions.size) {
          // #cambioLoc becomes substitutionCell before #PlayerIn and #Playerout are filled, so
          // those replaces only reach the local cell. The visitor copy of the cell is inserted
          // afterwards and gets its own names. If the visitor cell were inserted first, the local
          // replaces would fill both cells.
          val newRow = localSubstitutions[index].run {
            row
              .replace("#cambioLoc", substitutionCell)
              .replace("#PlayerIn", "${playerInDorsal ?: ""} ${playerInName()}")
              .replace("#Playerout", "${playerOutDorsal ?: ""} ${playerOutName()}")
              .replace("#lesionLoc", "")
              .replace("#minutoLoc", minute.toString())
          }
          newRow
        } else {
          // With no local change at this index the cell is never inserted, so only the local
          // markers need clearing and no #PlayerIn marker comes from this side.
          row
            .replace("#cambioLoc", "")
            .replace("#lesionLoc", "")
            .replace("#minutoLoc", "")
        }
      }.let { row ->
        if (index < visitorSubstitutions.size) {
          val newRow = visitorSubstitutions[index].run {
            row
              .replace("#cambioVis", substitutionCell)
              .replace("#PlayerIn", "${playerInDorsal ?: ""} ${playerInName()}")
              .replace("#Playerout", "${playerOutDorsal ?: ""} ${playerOutName()}")
              .replace("#lesionVis", "")
              .replace("#minutoVis", minute.toString())
          }
          newRow
        } else {
          row
            .replace("#cambioVis", "")
            .replace("#lesionVis", "")
            .replace("#minutoVis", "")
        }
      }
    }

    // Two empty sides give an empty string, which then replaces #listaSustituciones.
    return list
  }

  private fun goalsList(goals: List<Goal>): String {
    var list = ""
    // Goals are split by side and sorted by minute, as substitutions are, so row n pairs the nth
    // local goal with the nth visitor goal.
    val localGoals = goals.filter { it.isLocal }.sortedBy { it.minute }
    val visitorGoals = goals.filter { !it.isLocal }.sortedBy { it.minute }

    for (index in 0 until max(localGoals.size, visitorGoals.size)) {

      list += goalRow.let { row ->
        if (index < localGoals.size) {
          val newRow = localGoals[index].run {
            row
              .replace("#DorsalLoc", dorsal ?: "")
              .replace("#PlayerLoc", name())
              .let {
                // The type cell checks "penalti" before "propia", so a comment containing both
                // shows P. Matching ignores case. A null comment counts as empty and falls through
                // to goalImageRow.
                when {
                  (comment ?: "").lowercase().contains("penalti") ->
                    it.replace("#TipoGolLoc", "P")
                  (comment ?: "").lowercase().contains("propia") ->
                    it.replace("#TipoGolLoc", "PP")
                  else ->
                    it.replace("#TipoGolLoc", goalImageRow)
                }
              }
              .replace("#MinutoGolLoc", minute.toString())
          }
          newRow
        } else {
          row
            .replace("#DorsalLoc", "")
            .replace("#PlayerLoc", "")
            .replace("#TipoGolLoc", "")
            .replace("#MinutoGolLoc", "")
        }
      }.let { row ->
        if (index < visitorGoals.size) {
          // The visitor cell repeats the local rules with the Vis markers, which stay untouched by
          // the local step before it.
          val newRow = visitorGoals[index].run {
            row
              .replace("#DorsalVis", dorsal ?: "")
              .replace("#PlayerVis", name())
              .let {
                when {
                  (comment ?: "").lowercase().contains("penalti") ->
                    it.replace("#TipoGolVis", "P")
                  (comment ?: "").lowercase().contains("propia") ->
                    it.replace("#TipoGolVis", "PP")
                  else ->
                    it.replace("#TipoGolVis", goalImageRow)
                }
              }
              .replace("#MinutoGolVis", minute.toString())
          }
          newRow
        } else {
          row
            .replace("#DorsalVis", "")
            .replace("#PlayerVis", "")
            .replace("#TipoGolVis", "")
            .replace("#MinutoGolVis", "")
        }
      }
    }

    return list
  }

  // Two referees per row.
  private fun matchReferees(referees: List<Referee>): String {
    var list = ""

    // Indices go 0, 2, 4 and so on, and each row takes the referees at index and index + 1, each
    // shown as type then name. With three referees the rows hold (0, 1) and (2, blank).
    for (index in referees.indices step 2) {

      list += refereesRow.let { row ->
        if (index < referees.size) {
          row.replace("#Arbitro1", "${referees[index].type()} ${referees[index].name()}")
        } else row
      }.let { row ->
        if (index + 1 < referees.size) {
          row.replace("#Arbitro2", "${referees[index + 1].type()} ${referees[index + 1].name()}")
        } else row.replace("#Arbitro2", "")
      }
    }

    return list
  }

}
