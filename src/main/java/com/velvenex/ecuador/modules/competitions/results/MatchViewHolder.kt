/*
 * Caches references to the child views of one match row, so binding code can set them directly
 * instead of searching the view tree on each bind. Every lookup runs once, in the constructor, and
 * each view is exposed as a public read-only property. The holder has no behaviour of its own.
 * Whoever binds it decides what each view shows. The fields cover the header, team crests and
 * names, stadium and weather details, three referee slots with an empty state, an expandable
 * section and a row of actions.
 */
package com.velvenex.ecuador.modules.competitions.results

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

/**
 * Each property is assigned a findViewById result under a non-null Kotlin type. If the inflated
 * layout lacks one of these ids, constructing the holder fails with an exception rather than
 * leaving a null field.
 */
class MatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val dateTextView: TextView = view.findViewById(R.id.dateTextView)
    val matchStatusTextView: TextView = view.findViewById(R.id.matchStatusTextView)
    val resultsTextView: TextView = view.findViewById(R.id.resultsTextView)
    val localTeamImageView: ImageView = view.findViewById(R.id.localTeamImageView)
    val visitorTeamImageView: ImageView = view.findViewById(R.id.visitorTeamImageView)
    val localTeamTextView: TextView = view.findViewById(R.id.localTeamTextView)
    val visitorTeamTextView: TextView = view.findViewById(R.id.visitorTeamTextView)
    val stadiumImageView: ImageView = view.findViewById(R.id.stadiumImageView)
    val stadiumTextView: TextView = view.findViewById(R.id.stadiumTextView)
    val stadiumWeatherIconImageView: ImageView = view.findViewById(R.id.stadiumWeatherIconImageView)
    val stadiumWeatherTextView: TextView = view.findViewById(R.id.stadiumWeatherTextView)
    val mainRefereeImageView: ImageView = view.findViewById(R.id.mainRefereeImageView)
    val mainRefereeAuxTextView: TextView = view.findViewById(R.id.mainRefereeAuxTextView)
    val mainRefereeTextView: TextView = view.findViewById(R.id.mainRefereeTextView)
    val auxReferee1ImageView: ImageView = view.findViewById(R.id.auxReferee1ImageView)
    /**
     * The property names say auxReferee1 while the ids say aux1Referee. Renaming either side needs
     * the matching R.id changed too, or the lookup breaks.
     */
    val auxReferee1AuxTextView: TextView = view.findViewById(R.id.aux1RefereeAuxTextView)
    val auxReferee1TextView: TextView = view.findViewById(R.id.aux1RefereeTextView)
    val auxReferee2ImageView: ImageView = view.findViewById(R.id.auxReferee2ImageView)
    val auxReferee2AuxTextView: TextView = view.findViewById(R.id.aux2RefereeAuxTextView)
    val auxReferee2TextView: TextView = view.findViewById(R.id.aux2RefereeTextView)

    /**
     * These two are kept as plain View, so callers can only set visibility, listeners and similar
     * base-class state on them.
     */
    val stadiumInfoView: View = view.findViewById(R.id.stadiumInfoView)
    val calendarInfoView: View = view.findViewById(R.id.calendarInfoView)

    val recordView: View = view.findViewById(R.id.recordView)

    val matchChronometerImageView: ImageView = view.findViewById(R.id.matchChronometerImageView)

    /**
     * The lookup is typed as ConstraintLayout but the property is a plain View. Callers needing
     * ConstraintLayout methods must cast, and the layout must still declare a ConstraintLayout
     * under this id.
     */
    val unfoldedContainerView1: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)
    val unfoldedContainerView2: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView2)
    /**
     * Kept as ExpandableLayout rather than View, so binding code can call that class's own methods
     * without a cast.
     */
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)

    val toggleRefereesView: View = view.findViewById(R.id.toggleRefereesView)
    /**
     * Found as a LinearLayout but exposed only as View, like the ConstraintLayout containers
     * above.
     */
    val refereesSpotContainerView: View =
        view.findViewById<LinearLayout>(R.id.refereesSpotContainerView)
    /**
     * The properties spot1 to spot3 map to firstSpotView, secondSpotView and thirdSpotView, in
     * that order.
     */
    val spot1: View = view.findViewById(R.id.firstSpotView)
    val spot2: View = view.findViewById(R.id.secondSpotView)
    val spot3: View = view.findViewById(R.id.thirdSpotView)
    val noRefereesView: View = view.findViewById<ConstraintLayout>(R.id.noRefereesView)
    val emptyStateImageView: ImageView = view.findViewById(R.id.emptyStateImageView)
    val emptyStateDescriptionView: TextView = view.findViewById(R.id.emptyStateDescriptionView)
    val moreLocalInfoView: View = view.findViewById(R.id.moreLocalInfoView)
    val moreVisitorInfoView: View = view.findViewById(R.id.moreVisitorInfoView)


    /**
     * These are separate views from localTeamImageView and visitorTeamImageView, so an image set
     * on one pair does not appear on the other.
     */
    val localThumbnailTeamImageView: ImageView =
        view.findViewById(R.id.localThumbnailTeamImageView)
    val visitorThumbnailTeamImageView: ImageView =
        view.findViewById(R.id.visitorThumbnailTeamImageView)

    val shareView: View = view.findViewById(R.id.shareView)
    val horizontalSeparatorView: View = view.findViewById(R.id.horizontalSeparatorView)

    /**
     * The icon and label views from here to the end are found by id on the whole row, not inside
     * this container.
     */
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    val stadiumIconImageView: ImageView = view.findViewById(R.id.stadiumIconImageView)
    val stadiumAuxTextView: TextView = view.findViewById(R.id.stadiumAuxTextView)
    val addToCalendarIconImageView: ImageView = view.findViewById(R.id.addToCalendarIconImageView)
    val addToCalendarAuxTextView: TextView = view.findViewById(R.id.addToCalendarAuxTextView)
    val recordIconImageView: ImageView = view.findViewById(R.id.recordIconImageView)
    val recordTextView: TextView = view.findViewById(R.id.recordTextView)
    val shareIconImageView: ImageView = view.findViewById(R.id.shareIconImageView)
    val shareTextView: TextView = view.findViewById(R.id.shareTextView)
    val separatorView: View = view.findViewById(R.id.separatorView)
    val localInfoTextView: TextView = view.findViewById(R.id.localInfoTextView)
    val visitorInfoTextView: TextView = view.findViewById(R.id.visitorInfoTextView)
}
