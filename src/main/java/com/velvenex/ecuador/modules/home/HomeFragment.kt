package com.velvenex.ecuador.modules.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.carrousel.CarouselLayoutManager
import com.velvenex.ecuador.custom.carrousel.DefaultChildSelectionListener
import com.velvenex.ecuador.entities.ISpotDirectAd
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Video
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.modules.main.MainActivity
import java.util.TimerTask

class HomeFragment : Fragment() {
    class HelpSequenceListener(private val activity:MainActivity) : TapTargetSequence.Listener {
        override fun onSequenceCanceled(lastTarget: TapTarget) {
        }
        /**
         * The flag is written only when the sequence finishes. Canceling it leaves the flag unset.
         */
        override fun onSequenceFinish() {
            activity.prefs.edit().putBoolean("HomeFragmentHelpShowed",true).apply()
        }

        override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
        }
    }

    class LatestYoutubeVideosObserver(private val fragment:HomeFragment) : Observer<Resource<List<Video>>> {
        override fun onChanged(videos:Resource<List<Video>>) {
            // Without an Activity listener the observer returns before any view is touched, so the
            // section keeps its previous state.
            val activity = fragment.listener as? Activity? ?: return

            when(videos.status){
                // While loading, both views are hidden, but any retry handler set earlier stays
                // attached.
                Resource.Status.LOADING->{
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView).visibility = View.INVISIBLE
                    fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.INVISIBLE
                }
                Resource.Status.SUCCESS->{
                    fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.VISIBLE
                    val latestYoutubeVideosEmptyContainerView = fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView)
                    latestYoutubeVideosEmptyContainerView.visibility = View.INVISIBLE
                    // Clears the retry handler from an earlier empty or error state, so tapping
                    // the hidden container no longer reloads.
                    latestYoutubeVideosEmptyContainerView.setOnClickListener(null)

                    // If a SUCCESS carries null data, the list stays visible with whatever adapter
                    // it had before, and the empty view stays hidden.
                    val data = videos.data ?: return

                    // A non-empty result gets a new layout manager and adapter on every SUCCESS
                    // update.
                    if(data.isNotEmpty()){
                        val layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
                        fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).run {
                            this.layoutManager = layoutManager
                            setHasFixedSize(true)
                            adapter = YoutubeVideosHomeAdapter(activity,data) {video->fragment.listener?.videoSelected(video)}
                        }
                    }else{
                        // An empty list shows the empty container, and tapping it requests the
                        // videos again.
                        latestYoutubeVideosEmptyContainerView.visibility = View.VISIBLE
                        fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.INVISIBLE

                        latestYoutubeVideosEmptyContainerView.setOnClickListener {
                            fragment.viewModel.latestYoutubeVideos()
                        }
                    }


                }
                Resource.Status.ERROR->{
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView).visibility = View.VISIBLE
                    fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.INVISIBLE
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView).setOnClickListener {fragment.viewModel.latestYoutubeVideos() }

                }
            }
        }
    }

    class AdClickHandler(private val context: Context,private val fragment: HomeFragment) : Function1<ISpotDirectAd,Unit> {
        override fun invoke(ad:ISpotDirectAd) {
            // The ad link is opened with ACTION_VIEW, so the system picks the app that handles the
            // link.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.link))
            fragment.startActivity(browserIntent)
        }
    }

    class CenterItemClickListener(private val iSpotAds:List<ISpotDirectAd>,private val context: Context,private val fragment: HomeFragment) : DefaultChildSelectionListener.OnCenterItemClickListener {
        override fun onCenterItemClicked(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager, v: View) {
            // The layout position is used directly as an index into iSpotAds, so the adapter's
            // item order must match this list.
            val pos = recyclerView.getChildLayoutPosition(v)
            fragment.listener?.adPressed(iSpotAds[pos])
        }


    }

    class AdSlideTask(private val layoutManager:CarouselLayoutManager,private val iSpotAds:List<ISpotDirectAd>,
                      private val context: Context,private val fragment: HomeFragment) : TimerTask() {
        // Advances the carousel by one item, going back to the first ad after the last one.
        override fun run() {
            // The wrap is by count. With 3 ads and the centre at position 2, nextPosition is 3,
            // which is not below 3, so the carousel scrolls back to 0.
            val nextPosition = layoutManager.centerItemPosition + 1
            if(nextPosition<iSpotAds.size){
                fragment.requireView().findViewById<RecyclerView>(R.id.iSpotRecyclerView).smoothScrollToPosition(nextPosition)
            }else{
                fragment.requireView().findViewById<RecyclerView>(R.id.iSpotRecyclerView).smoothScrollToPosition(0)
            }
        }
    }

    class NewsSelectionHandler(
        private val activity:Activity,
        private val observer:NewsObserver,
        private val resource:Resource<List<New>>
    ) : Function1<New,Unit> {
        override fun invoke(n:New) {
            observer.fragment.listener?.newSelected(n)
        }
    }

    class NewsRetryClickListener(
        private val activity:Activity,
        private val observer:NewsObserver,
        private val resource:Resource<List<New>>
    ) : View.OnClickListener {
        override fun onClick(v:View) {
            observer.fragment.viewModel.news(true)
        }
    }

    class NewsEmptyClickListener(
        private val observer: NewsObserver,
        private val resource: Resource<List<New>>
    ) : View.OnClickListener {
        /**
         * Tapping the empty state and tapping retry both make the same news(true) call.
         */
        override fun onClick(v: View) {
            observer.fragment.viewModel.news(true)
        }
    }
}
