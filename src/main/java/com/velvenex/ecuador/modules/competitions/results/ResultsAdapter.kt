/*
 * Binds a list of Match objects to expandable result cards in a RecyclerView and themes every card
 * for dark or light mode on each bind. Two pieces of per-position state live here. unfoldedIndexes
 * records which cards are expanded. matchesRefereesIndex records which page of three referees each
 * card shows. Header taps either fold a card at once or hand the match to the selection callback;
 * registerToggle records a fold or unfold in the same set. When there are more than three
 * referees, the toggle view cycles the page, then drawSpots repaints the page dots and calls
 * drawReferees to fill the three referee slots.
 */
package com.velvenex.ecuador.modules.competitions.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.capitalizeEachWord

/**
 * Every user action on a card is reported through these callbacks, and the adapter does not act on
 * it itself. Most callbacks get the view holder so the receiver can work with the card's views;
 * teamSelection also gets a flag telling local from visitor.
 */
class ResultsAdapter(private val context: Context,
                     var matches: List<Match>,
                     val selection: (Match, Int) -> Unit,
                     val teamSelection: (MatchViewHolder, Match, Boolean) -> Unit,
                     val recordSelection: (MatchViewHolder, Match) -> Unit,
                     val stadiumSelection: (MatchViewHolder, Match) -> Unit,
                     val calendarSelection: (Match) -> Unit,
                     val share: (MatchViewHolder, Match) -> Unit,
                     val recyclerView: RecyclerView) : RecyclerView.Adapter<MatchViewHolder>() {


    /**
     * Keyed by adapter position, not by match, so it only stays meaningful while the list is
     * unchanged; resetMatches clears it.
     */
    private val unfoldedIndexes = HashSet<Int>()
    // Current referee page (three referees per page) for each match
    val matchesRefereesIndex = arrayListOf<Int>()

    /**
     * Both shades are resolved once at construction; each bind picks between them by isDark.
     */
    private val auxBackground2 = ContextCompat.getColor(context, R.color.auxBackground2)
    private val auxBackground2Light = ContextCompat.getColor(context, R.color.auxBackground2Light)

    /**
     * isDark and the two tints are set in init from the theme at construction time, so a later
     * theme change is not picked up by this adapter.
     */
    private var isDark = false
    /**
     * tintColor is the primary text and icon colour and pseudoTintColor the secondary one; the two
     * colour resources swap roles between dark and light mode.
     */
    private var tintColor = 0
    private var pseudoTintColor = 0

    /**
     * Adds one page entry of 0 per match, so matchesRefereesIndex[position] is valid for every
     * position in the initial list.
     */
    init {
        matches.forEach { match -> matchesRefereesIndex.add(0) }
        isDark = ThemeHelper.isDark(context)
        tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
        pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)
    }

    override fun getItemCount(): Int {
        return this.matches.size
    }

    /**
     * The view is inflated with attachToRoot false because the RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.recycler_results, parent, false)
        return MatchViewHolder(view)
    }

    /**
     * Holders are recycled, so this sets every piece of view state on each bind. That includes
     * background, text, images, visibility and listeners, and the no-preview and no-referee
     * branches clear them, so nothing from a previously bound match carries over.
     */
    override fun onBindViewHolder(viewHolder: MatchViewHolder, position: Int) {

        // Restores the fold state from unfoldedIndexes with false passed to expand and collapse,
        // unlike the tap handler, which calls collapse() with no argument.
        if (unfoldedIndexes.contains(position)) {
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background else R.drawable.match_background_light)
        }

        // The theme pass: primary elements get tintColor, while detail texts, icons and separators
        // get pseudoTintColor.
        viewHolder.localTeamImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.visitorTeamImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.dateTextView.setTextColor(tintColor)
        DrawableCompat.setTint(viewHolder.matchChronometerImageView.drawable, tintColor)
        viewHolder.matchStatusTextView.setTextColor(tintColor)
        viewHolder.resultsTextView.setTextColor(tintColor)
        viewHolder.localTeamTextView.setTextColor(tintColor)
        viewHolder.visitorTeamTextView.setTextColor(tintColor)

        viewHolder.expandedView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)

        viewHolder.mainRefereeAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.mainRefereeTextView.setTextColor(pseudoTintColor)
        viewHolder.auxReferee1AuxTextView.setTextColor(pseudoTintColor)
        viewHolder.auxReferee1TextView.setTextColor(pseudoTintColor)
        viewHolder.auxReferee2AuxTextView.setTextColor(pseudoTintColor)
        viewHolder.auxReferee2TextView.setTextColor(pseudoTintColor)

        viewHolder.noRefereesView.setBackgroundColor(tintColor)
        DrawableCompat.setTint(viewHolder.emptyStateImageView.drawable, pseudoTintColor)
        viewHolder.emptyStateDescriptionView.setTextColor(pseudoTintColor)
        viewHolder.horizontalSeparatorView.setBackgroundColor(pseudoTintColor)

        DrawableCompat.setTint(viewHolder.stadiumIconImageView.drawable, pseudoTintColor)
        viewHolder.stadiumAuxTextView.setTextColor(pseudoTintColor)

        DrawableCompat.setTint(viewHolder.recordIconImageView.drawable, pseudoTintColor)
        viewHolder.recordTextView.setTextColor(pseudoTintColor)

        DrawableCompat.setTint(viewHolder.shareIconImageView.drawable, pseudoTintColor)
        viewHolder.shareTextView.setTextColor(pseudoTintColor)

        DrawableCompat.setTint(viewHolder.addToCalendarIconImageView.drawable, pseudoTintColor)
        viewHolder.addToCalendarAuxTextView.setTextColor(pseudoTintColor)

        viewHolder.separatorView.setBackgroundColor(pseudoTintColor)

        viewHolder.moreLocalInfoView.setBackgroundColor(if (isDark) auxBackground2 else auxBackground2Light)
        viewHolder.moreVisitorInfoView.setBackgroundColor(if (isDark) auxBackground2 else auxBackground2Light)
        viewHolder.localInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.visitorInfoTextView.setTextColor(pseudoTintColor)

        val match = this.matches[position]
        viewHolder.dateTextView.text = match.formattedDate()
        // A null status is shown as empty text, not as the word null.
        viewHolder.matchStatusTextView.text = (match.status ?: "").capitalizeEachWord()
        viewHolder.localTeamTextView.text = match.localName()
        viewHolder.visitorTeamTextView.text = match.visitorName()

        // The score is shown only when both results are present and neither is "-1". For example,
        // "2" and "-1" gives empty score text.
        if (match.localResult != null && match.visitorResult != null && match.localResult != "-1" && match.visitorResult != "-1") {
            viewHolder.resultsTextView.text = String.format(context.getString(R.string.match_result), match.localResult, match.visitorResult)
        } else {
            viewHolder.resultsTextView.text = ""
        }

        // The same default drawable serves as both placeholder and error image, so a failed load
        // looks like a card still loading. Both option sets crop to a circle.
        val teamOptions = RequestOptions()
            .error(R.drawable.default_team_circular)
            .placeholder(R.drawable.default_team_circular)
            .apply(RequestOptions.circleCropTransform())

        val miniTeamOptions = RequestOptions()
            .error(R.drawable.default_team_mini_circular)
            .placeholder(R.drawable.default_team_mini_circular)
            .apply(RequestOptions.circleCropTransform())

        // A null URL becomes an empty string, which does not contain the marker, so it goes to the
        // Glide URL branch. Only URLs containing "sinescudo" skip the network load.
        if (!(match.localShieldUrl ?: "").contains("sinescudo")) {
            Glide.with(context)
                .load(match.localShieldUrl)
                .apply(miniTeamOptions)
                .into(viewHolder.localThumbnailTeamImageView)

            Glide.with(context)
                .load(match.localShieldUrl)
                .apply(teamOptions)
                .into(viewHolder.localTeamImageView)
        } else {
            // Both the thumbnail and the large image are reset to their defaults here, replacing
            // whatever a recycled holder was showing.
            Glide.with(context)
                .load(R.drawable.default_team_mini_circular)
                .into(viewHolder.localThumbnailTeamImageView)

            Glide.with(context)
                .load(R.drawable.default_team_circular)
                .into(viewHolder.localTeamImageView)
        }

        // Same rule as for the local shield, applied to the visitor images.
        if (!(match.visitorShieldUrl ?: "").contains("sinescudo")) {
            Glide.with(context)
                .load(match.visitorShieldUrl)
                .apply(miniTeamOptions)
                .into(viewHolder.visitorThumbnailTeamImageView)

            Glide.with(context)
                .load(match.visitorShieldUrl)
                .apply(teamOptions)
                .into(viewHolder.visitorTeamImageView)
        } else {
            Glide.with(context)
                .load(R.drawable.default_team_mini_circular)
                .into(viewHolder.visitorThumbnailTeamImageView)

            Glide.with(context)
                .load(R.drawable.default_team_circular)
                .into(viewHolder.visitorTeamImageView)
        }

        // The boolean tells the callback which side was tapped: true for local, false for visitor.
        viewHolder.moreLocalInfoView.setOnClickListener { teamSelection(viewHolder, match, true) }
        viewHolder.moreVisitorInfoView.setOnClickListener { teamSelection(viewHolder, match, false) }

        // On an expanded card, a tap folds it here and calls notifyItemChanged so the rebind
        // applies the folded background. On a folded card, the tap is handed to selection; the set
        // changes only when registerToggle is called. The position used is the one captured at
        // bind time.
        viewHolder.unfoldedContainerView1.setOnClickListener {
            if (unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            } else {
                selection(match, position)
            }
        }

        // Same behaviour as the first header container, so either area of the header folds or
        // selects the card.
        viewHolder.unfoldedContainerView2.setOnClickListener {
            if (unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            } else {
                selection(match, position)
            }
        }

        match.preview?.let { preview ->

            val stadiumOptions = RequestOptions()
                .error(R.drawable.stadium_match_background)
                .placeholder(R.drawable.stadium_match_background)

            // Only values starting with "http" are loaded from the network; anything else,
            // including null, shows the bundled stadium background.
            if (preview.stadiumImageUrl != null && preview.stadiumImageUrl.startsWith("http")) {
                Glide.with(context)
                    .load(preview.stadiumImageUrl)
                    .apply(stadiumOptions)
                    .into(viewHolder.stadiumImageView)
            } else {
                Glide.with(context)
                    .load(R.drawable.stadium_match_background)
                    .into(viewHolder.stadiumImageView)
            }

            viewHolder.stadiumTextView.text = preview.stadiumName()
            // Weather text is read from the match, not from the preview, and null becomes empty
            // text.
            viewHolder.stadiumWeatherTextView.text = match.weatherDescription ?: ""

            // weatherIcon is used as a drawable resource id. Both null and 0 clear the icon, so a
            // recycled holder never keeps an old icon.
            match.weatherIcon?.let { weatherImage ->
                if (weatherImage != 0) {
                    viewHolder.stadiumWeatherIconImageView.setImageResource(weatherImage)
                } else {
                    viewHolder.stadiumWeatherIconImageView.setImageDrawable(null)
                }
            } ?: viewHolder.stadiumWeatherIconImageView.setImageDrawable(null)

            // These action listeners are attached only when a preview exists; the no-preview
            // branch removes them.
            viewHolder.calendarInfoView.setOnClickListener {
                calendarSelection(match)
            }

            viewHolder.stadiumInfoView.setOnClickListener {
                stadiumSelection(viewHolder, match)
            }

            viewHolder.shareView.setOnClickListener {
                share(viewHolder, match)
            }

            viewHolder.recordView.setOnClickListener {
                recordSelection(viewHolder, match)
            }

            // More than three referees means paging with dots. With 4 to 6 referees there are two
            // dots and pages 0 and 1. With 7 or more there are three dots and pages 0 to 2. For
            // example, 5 referees shows spot1 and spot2 and hides spot3.
            if (preview.referees != null && (preview.referees?.size ?: 0) > 3) {
                viewHolder.refereesSpotContainerView.visibility = View.VISIBLE
                viewHolder.spot1.visibility = View.VISIBLE
                viewHolder.spot2.visibility = View.VISIBLE
                viewHolder.spot3.visibility = if ((preview.referees?.size
                        ?: 0) > 6
                ) View.VISIBLE else View.GONE

                drawSpots(viewHolder, position)

                // Each tap advances the page: 0 to 1, then 1 to 2 if there are more than six
                // referees, otherwise 1 back to 0, then 2 back to 0. Other values are left
                // unchanged. It then redraws the dots and the referee slots.
                viewHolder.toggleRefereesView.setOnClickListener {
                    when {
                        matchesRefereesIndex[position] == 0 -> matchesRefereesIndex[position] = 1
                        matchesRefereesIndex[position] == 1 -> {

                            matchesRefereesIndex[position] = if ((preview.referees?.size
                                    ?: 0) > 6
                            ) {
                                2
                            } else {
                                0
                            }

                        }
                        matchesRefereesIndex[position] == 2 -> matchesRefereesIndex[position] = 0
                        else -> {
                        }
                    }
                    drawSpots(viewHolder, position)
                }

                viewHolder.noRefereesView.visibility = View.GONE
            } else {
                // With no referees, the three slots are hidden and cleared and the empty-state
                // view is shown. With one to three, a single page is drawn directly and the dots
                // and toggle are hidden and disabled.
                if (preview.referees.isNullOrEmpty()) {
                    viewHolder.refereesSpotContainerView.visibility = View.GONE
                    viewHolder.toggleRefereesView.setOnClickListener(null)

                    viewHolder.mainRefereeImageView.visibility = View.INVISIBLE
                    viewHolder.mainRefereeAuxTextView.text = ""
                    viewHolder.mainRefereeTextView.text = ""

                    viewHolder.auxReferee1ImageView.visibility = View.INVISIBLE
                    viewHolder.auxReferee1AuxTextView.text = ""
                    viewHolder.auxReferee1TextView.text = ""

                    viewHolder.auxReferee2ImageView.visibility = View.INVISIBLE
                    viewHolder.auxReferee2AuxTextView.text = ""
                    viewHolder.auxReferee2TextView.text = ""

                    viewHolder.noRefereesView.visibility = View.VISIBLE
                } else {
                    viewHolder.refereesSpotContainerView.visibility = View.GONE
                    viewHolder.toggleRefereesView.setOnClickListener(null)
                    drawReferees(viewHolder, position)
                    viewHolder.noRefereesView.visibility = View.GONE
                }
            }

        } ?: run {
            // With no preview, every preview-driven listener, image, text and referee slot is
            // cleared or hidden. The empty-state view is hidden too, so the card shows neither
            // referees nor the empty-state message.
            viewHolder.calendarInfoView.setOnClickListener(null)
            viewHolder.stadiumInfoView.setOnClickListener(null)
            viewHolder.shareView.setOnClickListener(null)
            viewHolder.recordView.setOnClickListener(null)
            viewHolder.toggleRefereesView.setOnClickListener(null)
            viewHolder.refereesSpotContainerView.visibility = View.GONE
            viewHolder.noRefereesView.visibility = View.GONE

            Glide.with(context)
                .load(R.drawable.stadium_match_background)
                .into(viewHolder.stadiumImageView)

            viewHolder.stadiumTextView.text = ""
            viewHolder.stadiumWeatherIconImageView.setImageDrawable(null)
            viewHolder.stadiumWeatherTextView.text = ""

            viewHolder.mainRefereeImageView.visibility = View.INVISIBLE
            viewHolder.mainRefereeAuxTextView.text = ""
            viewHolder.mainRefereeTextView.text = ""

            viewHolder.auxReferee1ImageView.visibility = View.INVISIBLE
            viewHolder.auxReferee1AuxTextView.text = ""
            viewHolder.auxReferee1TextView.text = ""

            viewHolder.auxReferee2ImageView.visibility = View.INVISIBLE
            viewHolder.auxReferee2AuxTextView.text = ""
            viewHolder.auxReferee2TextView.text = ""
        }
    }

    /**
     * Highlights the dot for the current page. Any value other than 0 or 1 highlights the third
     * dot. It always calls drawReferees afterwards, so the dots and the referee names cannot fall
     * out of step.
     */
    fun drawSpots(viewHolder: MatchViewHolder, position: Int) {
        when {
            matchesRefereesIndex[position] == 0 -> {
                viewHolder.spot1.setBackgroundResource(if (isDark) R.drawable.selected_spot else R.drawable.selected_spot_light)
                viewHolder.spot2.setBackgroundResource(if (isDark) R.drawable.non_selected_spot else R.drawable.non_selected_spot_light)
                viewHolder.spot3.setBackgroundResource(if (isDark) R.drawable.non_selected_spot else R.drawable.non_selected_spot_light)
            }
            matchesRefereesIndex[position] == 1 -> {
                viewHolder.spot1.setBackgroundResource(if (isDark) R.drawable.non_selected_spot else R.drawable.non_selected_spot_light)
                viewHolder.spot2.setBackgroundResource(if (isDark) R.drawable.selected_spot else R.drawable.selected_spot_light)
                viewHolder.spot3.setBackgroundResource(if (isDark) R.drawable.non_selected_spot else R.drawable.non_selected_spot_light)
            }

            else -> {
                viewHolder.spot1.setBackgroundResource(if (isDark) R.drawable.non_selected_spot else R.drawable.non_selected_spot_light)
                viewHolder.spot2.setBackgroundResource(if (isDark) R.drawable.non_selected_spot else R.drawable.non_selected_spot_light)
                viewHolder.spot3.setBackgroundResource(if (isDark) R.drawable.selected_spot else R.drawable.selected_spot_light)
            }
        }

        drawReferees(viewHolder, position)
    }

    /**
     * Page p fills the three slots from referee indices 3p, 3p+1 and 3p+2; for example, page 1
     * asks for 3, 4 and 5. A slot whose referee() call returns null is made invisible and cleared.
     * Nothing is drawn when the match has no preview.
     */
    private fun drawReferees(viewHolder: MatchViewHolder, position: Int) {

        val match = this.matches[position]

        match.preview?.let { preview ->

            var index = matchesRefereesIndex[position] * 3

            val referee1 = preview.referee(index)

            referee1?.let {

                // All referees share the bundled default referee image; only the type and name
                // texts differ.
                viewHolder.mainRefereeImageView.visibility = View.VISIBLE

                Glide.with(context)
                    .load(R.drawable.default_referee)
                    .into(viewHolder.mainRefereeImageView)

                viewHolder.mainRefereeAuxTextView.text = it.type()
                viewHolder.mainRefereeTextView.text = it.name()
            } ?: run {
                // INVISIBLE rather than GONE keeps the slot's space, so the layout of the other
                // referee rows does not shift on a short last page.
                viewHolder.mainRefereeImageView.visibility = View.INVISIBLE
                viewHolder.mainRefereeAuxTextView.text = ""
                viewHolder.mainRefereeTextView.text = ""
            }

            // The pre-increment moves index to the next referee before the call.
            val referee2 = preview.referee(++index)

            referee2?.let {

                viewHolder.auxReferee1ImageView.visibility = View.VISIBLE

                Glide.with(context)
                    .load(R.drawable.default_referee)
                    .into(viewHolder.auxReferee1ImageView)

                viewHolder.auxReferee1AuxTextView.text = it.type()
                viewHolder.auxReferee1TextView.text = it.name()
            } ?: run {
                viewHolder.auxReferee1ImageView.visibility = View.INVISIBLE
                viewHolder.auxReferee1AuxTextView.text = ""
                viewHolder.auxReferee1TextView.text = ""
            }

            val referee3 = preview.referee(++index)

            referee3?.let {

                viewHolder.auxReferee2ImageView.visibility = View.VISIBLE

                Glide.with(context)
                    .load(R.drawable.default_referee)
                    .into(viewHolder.auxReferee2ImageView)

                viewHolder.auxReferee2AuxTextView.text = it.type()
                viewHolder.auxReferee2TextView.text = it.name()
            } ?: run {
                viewHolder.auxReferee2ImageView.visibility = View.INVISIBLE
                viewHolder.auxReferee2AuxTextView.text = ""
                viewHolder.auxReferee2TextView.text = ""
            }
        }
    }

    /**
     * Replaces the list and rebuilds both pieces of per-position state together. It clears every
     * fold, adds one page of 0 per new match, then calls notifyDataSetChanged so every visible
     * card rebinds. Assigning matches directly would leave both the fold set and the page list
     * unchanged.
     */
    fun resetMatches(matches: List<Match>) {
        this.matches = matches
        unfoldedIndexes.clear()
        matchesRefereesIndex.clear()
        matches.forEach { match -> matchesRefereesIndex.add(0) }
        notifyDataSetChanged()
    }

    /**
     * Only flips the position's membership in unfoldedIndexes. It triggers no rebind, so the
     * card's look changes only on its next bind.
     */
    fun registerToggle(position: Int) {
        unfoldedIndexes.let {
            if (it.contains(position)) {
                registerFold(position)
            } else {
                registerUnfold(position)
            }
        }
    }

    /**
     * Removing a position that is absent leaves the set unchanged.
     */
    private fun registerFold(position: Int) {
        unfoldedIndexes.remove(position)
    }

    /**
     * Adding a position that is already present leaves the set unchanged, since it is a HashSet.
     */
    private fun registerUnfold(position: Int) {
        unfoldedIndexes.add(position)
    }
}
