/*
 * Holds the sub-views of one incident row in a match record list, looked up once when the holder
 * is built so that binding code can reach them directly. The row has four parallel slots, each
 * with a card, a container, an image and a text: local incident, local substitution, visitor
 * incident and visitor substitution. A central time column holds the minute, an event image and
 * the partial score for each side. The holder sets no content or visibility itself; all of that is
 * left to the code that binds it.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

/**
 * The view passed in must be an inflated row layout that contains every id looked up below,
 * because each lookup runs once here in the constructor.
 */
class MatchRecordIncidentViewHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Outer cards for the four incident slots and the time column, kept apart from their inner
     * containers so the card and its content can be handled separately.
     */
    val localCardView: View = view.findViewById(R.id.localIncidentCardView)
    val localSubstitutionCardView: View = view.findViewById(R.id.localSubstitutionIncidentCardView)
    val visitorCardView: View = view.findViewById(R.id.visitorIncidentCardView)
    val visitorSubstitutionCardView: View = view.findViewById(R.id.visitorSubstitutionIncidentCardView)
    val timeCardView: View = view.findViewById(R.id.timeCardView)
    val timeContainerView: View = view.findViewById(R.id.timeContainerView)

    val localIncidentContainerView: View = view.findViewById(R.id.localIncidentContainerView)
    val localImageView: ImageView = view.findViewById(R.id.localIncidentImageView)
    val localTextView: TextView = view.findViewById(R.id.localIncidentTextView)

    val localSubstitutionIncidentContainerView: View = view.findViewById(R.id.localSubstitutionIncidentContainerView)
    val localSubstitutionImageView: ImageView = view.findViewById(R.id.localSubstitutionIncidentImageView)
    val localSubstitutionTextView: TextView = view.findViewById(R.id.localSubstitutionIncidentTextView)

    val visitorIncidentContainerView: View = view.findViewById(R.id.visitorIncidentContainerView)
    val visitorImageView: ImageView = view.findViewById(R.id.visitorIncidentImageView)
    val visitorTextView: TextView = view.findViewById(R.id.visitorIncidentTextView)

    val visitorSubstitutionIncidentContainerView: View = view.findViewById(R.id.visitorSubstitutionIncidentContainerView)
    val visitorSubstitutionImageView: ImageView = view.findViewById(R.id.visitorSubstitutionIncidentImageView)
    val visitorSubstitutionTextView: TextView = view.findViewById(R.id.visitorSubstitutionIncidentTextView)

    /**
     * Middle column: the minute of the incident and an icon for its type.
     */
    val minutesTextView: TextView = view.findViewById(R.id.minutesTextView)
    val eventImageView: ImageView = view.findViewById(R.id.eventImageView)

    /**
     * Running score for each side at the point of this incident.
     */
    val partialLocalResultTextView: TextView = view.findViewById(R.id.partialLocalResult)
    val partialVisitorResultTextView: TextView = view.findViewById(R.id.partialVisitorResult)

    /**
     * Wrapper around the whole event row.
     */
    val matchRecordEventContainerView: View = view.findViewById(R.id.matchRecordEventContainerView)
}
