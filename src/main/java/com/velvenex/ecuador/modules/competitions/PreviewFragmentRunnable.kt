/*
 * Hands a loaded match preview to the results page, but only while the pager shows page 0,
 * together with the position the fragment recorded when the preview was requested.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment

internal class PreviewFragmentRunnable(private val fragment: CompetitionsFragment, private val activity: Activity, private val observer: CompetitionsFragmentPreviewObserver, private val resource: Resource<MatchPreview>) : Runnable {
    override fun run() {
        // Page 0's object comes from the adapter's instantiateItem; a result that is not a
        // ResultsFragment is skipped, and null data makes the !! throw.
        if (fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).currentItem == 0) (fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager), 0) as? ResultsFragment)?.previewOK(fragment.requestingPreviewPosition, resource.data!!)
    }
}
