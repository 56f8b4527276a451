/*
 * Holds direct references to every child view of one classification row, found once when the
 * holder is created so that binding a row needs no view lookups. All fields are resolved in the
 * constructor with findViewById against the inflated row. An id missing from the layout fails when
 * the holder is built, because each result goes into a non-null property. The fields fall into a
 * summary line, five streak spots, an expandable stats panel with pie views, a more-info and share
 * area, and a set of auxiliary labels.
 */
package com.velvenex.ecuador.modules.competitions.classification

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import az.plainpie.PieView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

/**
 * Carries no logic or state beyond these view references, so whatever binds rows must set every
 * field itself, since views are reused across positions.
 */
class ClassificationViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    val unfoldedContainerView1: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)
    /**
     * Three separate icons plus one text view show the position change, so binding code picks
     * which icon to show for each row.
     */
    val variationUpImageView: ImageView = view.findViewById(R.id.variationUpImageView)
    val variationTextView: TextView = view.findViewById(R.id.variationTextView)
    val variationDownImageView: ImageView = view.findViewById(R.id.variationDownImageView)
    val variationEqualImageView: ImageView = view.findViewById(R.id.variationEqualImageView)
    val teamImageView: ImageView = view.findViewById(R.id.teamImageView)
    val teamTextView: TextView = view.findViewById(R.id.teamTextView)
    val pointsTextView: TextView = view.findViewById(R.id.pointsTextView)

    /**
     * The type argument names the expected layout class, but the field is exposed only as a plain
     * View.
     */
    val streakSpotContainerView: View = view.findViewById<LinearLayout>(R.id.streakSpotContainerView)
    /**
     * The five spots are fixed views, so exactly five streak entries can be shown.
     */
    val firstStreakSpotView: View = view.findViewById(R.id.firstStreakSpotView)
    val secondStreakSpotView: View = view.findViewById(R.id.secondStreakSpotView)
    val thirdStreakSpotView: View = view.findViewById(R.id.thirdStreakSpotView)
    val fourthStreakSpotView: View = view.findViewById(R.id.fourthStreakSpotView)
    val fifthStreakSpotView: View = view.findViewById(R.id.fifthStreakSpotView)

    /**
     * The stats and pie views below sit inside this expandable container.
     */
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    val playedGamesTextView: TextView = view.findViewById(R.id.playedGamesTextView)
    val scoredGoalsTextView: TextView = view.findViewById(R.id.scoredGoalsTextView)
    val concededGoalsTextView: TextView = view.findViewById(R.id.concededGoalsTextView)

    val wonGamesTextView: TextView = view.findViewById(R.id.wonGamesTextView)
    /**
     * Each games count has a text view paired with a pie view.
     */
    val wonGamesPieView: PieView = view.findViewById(R.id.wonGamesPieView)
    val drawGamesTextView: TextView = view.findViewById(R.id.drawGamesTextView)
    val drawGamesPieView: PieView = view.findViewById(R.id.drawGamesPieView)
    val lostGamesTextView: TextView = view.findViewById(R.id.lostGamesTextView)
    val lostGamesPieView: PieView = view.findViewById(R.id.lostGamesPieView)

    val moreInfoView: View = view.findViewById(R.id.moreInfoView)
    val teamThumbnailImageView: ImageView = view.findViewById(R.id.teamThumbnailImageView)
    val shareView: View = view.findViewById(R.id.shareView)
    val shareIconImageView: ImageView = view.findViewById(R.id.shareIconImageView)
    val shareTextView: TextView = view.findViewById(R.id.shareTextView)


    /**
     * These labels live in the same row as the matching stat views above.
     */
    val playedGamesAuxTextView: TextView = view.findViewById(R.id.playedGamesAuxTextView)
    val scoredGoalsAuxTextView: TextView = view.findViewById(R.id.scoredGoalsAuxTextView)
    val concededGoalsAuxTextView: TextView = view.findViewById(R.id.concededGoalsAuxTextView)
    val concededGoalsImageView: ImageView = view.findViewById(R.id.concededGoalsImageView)

    val wonGamesAuxTextView: TextView = view.findViewById(R.id.wonGamesAuxTextView)
    val drawGamesAuxTextView: TextView = view.findViewById(R.id.drawGamesAuxTextView)
    val lostGamesAuxTextView: TextView = view.findViewById(R.id.lostGamesAuxTextView)
    val moreTeamInfoTextView: TextView = view.findViewById(R.id.moreTeamInfoTextView)
}
