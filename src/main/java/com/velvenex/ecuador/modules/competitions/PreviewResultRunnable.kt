/*
 * Passes a match preview to the results page of the observer's fragment while the pager shows page
 * 0, along with the fragment's recorded preview position.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment

internal class PreviewResultRunnable(private val activity: Activity, private val observer: CompetitionsFragmentPreviewObserver, private val resource: Resource<MatchPreview>) : Runnable {
    override fun run() {
        // Unlike the fragment-based runnable, resource.data is passed without a non-null
        // assertion.
        if (observer.fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).currentItem == 0) (observer.fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(observer.fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager), 0) as? ResultsFragment)?.previewOK(observer.fragment.requestingPreviewPosition, resource.data)
    }
}
