/*
 * Re-issues the goalkeepers request as a plain ()->Unit, reading the fragment's group id and
 * requested match day only when invoked.
 */
package com.velvenex.ecuador.modules.competitions

import com.velvenex.ecuador.entities.Resource

/**
 * Retry action for the [CompetitionsViewModel.goalkeepers] request
 */
class GoalkeepersRetry(private val fragment: CompetitionsFragment, private val resource:Resource<*>):()->Unit {

    override fun invoke() {
        fragment.viewModel
            .goalkeepers(
                fragment.groupId,
                fragment.requestingGoalkeepersMatchDay
            )
    }
}
