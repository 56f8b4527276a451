/*
 * Holds the views of one home-screen video card, looked up once by id when the holder is built so
 * binding code can set them without searching the layout again.
 */
package com.velvenex.ecuador.modules.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class YoutubeVideosHomeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up as a CardView but exposed only as a plain View.
     */
    val homeVideosContainerView: View = view.findViewById<CardView>(R.id.homeVideosContainerView)
    val homeVideosImageView: ImageView = view.findViewById(R.id.homeVideosImageView)
    val homeVideosTitleTextView: TextView = view.findViewById(R.id.homeVideosTitleTextView)
    val homeVideosDateTextView : TextView = view.findViewById(R.id.homeVideosDateTextview)
    val moreVideosTextView : TextView = view.findViewById(R.id.moreVideosTextView)

}
