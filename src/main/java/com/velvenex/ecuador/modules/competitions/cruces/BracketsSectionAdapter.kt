package com.velvenex.ecuador.modules.competitions.cruces

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvenex.ecuador.entities.Ronda

/**
 * One page per round of the brackets, each a TournamentFragment that also knows the size of the
 * round before it.
 */
class BracketsSectionAdapter(fragmentManager: FragmentManager, private val rondas: List<Ronda>) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int = rondas.size

    override fun getItem(position: Int): Fragment = TournamentFragment().apply {
        arguments = Bundle().apply {
            putSerializable("colomn_data", rondas[position])
            putInt("section_number", position)
            putInt("previous_section_size", if (position > 0) rondas[position - 1].listPartidos.size else 0)
        }
    }
}
