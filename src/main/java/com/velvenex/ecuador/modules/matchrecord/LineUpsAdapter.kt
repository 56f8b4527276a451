/*
 * Turns a MatchRecord's lineUpPlayers into rows of a RecyclerView. Each entry is a pair of
 * nullable players, local first and visitor second. A pair whose two sides are both flagged
 * isHeader becomes a section header row, and any other pair becomes a two-column player row.
 * getItemViewType and isHeader apply that same test, and getHeaderPositionForItem, getHeaderLayout
 * and bindHeaderData build on it to implement StickyHeaderInterface for the
 * StickHeaderItemDecoration the fragment attaches. Theme colors are read once at construction, so
 * a theme switch needs a new adapter, and tapping a player card hands that card's photo, name view
 * and player to playerSelection.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.entities.Player
import com.velvenex.ecuador.helpers.StickHeaderItemDecoration
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * playerSelection is called with the tapped side's image view, name view and player; the fragment
 * forwards the three to its host's playerPicked.
 */
class LineUpsAdapter(
    private val context: Context,
    private var matchRecord: MatchRecord,
    val recyclerView: RecyclerView,
    val playerSelection: (Triple<ImageView, TextView, Player>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Captured once in init; onBindViewHolder and bindHeaderData choose between dark and light
     * drawables from it.
     */
    private var isDark: Boolean
    private var tintColor: Int
    private var pseudoTintColor: Int

    init {
        isDark = ThemeHelper.isDark(context)
        // Header text color: almostGray on a dark theme, almostBlack on a light one.
        tintColor = ContextCompat.getColor(context, if (this.isDark) R.color.almostGray else R.color.almostBlack)
        // The opposite pairing of tintColor, used for player names.
        pseudoTintColor = ContextCompat.getColor(context, if (this.isDark) R.color.almostBlack else R.color.almostGray)
    }

    override fun getItemCount(): Int {
        // One row per pair, header pairs included, so adapter positions map straight onto
        // lineUpPlayers indices.
        return matchRecord.lineUpPlayers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType only returns 0 or 1, so any nonzero type gets the header layout.
        return if (viewType != 0) LineUpsHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_line_up_header, parent, false)) else LineUpsViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_line_up, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Read for both row kinds; a header row takes its title from the first player of the pair.
        val pair = matchRecord.lineUpPlayers[position]
        if (viewHolder is LineUpsViewHolder) {
            viewHolder.run {
                // Backgrounds and colors are set on every bind rather than at creation, keyed on
                // the cached isDark.
                localImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
                visitorImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
                localContainerView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_background else R.drawable.match_unfolded_background_light)
                visitorContainerView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_background else R.drawable.match_unfolded_background_light)
                localTextView.setTextColor(pseudoTintColor)
                visitorTextView.setTextColor(pseudoTintColor)
                // Placeholder and error both show the default player circle, and the loaded photo
                // is cropped to a circle.
                val requestOptions = RequestOptions().error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())
                // A present side shows its card and wires its click; a null side hides the card as
                // INVISIBLE, which keeps its space so the other column doesn't shift.
                pair.first?.let { player ->
                    localCardView.visibility = View.VISIBLE
                    // The handler rereads pair.first when tapped; it is non-null here because this
                    // branch only runs for a present player.
                    localCardView.setOnClickListener { playerSelection(Triple(localImageView, localTextView, pair.first!!)) }
                    // Staff show just the name; everyone else shows dorsal, a dot and the name,
                    // with "-" for a missing dorsal and an empty string for a null name, e.g.
                    // dorsal "9" and no name gives "9. ".
                    localTextView.text = if (player.isStaff) player.name() ?: "" else String.format("%s. %s", player.dorsal ?: "-", player.name()
                            ?: "")
                    // Without an image URL the default drawable is loaded directly, without the
                    // circle-crop options.
                    player.image?.let { image ->
                        Glide.with(context).load(image).apply(requestOptions).into(localImageView)
                    } ?: Glide.with(context).load(R.drawable.default_player_circle).into(localImageView)
                    // Badges use INVISIBLE rather than GONE, so rows keep the same layout whether
                    // or not a badge shows.
                    localGoalkeeperImageView.visibility = if (player.isGoalkeeper) View.VISIBLE else View.INVISIBLE
                    localCaptainTextView.visibility = if (player.isCaptain) View.VISIBLE else View.INVISIBLE
                } ?: kotlin.run {
                    // A recycled holder may still carry the previous player's card and listener,
                    // so an empty side resets the card visibility, the click and the captain
                    // label.
                    localCardView.visibility = View.INVISIBLE
                    localCardView.setOnClickListener(null)
                    localCaptainTextView.visibility = View.INVISIBLE
                }

                // Visitor side, the same steps as the local side applied to the second player of
                // the pair.
                pair.second?.let { player ->
                    visitorCardView.visibility = View.VISIBLE
                    visitorCardView.setOnClickListener { playerSelection(Triple(visitorImageView, visitorTextView, pair.second!!)) }
                    // Same label rule as the local side: staff get the name alone, others "dorsal.
                    // name".
                    visitorTextView.text = if (pair.second != null && player.isStaff) player.name() ?: "" else String.format("%s. %s", player.dorsal ?: "-", player.name()
                            ?: "")
                    player.image?.let { image ->
                        Glide.with(context).load(image).apply(requestOptions).into(visitorImageView)
                    } ?: Glide.with(context).load(R.drawable.default_player_circle).into(visitorImageView)
                    visitorGoalkeeperImageView.visibility = if (pair.second!!.isGoalkeeper) View.VISIBLE else View.INVISIBLE
                    visitorCaptainTextView.visibility = if (pair.second!!.isCaptain) View.VISIBLE else View.INVISIBLE
                } ?: kotlin.run {
                    visitorCardView.visibility = View.INVISIBLE
                    visitorCardView.setOnClickListener(null)
                    visitorCaptainTextView.visibility = View.INVISIBLE
                }
            }

        }

        if (viewHolder is LineUpsHeaderViewHolder) {
            viewHolder.run {
                // Styled the same way as the pinned copy in bindHeaderData, so the two look
                // identical when they overlap.
                backgroundView.setBackgroundResource(if (isDark) R.drawable.recycler_header_background else R.drawable.recycler_header_background_light)
                headerTextView.setTextColor(tintColor)
                // A header pair carries its title as the first player's name().
                headerTextView.text = pair.first?.name() ?: ""
            }
        }

    }


    // 1 marks a section header row, 0 a regular line-up row
    override fun getItemViewType(position: Int): Int {
        // Both sides must be non-null and both flagged isHeader; a pair with only one header side
        // is a regular row.
        val pair = matchRecord.lineUpPlayers[position]
        return if (pair.first != null && pair.second != null && pair.first!!.isHeader && pair.second!!.isHeader) 1 else 0
    }


    /**
     * Walks back from itemPosition to the nearest header row. With headers at 0 and 5, item 7
     * checks 7, 6 and then 5, and returns 5. If no row at or above it is a header, it returns 0.
     * itemPosition must be a valid index, since isHeader reads the list.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var pos = itemPosition
        while (!isHeader(pos)) {
            // Decrement first, then test: reaching -1 clamps to 0 and stops before isHeader would
            // read index -1.
            if (0 > --pos) {
                pos = 0
                break
            }
        }
        return pos
    }


    /**
     * Fills the pinned header view, which is inflated from getHeaderLayout, so the ids looked up
     * below exist in it.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) {
        val headerTextView = header.findViewById<TextView>(R.id.headerTextView)
        val backgroundView = header.findViewById<View>(R.id.backgroundView)
        backgroundView.setBackgroundResource(if (isDark) R.drawable.recycler_header_background else R.drawable.recycler_header_background_light)
        headerTextView.setTextColor(tintColor)
        // Same title source as the header row in onBindViewHolder.
        headerTextView.text = matchRecord.lineUpPlayers[headerPosition].first?.name() ?: ""
    }

    override fun isHeader(itemPosition: Int): Boolean {
        val pair = matchRecord.lineUpPlayers[itemPosition]
        // Must stay the same test as getItemViewType, or the pinned header and the row types
        // disagree.
        return pair.first != null && pair.second != null && pair.first!!.isHeader && pair.second!!.isHeader
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        // The header rows' own layout, whatever the position.
        return R.layout.recycler_line_up_header
    }

}
