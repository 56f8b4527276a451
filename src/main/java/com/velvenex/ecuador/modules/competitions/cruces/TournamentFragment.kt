/*
 * Shows one round of a knockout bracket as a vertical list of match cells. After the view is
 * created, getExtras reads the round, its column index and the previous column's match count from
 * the fragment arguments. It copies the round's matches into list and gives each one a starting
 * cell height. initAdapter then wraps that same list in a BracketsCellAdapter. Outside code can
 * later call expandHeight or shrinkView to resize every cell, and can read colomnList and
 * currentBracketSize. Resizing is skipped while isPause is set, which happens between
 * onPause/onStop and the next onResume.
 */
package com.velvenex.ecuador.modules.competitions.cruces

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Matches
import com.velvenex.ecuador.entities.Ronda
import com.velvenex.ecuador.helpers.ConstantsHelper

class TournamentFragment : Fragment(){

    /**
     * The same instance is handed to the adapter in initAdapter, so height changes made here reach
     * the adapter's data before setList is called.
     */
    private var list: MutableList<Matches> = mutableListOf()
    private var adapter: BracketsCellAdapter? = null
    private var ronda: Ronda? = null
    private var listener: TournamentFragmentInteractionListener? = null
    /**
     * Column index from the arguments; columns 0 and 1 have their own sizing rules in
     * setInitialHeightForList.
     */
    var sectionNumber: Int = 0
        private set
    /**
     * Match count of the column before this one; it is compared with this column's size to decide
     * whether cells get double height.
     */
    var previousBracketSize: Int = 0
        private set
    private var isPause: Boolean = false

    /**
     * The host must implement the listener interface or attaching throws; initAdapter also reuses
     * the stored listener as the adapter's Context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TournamentFragmentInteractionListener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ClassificationFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tournament, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getExtras must run first, because initAdapter dereferences ronda with !! and wraps the
        // list that getExtras fills.
        getExtras()
        initAdapter()
    }

    override fun onStop() {
        isPause = true
        super.onStop()
    }

    override fun onResume() {
        isPause = false
        super.onResume()
    }

    override fun onPause() {
        isPause = true
        super.onPause()
    }

    val colomnList: List<Matches>
        get() = list

    private fun getExtras() {
        if (arguments != null && !isPause) {
            list = ArrayList()
            ronda = arguments!!.getSerializable("colomn_data") as Ronda
            sectionNumber = arguments!!.getInt("section_number")
            previousBracketSize = arguments!!.getInt("previous_section_size")
            list.addAll(ronda!!.listPartidos)
            setInitialHeightForList()
        }
    }

    /**
     * For example, section 0 always gets 260dp. In section 1, a previous size of 4 against 2
     * matches gives 520dp, while equal sizes give 260dp. From section 2 on, previous > current
     * gives 520dp and equal gives 260dp; if previous < current, the height is left unchanged.
     */
    private fun setInitialHeightForList() {
        if (!isPause) {
            for (matches in list) {
                if (sectionNumber == 0) {
                    matches.height = ConstantsHelper.dpToPx(260)
                } else if (sectionNumber == 1) {
                    if (previousBracketSize != list.size) {
                        matches.height = ConstantsHelper.dpToPx(520)
                    } else {
                        matches.height = ConstantsHelper.dpToPx(260)
                    }
                } else if (previousBracketSize > list.size) {
                    matches.height = ConstantsHelper.dpToPx(520)
                } else if (previousBracketSize == list.size) {
                    matches.height = ConstantsHelper.dpToPx(260)
                }
            }
        }
    }


    /**
     * Sets one pixel height on every match and resends the list. Before initAdapter has run, only
     * the models change.
     */
    fun expandHeight(height: Int) {
        if (!isPause) {
            for (matches in list) {
                matches.height = height
            }
            if (adapter != null) {
                adapter!!.setList(list)
            }
        }
    }

    fun shrinkView(height: Int) {
        if (!isPause) {
            for (matches in list) {
                matches.height = height
            }
            if (adapter != null) {
                adapter!!.setList(list)
            }
        }
    }

    /**
     * An adapter is built only when the listener is also a Context; otherwise the RecyclerView
     * keeps no adapter.
     */
    private fun initAdapter() {
        if (listener is Context) {
            adapter = BracketsCellAdapter(
                listener as Context,
                list,
                ronda!!.nombreFase
            )

            if (requireView().findViewById<RecyclerView>(R.id.recyclerCruce) != null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerCruce).setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.recyclerCruce)
                    .setNestedScrollingEnabled(false)
                requireView().findViewById<RecyclerView>(R.id.recyclerCruce).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.recyclerCruce)
                    .smoothScrollToPosition(0)
                val llm = LinearLayoutManager(activity)
                llm.orientation = RecyclerView.VERTICAL
                requireView().findViewById<RecyclerView>(R.id.recyclerCruce).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.recyclerCruce).itemAnimator =
                    DefaultItemAnimator()
            }
        }
    }

    val currentBracketSize: Int
        get() = list.size

    interface TournamentFragmentInteractionListener {}

}
