/*
 * Asks the fragment's view model for a match preview, using the group id, match day and match id
 * the fragment stored before this is invoked.
 */
package com.velvenex.ecuador.modules.competitions

import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource

internal class PreviewRequestLambda(private val observer: CompetitionsFragmentPreviewObserver, private val resource: Resource<MatchPreview>) : () -> Unit {
    override fun invoke() {
        observer.fragment.viewModel.preview(
            observer.fragment.groupId,
            observer.fragment.requestingPreviewMatchDay,
            observer.fragment.requestingPreviewMatchId
        )
    }
}
