/*
 * Turns each state of a match-preview request into UI work: a loading alert while it runs, then
 * either the preview (shown without weather) or a follow-up weather request, or error handling
 * with a retry. The fragment must already hold the match being previewed and its match day,
 * because success and retry both read them.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.Observer
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.velvenex.ecuador.entities.MatchPreview
import java.util.Date

class CompetitionsFragmentPreviewObserver (internal val fragment: CompetitionsFragment): Observer<Resource<MatchPreview>> {

    override fun onChanged(t: Resource<MatchPreview>) {
        val activity = fragment.listener as? Activity

        activity?.let {
            when (t.status) {
                Resource.Status.LOADING -> {
                    DialogHelper.getInstance().showLoadingAlert(it, null, true)
                }

                Resource.Status.SUCCESS -> {
                    // Weather is only requested for matches that are still in the future
                    if (t.data?.aemetCode == null || fragment.requestingPreviewMatch?.matchDate() == null || !fragment.requestingPreviewMatch!!.matchDate()!!.after(Date())) {
                        DialogHelper.getInstance().showLoadingAlert(it, null, false)
                        // Posting the preview lets the loading-alert dismissal be handled first;
                        // it is shown without weather.
                        Handler().post(PreviewResultRunnable(it, this, t))
                    } else {
                        // This branch runs only when the preview has a code and the match date is
                        // after now, which also makes the !! on the code and on
                        // requestingPreviewMatch hold. For example, a match tomorrow with a code
                        // lands here. The preview is kept on the fragment and not shown by this
                        // branch.
                        fragment.requestingPreview = t.data
                        // The fourth argument is true only for a real kick-off time. "18:30:00"
                        // gives true, while a null hour or "00:00:00" gives false.
                        fragment.viewModel.weather(
                            t.data?.aemetCode!!,
                            fragment.requestingPreviewMatch!!,
                            fragment.groupId,
                            t.data?.hour != null && t.data?.hour != "00:00:00",
                            fragment.requestingPreviewMatchDay
                        )
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(it, null, false)

                    // Retry reruns the whole match selection, so requestingPreviewMatch must still
                    // be set when it fires. Declining an update finishes the activity.
                    ErrorManagementHelper.getInstance().manageError(
                        activity = it,
                        exception = t.exception,
                        retry = {
                            fragment.matchSelected(fragment.requestingPreviewMatch!!, fragment.requestingPreviewMatchDay)
                        },
                        financialErrorText = ErrorHelper.previewError(null),
                        onUpdateVersionCancel = {
                            it.finish()
                        }
                    )
                }
            }
        }
    }
}
