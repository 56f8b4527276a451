/*
 * Binds a match record's incidents to rows of a RecyclerView, one row per entry in
 * matchRecord.incidents. Each bind first resets the theme-dependent backgrounds and text colors.
 * It then branches on the incident's type and on its side (local, visitor or both) to choose which
 * player cards are visible, load player pictures through Glide and size the row. A side comment
 * containing "propia" moves the player to the opposite side's card. Tapping a player card looks
 * the player up in matchRecord.players by identifier and passes the tapped image view, text view
 * and player to the playerSelection callback.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.entities.MatchRecordIncidentType
import com.velvenex.ecuador.entities.Player
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * Match record adapter to manage all the incidents, a list that have the players that occurs the
 * particular situation.
 *
 * @property context The context to use
 * @property matchRecord The match record with the incidents
 * @property recyclerView The list to manage the incidents
 * @property playerSelection The callback to manage when a player is selected
 */
class MatchRecordAdapter(
    private val context: Context,
    private var matchRecord: MatchRecord,
    val recyclerView: RecyclerView,
    val playerSelection: (Triple<ImageView, TextView, Player>) -> Unit
) : RecyclerView.Adapter<MatchRecordIncidentViewHolder>() {

    /**
     * The theme is read once, when the adapter is built, and the three colors below derive from
     * it. A theme change after construction only shows up with a new adapter.
     */
    private var isDark = ThemeHelper.isDark(context)
    /**
     * tintColor and pseudoTintColor swap the same two colors: in dark theme tint is almostGray and
     * pseudo-tint almostBlack, and in light theme the reverse. Tint goes to the minutes text and
     * pseudo-tint to the player and team labels.
     */
    private var tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)
    /**
     * Translucent variant, used only for the two partial score texts.
     */
    private var transTintColor = ContextCompat.getColor(context, if (isDark) R.color.transAlmostGray else R.color.transAlmostBlack)

    /**
     * The record's event sections (goals, substitutions, cards), as given to addAll.
     */
    private val eventDescriptions = mutableListOf<EventDescription>()

    /**
     * The first row shown in the list, or -1 when none is.
     */
    fun getCurrentPosition(): Int = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1

    /**
     * Takes the record's event sections and redraws the rows.
     */
    fun addAll(events: List<EventDescription>) {
        // Events are appended, so calling addAll twice keeps both batches. notifyDataSetChanged
        // then rebinds every visible row, since no narrower change range is given.
        eventDescriptions.addAll(events)
        notifyDataSetChanged()
    }

    /**
     * The row count follows matchRecord.incidents, so there is one row per incident, Empty ones
     * included.
     */
    override fun getItemCount() = matchRecord.incidents.count()

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. The parent is
     * still passed so that the layout's root layout params are resolved against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchRecordIncidentViewHolder {
        val v = LayoutInflater.from(context)
                .inflate(R.layout.recycler_match_record, parent, false)
        return MatchRecordIncidentViewHolder(v)
    }

    /**
     * Holders are recycled, so each bind rewrites the backgrounds, colors, visibilities, texts,
     * heights and click listeners an earlier incident may have left. That is why the theme setup
     * below runs on every bind rather than once per holder.
     */
    override fun onBindViewHolder(holder: MatchRecordIncidentViewHolder, position: Int) {

        holder.localImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        holder.visitorImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        holder.localSubstitutionImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        holder.visitorSubstitutionImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        holder.localIncidentContainerView.setBackgroundResource(
            if (isDark) R.drawable.match_unfolded_background
            else R.drawable.match_unfolded_background_light
        )
        holder.localSubstitutionIncidentContainerView.setBackgroundResource(
            if (isDark) R.drawable.match_unfolded_background
            else R.drawable.match_unfolded_background_light
        )
        holder.visitorIncidentContainerView.setBackgroundResource(
            if (isDark) R.drawable.match_unfolded_background
            else R.drawable.match_unfolded_background_light
        )
        holder.visitorSubstitutionIncidentContainerView.setBackgroundResource(
            if (isDark) R.drawable.match_unfolded_background
            else R.drawable.match_unfolded_background_light
        )

        holder.localTextView.setTextColor(pseudoTintColor)
        holder.visitorTextView.setTextColor(pseudoTintColor)
        holder.localSubstitutionTextView.setTextColor(pseudoTintColor)
        holder.visitorSubstitutionTextView.setTextColor(pseudoTintColor)
        holder.minutesTextView.setTextColor(tintColor)
        holder.partialLocalResultTextView.setTextColor(transTintColor)
        holder.partialVisitorResultTextView.setTextColor(transTintColor)

        // position indexes incidents directly. It stays in range because getItemCount reports the
        // size of the same list.
        val incident = matchRecord.incidents[position]
        when (incident.type) {
            // Empty incidents make every card INVISIBLE rather than GONE, so the views keep their
            // place but show nothing. The row is shrunk to the empty_match_record_event height.
            MatchRecordIncidentType.Empty -> {
                holder.partialLocalResultTextView.visibility = View.INVISIBLE
                holder.partialVisitorResultTextView.visibility = View.INVISIBLE
                holder.localCardView.visibility = View.INVISIBLE
                holder.localSubstitutionCardView.visibility = View.INVISIBLE
                holder.visitorCardView.visibility = View.INVISIBLE
                holder.visitorSubstitutionCardView.visibility = View.INVISIBLE
                holder.timeCardView.visibility = View.INVISIBLE
                holder.matchRecordEventContainerView.layoutParams.height = context.resources
                    .getDimensionPixelOffset(R.dimen.empty_match_record_event)
            }
            else -> {
                holder.timeCardView.visibility = View.VISIBLE
                // The minutes text is filled even when it is hidden. The time card height is
                // chosen to match: the shorter no-minutes height when showMinutes is false, the
                // minutes height otherwise.
                holder.minutesTextView.visibility =
                    if (incident.showMinutes) View.VISIBLE else View.GONE
                holder.minutesTextView.text = String.format(
                    context.getString(R.string.minutes_event),
                    incident.minute
                )
                if (!incident.showMinutes) {
                    holder.timeCardView.layoutParams.height = context.resources
                        .getDimensionPixelOffset(R.dimen.match_record_time_cardview_no_minutes_height)
                } else {
                    holder.timeCardView.layoutParams.height = context.resources
                        .getDimensionPixelOffset(R.dimen.match_record_time_cardview_minutes_height)
                }
                // The event icon comes from incident.localImage for every non-empty type. Only the
                // goal icon has a light-theme variant, so it alone is swapped when the theme is
                // light.
                if (incident.localImage == R.drawable.goal && !isDark)
                    Glide.with(context)
                        .load(R.drawable.goal_light)
                        .into(holder.eventImageView)
                else Glide.with(context)
                    .load(incident.localImage)
                    .into(holder.eventImageView)
                // Goal rows show the partial score in the column opposite the player's card. Both
                // score texts start INVISIBLE, then one becomes VISIBLE and the other GONE. For
                // example, a local goal without "propia" in localComment puts partialResult in the
                // visitor text. With "propia", the card moves to the visitor side, so the score
                // goes to the local text. A null or empty partialResult, or an incident marked for
                // both sides, leaves both scores hidden.
                if (incident.type == MatchRecordIncidentType.Goal) {
                    holder.timeContainerView.setBackgroundResource(
                        if (isDark) R.drawable.match_record_goal_event_background
                        else R.drawable.match_record_goal_event_background_light
                    )
                    holder.partialVisitorResultTextView.visibility = View.INVISIBLE
                    holder.partialLocalResultTextView.visibility = View.INVISIBLE
                    if (incident.isLocal && !incident.isVisitor) {
                        if (!incident.partialResult.isNullOrEmpty()) {
                            if (incident.localComment?.toLowerCase()?.contains("propia") ?: false) {
                                holder.partialLocalResultTextView.text = incident.partialResult ?: ""
                                holder.partialVisitorResultTextView.visibility = View.GONE
                                holder.partialLocalResultTextView.visibility = View.VISIBLE
                            } else {
                                holder.partialVisitorResultTextView.text = incident.partialResult ?: ""
                                holder.partialVisitorResultTextView.visibility = View.VISIBLE
                                holder.partialLocalResultTextView.visibility = View.GONE
                            }
                        }
                    } else if (incident.isVisitor && !incident.isLocal) {
                        if (!incident.partialResult.isNullOrEmpty()) {
                            if (incident.visitorComment?.toLowerCase()?.contains("propia") ?: false) {
                                holder.partialLocalResultTextView.visibility = View.GONE
                                holder.partialVisitorResultTextView.visibility = View.VISIBLE
                                holder.partialVisitorResultTextView.text = incident.partialResult ?: ""
                            } else {
                                holder.partialLocalResultTextView.visibility = View.VISIBLE
                                holder.partialVisitorResultTextView.visibility = View.GONE
                                holder.partialLocalResultTextView.text = incident.partialResult ?: ""
                            }
                        }
                    }
                } else {
                    // Non-goal rows never show a partial score and use the plain event background
                    // instead of the goal one.
                    holder.partialVisitorResultTextView.visibility = View.INVISIBLE
                    holder.partialLocalResultTextView.visibility = View.INVISIBLE
                    holder.timeContainerView.setBackgroundResource(
                        if (isDark) R.drawable.match_record_event_background
                        else R.drawable.match_record_event_background_light
                    )
                }
                // A substitution row shows both the player card and the substitution card, so it
                // gets the double height. Every other non-empty type gets the simple height.
                holder.matchRecordEventContainerView.layoutParams.height = context.resources
                    .getDimensionPixelOffset(
                        if (incident.type == MatchRecordIncidentType.Substitution)
                            R.dimen.double_match_record_event
                        else R.dimen.simple_match_record_event
                    )

                // Shared Glide options for real player pictures: circle crop, with the default
                // circle as placeholder while loading and as fallback on error. Default pictures
                // below are mostly loaded as the drawable directly, without these options.
                val options = RequestOptions()
                    .error(R.drawable.default_player_circle)
                    .placeholder(R.drawable.default_player_circle)
                    .apply(RequestOptions.circleCropTransform())

                // Local-only incident: the visitor cards are hidden first. Then either the
                // "propia" case or the normal local layout is drawn.
                if (incident.isLocal && !incident.isVisitor) {
                    holder.visitorCardView.visibility = View.INVISIBLE
                    holder.visitorSubstitutionCardView.visibility = View.INVISIBLE
                    // When localComment contains "propia" in any letter case, the player is drawn
                    // on the visitor card, labelled "name (comment)". Both local cards are removed
                    // with GONE.
                    if (incident.localComment?.toLowerCase()?.contains("propia") == true) {
                        holder.localCardView.visibility = View.GONE
                        holder.localSubstitutionCardView.visibility = View.GONE
                        holder.visitorCardView.visibility = View.VISIBLE
                        // A null picture URL, or one whose text contains "default", loads the
                        // bundled default circle instead of fetching from the URL.
                        if (incident.playerImage == null ||
                            incident.playerImage!!.toLowerCase().contains("default")
                        ) {
                            Glide.with(context)
                                .load(R.drawable.default_player_circle)
                                .into(holder.visitorImageView)
                        } else Glide.with(context)
                            .load(incident.playerImage)
                            .apply(options)
                            .into(holder.visitorImageView)
                        holder.visitorTextView.text = String.format(
                            "%s (%s)",
                            incident.playerName,
                            incident.localComment
                        )
                        // The listener scans matchRecord.players at click time and passes the
                        // first player whose identifier equals playerId. If the list is null or no
                        // player matches, the tap does nothing.
                        holder.visitorCardView.setOnClickListener {
                            matchRecord.players?.forEach { player ->
                                if (player.identifier == incident.playerId) {
                                    playerSelection(Triple(holder.visitorImageView, holder.visitorTextView, player))
                                    return@setOnClickListener
                                }
                            }
                        }
                        // Returning here ends the bind and skips the local substitution and local
                        // card setup below, which this case does not use.
                        return
                    }
                    // Only substitutions show the second local card, bound to the substitution
                    // player's picture, name and identifier. Other types hide it with INVISIBLE.
                    if (incident.type == MatchRecordIncidentType.Substitution) {
                        holder.localSubstitutionCardView.visibility = View.VISIBLE
                        if (incident.substitutionPlayerImage == null ||
                            incident.substitutionPlayerImage!!.toLowerCase().contains("default")
                        ) {
                            Glide.with(context)
                                .load(R.drawable.default_player_circle)
                                .apply(options)
                                .into(holder.localSubstitutionImageView)
                        } else Glide.with(context)
                            .load(incident.substitutionPlayerImage ?: "")
                            .apply(options)
                            .into(holder.localSubstitutionImageView)
                        holder.localSubstitutionTextView.text = incident.substitutionPlayerName ?: ""
                        // Same lookup as the main card but by substitutionPlayerId, so tapping
                        // this card selects the substitute rather than the incident's player.
                        holder.localSubstitutionCardView.setOnClickListener {
                            matchRecord.players?.forEach { player ->
                                if (player.identifier == incident.substitutionPlayerId) {
                                    playerSelection(Triple(holder.localSubstitutionImageView, holder.localSubstitutionTextView, player))
                                    return@setOnClickListener
                                }
                            }
                        }
                    } else holder.localSubstitutionCardView.visibility = View.INVISIBLE
                    holder.localCardView.visibility = View.VISIBLE
                    if (incident.playerImage == null ||
                        incident.playerImage!!.toLowerCase().contains("default")
                    ) {
                        Glide.with(context)
                            .load(R.drawable.default_player_circle)
                            .into(holder.localImageView)
                    } else Glide.with(context)
                        .load(incident.playerImage ?: "")
                        .apply(options)
                        .into(holder.localImageView)
                    // Without a comment the label is the bare name. With one it becomes "name
                    // (comment)"; for example, playerName "A" and localComment "B" give "A (B)". A
                    // null name or comment is shown as an empty string.
                    if (incident.localComment.isNullOrEmpty()) {
                        holder.localTextView.text = incident.playerName ?: ""
                    } else holder.localTextView.text = String.format(
                        "%s (%s)",
                        incident.playerName ?: "",
                        incident.localComment ?: ""
                    )
                    // Reassigned on every bind, replacing the listener of whichever incident this
                    // holder showed before.
                    holder.localCardView.setOnClickListener {
                        matchRecord.players?.forEach { player ->
                            if (player.identifier == incident.playerId) {
                                playerSelection(Triple(holder.localImageView, holder.localTextView, player))
                                return@setOnClickListener
                            }
                        }
                    }
                } else if (!incident.isLocal && incident.isVisitor) {
                    // Visitor-only incident: this mirrors the local branch with the sides swapped.
                    // The local cards are hidden, then either the "propia" case or the normal
                    // visitor layout is drawn.
                    holder.localCardView.visibility = View.INVISIBLE
                    holder.localSubstitutionCardView.visibility = View.INVISIBLE
                    if (incident.visitorComment?.toLowerCase()?.contains("propia") == true) {
                        // Here the visitor cards become INVISIBLE rather than GONE, unlike the
                        // local branch's mirror case. The player moves to the local card, with
                        // visitorComment in the label.
                        holder.visitorCardView.visibility = View.INVISIBLE
                        holder.visitorSubstitutionCardView.visibility = View.INVISIBLE
                        holder.localCardView.visibility = View.VISIBLE
                        if (incident.playerImage == null ||
                            incident.playerImage!!.toLowerCase().contains("default")
                        ) {
                            Glide.with(context)
                                .load(R.drawable.default_player_circle)
                                .into(holder.localImageView)
                        } else Glide.with(context)
                            .load(incident.playerImage ?: "")
                            .apply(options)
                            .into(holder.localImageView)
                        holder.localTextView.text = String.format(
                            "%s (%s)",
                            incident.playerName ?: "",
                            incident.visitorComment ?: ""
                        )
                        // Selects by playerId, as the visitor card would, even though the player
                        // is shown on the local card.
                        holder.localCardView.setOnClickListener {
                            matchRecord.players?.forEach { player ->
                                if (player.identifier == incident.playerId) {
                                    playerSelection(Triple(holder.localImageView, holder.localTextView, player))
                                    return@setOnClickListener
                                }
                            }
                        }
                        // Ends the bind and skips the visitor card setup below, as the local
                        // branch does.
                        return
                    }
                    holder.visitorCardView.visibility = View.VISIBLE
                    if (incident.type == MatchRecordIncidentType.Substitution) {
                        holder.visitorSubstitutionCardView.visibility = View.VISIBLE
                        if (incident.substitutionPlayerImage == null ||
                            incident.substitutionPlayerImage!!.toLowerCase().contains("default")
                        ) {
                            Glide.with(context)
                                .load(R.drawable.default_player_circle)
                                .into(holder.visitorSubstitutionImageView)
                        } else Glide.with(context)
                            .load(incident.substitutionPlayerImage ?: "")
                            .apply(options)
                            .into(holder.visitorSubstitutionImageView)
                        holder.visitorSubstitutionTextView.text = incident.substitutionPlayerName ?: ""
                        // Selects the substitute by substitutionPlayerId, like the local
                        // substitution card.
                        holder.visitorSubstitutionCardView.setOnClickListener {
                            matchRecord.players?.forEach { player ->
                                if (player.identifier == incident.substitutionPlayerId) {
                                    playerSelection(Triple(holder.visitorSubstitutionImageView, holder.visitorSubstitutionTextView, player))
                                    return@setOnClickListener
                                }
                            }
                        }
                    } else holder.visitorSubstitutionCardView.visibility = View.INVISIBLE
                    if (incident.playerImage == null ||
                        incident.playerImage!!.toLowerCase().contains("default")
                    ) {
                        Glide.with(context)
                            .load(R.drawable.default_player_circle)
                            .into(holder.visitorImageView)
                    } else Glide.with(context)
                        .load(incident.playerImage ?: "")
                        .apply(options)
                        .into(holder.visitorImageView)
                    // Same label rule as the local side, using visitorComment: the bare name, or
                    // "name (comment)" when a comment exists.
                    if (incident.visitorComment.isNullOrEmpty()) {
                        holder.visitorTextView.text = incident.playerName ?: ""
                    } else holder.visitorTextView.text = String.format(
                        "%s (%s)",
                        incident.playerName ?: "",
                        incident.visitorComment ?: ""
                    )
                    holder.visitorCardView.setOnClickListener {
                        matchRecord.players?.forEach { player ->
                            if (player.identifier == incident.playerId) {
                                playerSelection(Triple(holder.visitorImageView, holder.visitorTextView, player))
                                return@setOnClickListener
                            }
                        }
                    }
                } else if (incident.isLocal && incident.isVisitor) {
                    // When an incident belongs to both sides, both cards show localText and
                    // visitorText instead of player names. No player images or click listeners are
                    // set in this branch; any left from a recycled row are cleared.
                    holder.localSubstitutionCardView.visibility = View.INVISIBLE
                    holder.visitorSubstitutionCardView.visibility = View.INVISIBLE
                    holder.localCardView.setOnClickListener(null)
                    holder.visitorCardView.setOnClickListener(null)
                    Glide.with(context).clear(holder.localImageView)
                    Glide.with(context).clear(holder.visitorImageView)
                    holder.localCardView.visibility = View.VISIBLE
                    holder.visitorCardView.visibility = View.VISIBLE
                    if (incident.visitorComment.isNullOrEmpty()) {
                        holder.visitorTextView.text = incident.visitorText ?: ""
                    } else holder.visitorTextView.text = String.format(
                        "%s (%s)",
                        incident.visitorText ?: "",
                        incident.visitorComment ?: ""
                    )
                    // These labels use the side texts rather than player names, with the same
                    // "text (comment)" form when a comment is present and the bare text otherwise.
                    if (incident.localComment.isNullOrEmpty()) {
                        holder.localTextView.text = incident.localText ?: ""
                    } else holder.localTextView.text = String.format(
                        "%s (%s)",
                        incident.localText ?: "",
                        incident.localComment ?: ""
                    )
                }
            }
        }
    }
}
