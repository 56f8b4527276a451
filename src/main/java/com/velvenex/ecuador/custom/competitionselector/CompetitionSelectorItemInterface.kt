/*
 * Callbacks from a five-level competition selector. The three open/close callbacks report a
 * level's panel state, including when a level cannot be opened. The selection callbacks pass the
 * chosen entity together with a previous string.
 */
package com.velvenex.ecuador.custom.competitionselector

import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Modality
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Season

interface CompetitionSelectorItemInterface {
    fun opened(type: CompetitionSelectorItemType)
    fun closed(type: CompetitionSelectorItemType)
    fun cannotOpen(type: CompetitionSelectorItemType)

    fun seasonSelected(season: Season, previous: String)
    fun modalitySelected(modality: Modality, previous: String)
    fun competitionSelected(competition: Competition, previous: String)
    fun phaseSelected(phase: Phase, previous: String)
    fun groupSelected(group: Group, previous: String)
}
