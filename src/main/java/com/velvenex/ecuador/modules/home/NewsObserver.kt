/*
 * Turns each news Resource into the state of the home screen's news section, switching between the
 * news list and an empty container that also serves the error state. It acts only when the
 * fragment's listener is an Activity, which it uses as the context for the list, NewsSelection and
 * NewsEmptyClick. SUCCESS with items shows the list through a fresh NewsHomeAdapter. SUCCESS with
 * no items, or ERROR, shows the empty container with a click handler, and LOADING hides both
 * views.
 */
package com.velvenex.ecuador.modules.home

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.modules.home.HomeFragment.NewsEmptyClick
import com.velvenex.ecuador.modules.home.HomeFragment.NewsErrorClick
import com.velvenex.ecuador.modules.home.HomeFragment.NewsSelection

class NewsObserver<T>(val fragment: HomeFragment) : Observer<Resource<List<New>>> {
    /**
     * If the listener is not an Activity, the update is dropped and no view changes. requireView
     * throws IllegalStateException when the fragment has no view, so updates must arrive only
     * while the view exists.
     */
    override fun onChanged(resource: Resource<List<New>>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // A SUCCESS with null data changes nothing, so the previous state stays on
                    // screen.
                    resource.data?.let { news ->
                        if (news.isNotEmpty()) {
                            fragment.requireView()
                                .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView).visibility =
                                View.INVISIBLE
                            fragment.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).visibility =
                                View.VISIBLE
                            // Drops any handler that an earlier empty or error state installed, so
                            // it does not stay attached once the list is shown.
                            fragment.requireView()
                                .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView)
                                .setOnClickListener(null)
                            // A new layout manager and adapter are built on every non-empty
                            // success, so the list always shows this resource's items.
                            fragment.requireView()
                                .findViewById<RecyclerView>(R.id.newsRecyclerView).apply {
                                    layoutManager =
                                        LinearLayoutManager(
                                            activity,
                                            LinearLayoutManager.HORIZONTAL,
                                            false
                                        )
                                    setHasFixedSize(true)
                                    adapter =
                                        NewsHomeAdapter(
                                            activity,
                                            news,
                                            NewsSelection(activity, this@NewsObserver, resource)
                                        )
                                }
                        } else {
                            fragment.requireView()
                                .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView).visibility =
                                View.VISIBLE
                            fragment.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).visibility =
                                View.INVISIBLE
                            // Here this is still the observer, because let and when do not rebind
                            // it.
                            fragment.requireView()
                                .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView)
                                .setOnClickListener(NewsEmptyClick(activity, this, resource))
                        }
                    }
                }
                Resource.Status.LOADING -> {
                    // INVISIBLE rather than GONE keeps the space of both views in the layout while
                    // loading.
                    fragment.requireView()
                        .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView).visibility =
                        View.INVISIBLE
                    fragment.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).visibility =
                        View.INVISIBLE
                }
                Resource.Status.ERROR -> {
                    fragment.requireView()
                        .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView).visibility =
                        View.VISIBLE
                    fragment.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).visibility =
                        View.INVISIBLE
                    fragment.requireView()
                        .findViewById<ConstraintLayout>(R.id.newsEmptyContainerView)
                        .setOnClickListener(NewsErrorClick(this, resource))
                }
            }
        }
    }
}
