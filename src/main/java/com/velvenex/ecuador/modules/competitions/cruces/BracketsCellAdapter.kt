/*
 * Binds each entry of a list of Matches to a recycled bracket cell, where each cell shows a first
 * leg (ida) and a second leg (vuelta) with dates, team names, results and shield images. Colours
 * are picked once from the theme when the adapter is built. Data flows from partidos (replaced via
 * setList) into onBindViewHolder, which fills the BracketsCellViewHolder's views. It then
 * schedules that holder's height animation for 100 ms later.
 */
package com.velvenex.ecuador.modules.competitions.cruces

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.Matches
import com.velvenex.ecuador.helpers.ThemeHelper

class BracketsCellAdapter(
    var context: Context,
    var partidos: List<Matches>, var ronda: String
) : RecyclerView.Adapter<BracketsCellViewHolder>() {
    /**
     * The theme is read only at construction, so a later theme change recolours nothing until a
     * new adapter is created.
     */
    private val isDark: Boolean = ThemeHelper.isDark(context)
    /**
     * Text uses one of the two greys and the cards use the other. The dark and light themes swap
     * them, so text and card backgrounds always contrast.
     */
    private val tintColor: Int =
        ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private val pseudoTintColor: Int =
        ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BracketsCellViewHolder {
        return BracketsCellViewHolder(
            LayoutInflater.from(context).inflate(R.layout.recycler_cruce, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return partidos.size
    }

    /**
     * Replaces the list reference and rebinds every cell. Animations still pending for the old
     * list fail the identity check in onBindViewHolder and are skipped.
     */
    fun setList(colomnList: List<Matches>) {
        partidos = colomnList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BracketsCellViewHolder, position: Int) {
        val matches = partidos[position]
        // Handler() binds to the calling thread's Looper, which is the main thread during binding.
        // The animation therefore runs on the UI thread 100 ms after the bind.
        Handler().postDelayed({
            // When the callback fires, the holder may have been recycled to another row, or
            // setList may have swapped the list. Animating only if both the position and the same
            // Matches object still match keeps one row's height from landing on another.
            if (holder.adapterPosition == position && partidos.getOrNull(position) === matches)
                holder.setAnimation(matches.height)
        }, 100)
        // Colours are reapplied on every bind because recycled holders keep whatever was set on
        // them before.
        holder.txtRonda.setTextColor(tintColor)
        holder.txtFechaIda.setTextColor(tintColor)
        holder.txtFechaVuelta.setTextColor(tintColor)
        holder.txtResulLocIda.setTextColor(tintColor)
        holder.txtResulVisIda.setTextColor(tintColor)
        holder.txtResulLocVuelta.setTextColor(tintColor)
        holder.txtResulVisVuelta.setTextColor(tintColor)
        holder.txtNombreLocIda.setTextColor(tintColor)
        holder.txtNombreVisIda.setTextColor(tintColor)
        holder.txtNombreLocVuelta.setTextColor(tintColor)
        holder.txtNombreVisVuelta.setTextColor(tintColor)
        holder.txtVuelta.setTextColor(tintColor)
        holder.cardLocIda.setCardBackgroundColor(pseudoTintColor)
        holder.cardVisIda.setCardBackgroundColor(pseudoTintColor)
        holder.cardLocVuelta.setCardBackgroundColor(pseudoTintColor)
        holder.cardVisVuelta.setCardBackgroundColor(pseudoTintColor)
        // The label is the round name plus a 1-based index, e.g. ronda "R" at position 2 gives "R
        // 3".
        holder.txtRonda.text = "$ronda ${position + 1}"
        holder.txtFechaIda.text = matches.ida.formattedDate()
        holder.txtFechaVuelta.text = matches.vuelta.formattedDate()
        // A missing result or "-1" is shown as "-"
        holder.txtResulLocIda.text =
            matches.ida.localResult?.let { if (it == "-1") "-" else it } ?: "-"
        holder.txtResulVisIda.text =
            matches.ida.visitorResult?.let { if (it == "-1") "-" else it } ?: "-"
        holder.txtResulLocVuelta.text =
            matches.vuelta.localResult?.let { if (it == "-1") "-" else it } ?: "-"
        holder.txtResulVisVuelta.text =
            matches.vuelta.visitorResult?.let { if (it == "-1") "-" else it } ?: "-"
        holder.txtNombreLocIda.text = matches.ida.localName()
        holder.txtNombreVisIda.text = matches.ida.visitorName()
        holder.txtNombreLocVuelta.text = matches.vuelta.localName()
        holder.txtNombreVisVuelta.text = matches.vuelta.visitorName()
        // Remote shields show the default image while loading and on failure, and are cropped to a
        // circle.
        val options = RequestOptions()
            .error(R.drawable.default_team_circular)
            .placeholder(R.drawable.default_team_circular)
            .apply(RequestOptions.circleCropTransform())
        // orEmpty lets a null URL pass this check, so the null is handed to Glide with the options
        // above. URLs containing "sinescudo" skip the network and load the local default drawable.
        if (!matches.ida.localShieldUrl.orEmpty().contains("sinescudo"))
            Glide.with(context).load(matches.ida.localShieldUrl).apply(options)
                .into(holder.imgLocIda)
        else
            Glide.with(context).load(R.drawable.default_team_circular).into(holder.imgLocIda)

        if (!matches.ida.visitorShieldUrl.orEmpty().contains("sinescudo"))
            Glide.with(context).load(matches.ida.visitorShieldUrl).apply(options)
                .into(holder.imgVisIda)
        else
            Glide.with(context).load(R.drawable.default_team_circular).into(holder.imgVisIda)

        if (!matches.vuelta.localShieldUrl.orEmpty().contains("sinescudo"))
            Glide.with(context).load(matches.vuelta.localShieldUrl).apply(options)
                .into(holder.imgLocVuelta)
        else
            Glide.with(context).load(R.drawable.default_team_circular).into(holder.imgLocVuelta)

        if (!matches.vuelta.visitorShieldUrl.orEmpty().contains("sinescudo"))
            Glide.with(context).load(matches.vuelta.visitorShieldUrl).apply(options)
                .into(holder.imgVisVuelta)
        else
            Glide.with(context).load(R.drawable.default_team_circular).into(holder.imgVisVuelta)
    }
}
