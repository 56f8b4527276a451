package com.velvenex.ecuador.custom.buttonbar

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.velvenex.ecuador.R

/**
 * The settings' rows of the buttons bar: dragged by the icon to reorder, switched on or off. Each
 * change is handed to onChange while between 4 and 6 buttons are on; otherwise outOfRange runs
 * (the between_4_and_6 message) and nothing is kept.
 */
class ButtonsBarAdapter(
    private val context: Context,
    types: List<ButtonsBarType>,
    private val onChange: (List<ButtonsBarType>) -> Unit,
    private val outOfRange: () -> Unit
) : RecyclerView.Adapter<ButtonsBarViewHolder>(), DraggableItemAdapter<ButtonsBarViewHolder> {

    private val items = types.toMutableList()

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonsBarViewHolder =
        ButtonsBarViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_settings_buttons_bar, parent, false))

    override fun onBindViewHolder(holder: ButtonsBarViewHolder, position: Int) {
        val type = items[position]
        holder.iconImageView.setImageResource(type.icon)
        holder.titleTextView.text = type.title()
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = type.isOn
        holder.switch.setOnCheckedChangeListener { _, isChecked ->
            type.isOn = isChecked
            save()
        }
    }

    private fun save() {
        if (items.count { it.isOn } in 4..6) onChange(items.toList()) else outOfRange()
    }

    // A drag starts from the icon only, so the switch keeps its taps.
    override fun onCheckCanStartDrag(holder: ButtonsBarViewHolder, position: Int, x: Int, y: Int): Boolean =
        ButtonsBarViewUtils.hitTest(holder.iconImageView, x - holder.containerView.left, y - holder.containerView.top)

    override fun onGetItemDraggableRange(holder: ButtonsBarViewHolder, position: Int): ItemDraggableRange? = null

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        items.add(toPosition, items.removeAt(fromPosition))
        save()
    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean = true

    override fun onItemDragStarted(position: Int) {
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        notifyDataSetChanged()
    }
}
