/*
 * Lists the choices for one level of a competition selector: seasons, modalities, competitions,
 * phases or groups. The caller fills exactly one of the five lists, and getItemCount and
 * onBindViewHolder check them in the same order, so the count and the bound rows always come from
 * the same list. A tap reports only the row index through itemSelected, and the caller maps it
 * back to its own list. Light mode and dark mode change only the row background and text colors.
 */
package com.velvenex.ecuador.custom.competitionselector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Modality
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Season

/**
 * The lists are mutable so one adapter can be reused across levels, and RecyclerView only redraws
 * after it is told that the data changed.
 */
class CompetitionSelectorItemAdapter(private val context: Context,
                                     private val isLightMode: Boolean,
                                     var seasons: List<Season>? = null,
                                     var modalities: List<Modality>? = null,
                                     var competitions: List<Competition>? = null,
                                     var phases: List<Phase>? = null,
                                     var groups: List<Group>? = null,
                                     private var itemSelected: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        // The first non-null list wins, in the same order that onBindViewHolder uses. An empty but
        // non-null list still returns 0 and hides any lists after it.
        seasons?.also {
            return it.size
        }

        modalities?.also {
            return it.size
        }

        competitions?.also {
            return it.size
        }

        phases?.also {
            return it.size
        }

        groups?.also {
            return it.size
        }

        // Returns 0 when no list is set, so nothing is bound.
        return  0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_competition_selector_item, parent, false)
        return CompetitionSelectorItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder !is CompetitionSelectorItemViewHolder) return

        // Only the first list that is set is shown
        seasons?.also {
            viewHolder.nameTextView.text = it[position].name
            // Hides the bottom view on the last row. For example, with three seasons, position 2
            // gets GONE.
            viewHolder.bottomView.visibility = if (position == it.size - 1) View.GONE else View.VISIBLE
        } ?: modalities?.also {
            viewHolder.nameTextView.text = it[position].name()
            viewHolder.bottomView.visibility = if (position == it.size - 1) View.GONE else View.VISIBLE
        } ?: competitions?.also {
            viewHolder.nameTextView.text = it[position].name()
            viewHolder.bottomView.visibility = if (position == it.size - 1) View.GONE else View.VISIBLE
        } ?: phases?.also {
            viewHolder.nameTextView.text = it[position].name()
            viewHolder.bottomView.visibility = if (position == it.size - 1) View.GONE else View.VISIBLE
        } ?: groups?.also {
            viewHolder.nameTextView.text = it[position].name()
            viewHolder.bottomView.visibility = if (position == it.size - 1) View.GONE else View.VISIBLE
        }

        viewHolder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, if (isLightMode) R.color.transPrimaryColor else R.color.almostGray))
        viewHolder.nameTextView.setTextColor(ContextCompat.getColor(context, if (isLightMode) android.R.color.white else R.color.almostBlack))

        // The position is captured at bind time, so the row must be rebound if items move before a
        // tap.
        viewHolder.itemContainer.setOnClickListener {
            itemSelected.invoke(position)
        }
    }
}
