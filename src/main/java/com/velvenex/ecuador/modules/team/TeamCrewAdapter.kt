/*
 * Binds each team member to a row with a photo, a name and a class, styled for the light or dark
 * theme. Each row tap forwards the holder and the member to the playerSelection callback. The
 * theme flag and colours are read once, when the adapter is built, so every row of one adapter
 * uses the same theme until a new adapter is made.
 */
package com.velvenex.ecuador.modules.team

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.TeamMember
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * Adapter del RecyclerView de los jugadores del equipo
 */
class TeamCrewAdapter(private val context: Context, private var crew: List<TeamMember>, val playerSelection:(holder: TeamCrewViewHolder, player:TeamMember) -> Unit, val recyclerView: RecyclerView):RecyclerView.Adapter<TeamCrewViewHolder>(){
    /**
     * Evaluated only at construction; later theme changes do not reach an existing adapter.
     */
    private var isDark = ThemeHelper.isDark(context)
    /**
     * Near-black on the light theme and light gray on the dark theme; used for both texts and the
     * arrow icon.
     */
    private var tintColor = ContextCompat.getColor(context, if(isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor = ContextCompat.getColor(context, if(isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount(): Int {
        return crew.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamCrewViewHolder {
        return TeamCrewViewHolder(
                LayoutInflater.from(context).inflate(R.layout.recycler_team_crew, parent, false)
        )
    }

    /**
     * Backgrounds and colours are reset on every bind, because a recycled holder keeps what its
     * previous bind set.
     */
    override fun onBindViewHolder(holder: TeamCrewViewHolder, position: Int) {
        holder.playerImageView.setBackgroundResource(if(isDark) R.drawable.player_background else R.drawable.player_background_light)
        holder.playerTextView.setTextColor(tintColor)
        holder.playerClassTextView.setTextColor(tintColor)

        holder.containerView.setBackgroundResource(if(isDark) R.drawable.match_background else R.drawable.match_background_light)
        DrawableCompat.setTint(holder.goImageView.drawable, tintColor)

        val teamMember = crew[position]
        // The default circle is used both while loading and on failure, and remote photos are
        // cropped to a circle to match it.
        val requestOptions = RequestOptions().error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())

        // A null image, or a path containing "DEFAULT.JPG", shows the bundled circle instead of
        // loading from the network.
        if(teamMember.image != null  && !teamMember.image!!.contains("DEFAULT.JPG")) Glide.with(context).load(teamMember.image).apply(requestOptions).into(holder.playerImageView)
        else Glide.with(context).load(R.drawable.default_player_circle).into(holder.playerImageView)
        holder.playerTextView.text = teamMember.name()
        holder.playerClassTextView.text = teamMember.playerClass()

        // The listener is replaced on each bind, so it always refers to the member now shown in
        // this holder.
        holder.containerView.setOnClickListener {
            playerSelection.invoke(holder, teamMember)
        }
    }
}
