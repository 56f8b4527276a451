/*
 * Builds one collapsible row of a multi-step competition picker. A button toggles the row between
 * open and closed, a RecyclerView lists the options of one level (season, modality, competition,
 * phase or group), and the chosen option's name is shown as the row's value. The owning screen
 * calls initialSetup first, then one goOnWith method as each level's data arrives, and it receives
 * every toggle and pick through the listener in competitionSelector. isClosed, itemType and the
 * option lists are shared by the click handler, isClickEnabled and the selection lambdas, while
 * lightAndRadius applies the light mode and rounded-corner flags.
 */
package com.velvenex.ecuador.custom.competitionselector

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Modality
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Season

/**
 * Each of the three constructors inflates the same layout into this ConstraintLayout and wires the
 * same toggle listener; the two that take an AttributeSet also read the styled attributes.
 */
class CompetitionSelectorItemView : ConstraintLayout {

    /**
     * Built on the first call whose list does not hold exactly one element, then reused; later
     * calls only replace the list on it and refresh it.
     */
    private var adapter: CompetitionSelectorItemAdapter? = null
    /**
     * Receives opened, closed, cannotOpen and the per-level selection callbacks; while it is null,
     * taps and picks still update this view but nothing is reported.
     */
    internal var competitionSelector: CompetitionSelectorItemInterface? = null

    // Selector data lists
    internal var seasons: List<Season>? = null
    internal var modalities: List<Modality>? = null

    var competitions: List<Competition>? = null

    var phases: List<Phase>? = null

    var groups: List<Group>? = null

    /**
     * Starts true, so a fresh row is collapsed; a button tap flips it, and open and close set it
     * directly.
     */
    internal var isClosed: Boolean = true
    /**
     * Chooses the title, the icon, which list isClickEnabled checks and which type is passed to
     * every callback; it stays SEASON until initialSetup sets it.
     */
    internal var itemType = CompetitionSelectorItemType.SEASON

    /**
     * Inflated with attachToRoot false and then added by hand, so the whole layout becomes a
     * single child of this view.
     */
    constructor(context: Context): super(context) {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.competition_selector_item_view,
                        this,
                        false)
        this.addView(view)

        view.findViewById<Button>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isClickEnabled is checked before the flip, so it judges the current state: an
                // open row always closes, and a closed row opens only with two or more options.
                if (isClickEnabled()) {
                    isClosed = !isClosed

                    if (isClosed) {
                        competitionSelector?.closed(itemType)
                    } else {
                        competitionSelector?.opened(itemType)
                    }

                    // A negative attribute id in a state set marks that state as absent, so a
                    // closed row shows the arrow unchecked and an open row shows it checked.
                    val newCheckedState = if (isClosed) intArrayOf(-android.R.attr.state_checked) else intArrayOf(android.R.attr.state_checked)
                    view.findViewById<ImageView>(R.id.arrowImageView).setImageState(newCheckedState, true)
                } else {
                    // Example: a closed SEASON row holding exactly one season ends up here on
                    // every tap and stays closed.
                    competitionSelector?.cannotOpen(itemType)
                }
            }
        })
    }

    /**
     * Same inflation and toggle wiring as the one-argument constructor, followed by reading the
     * XML attributes.
     */
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.competition_selector_item_view,
                        this,
                        false)
        this.addView(view)

        view.findViewById<Button>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isClickEnabled()) {
                    isClosed = !isClosed

                    if (isClosed) {
                        competitionSelector?.closed(itemType)
                    } else {
                        competitionSelector?.opened(itemType)
                    }

                    val newCheckedState = if (isClosed) intArrayOf(-android.R.attr.state_checked) else intArrayOf(android.R.attr.state_checked)
                    view.findViewById<ImageView>(R.id.arrowImageView).setImageState(newCheckedState, true)
                } else {
                    competitionSelector?.cannotOpen(itemType)
                }
            }
        })

        // Read attributes from the styled attributes
        context.obtainStyledAttributes(
                attributeSet,
                R.styleable.CompetitionSelectorItemView
        )
                .apply {
                    // Only attributes set in the XML are visited; getIndex gives the styleable
                    // index, where 0 sets light mode and 1 sets rounded corners, and each one
                    // repaints the row at once.
                    repeat(indexCount) { index ->
                        when (val attributeId = getIndex(index)) {
                            0 -> {
                                isLightMode = getBoolean(attributeId, false)
                                lightAndRadius()
                            }

                            1 -> {
                                isCornerRadius = getBoolean(attributeId, false)
                                lightAndRadius()
                            }
                        }
                    }
                }.recycle()
    }

    /**
     * Same as the two-argument constructor, but attributes are also resolved through the given
     * default style attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttributeSet: Int): super(context, attributeSet, defStyleAttributeSet) {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.competition_selector_item_view,
                        this,
                        false)
        this.addView(view)

        view.findViewById<Button>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isClickEnabled()) {
                    isClosed = !isClosed

                    if (isClosed) {
                        competitionSelector?.closed(itemType)
                    } else {
                        competitionSelector?.opened(itemType)
                    }

                    val newCheckedState = if (isClosed) intArrayOf(-android.R.attr.state_checked) else intArrayOf(android.R.attr.state_checked)
                    view.findViewById<ImageView>(R.id.arrowImageView).setImageState(newCheckedState, true)
                } else {
                    competitionSelector?.cannotOpen(itemType)
                }
            }
        })

        // The final 0 means no default style resource is used, so only the XML and the theme
        // attribute supply values.
        context.obtainStyledAttributes(
                attributeSet,
                R.styleable.CompetitionSelectorItemView,
                defStyleAttributeSet,
                0
        )
                .apply {
                    repeat(indexCount) { index ->
                        when (val attributeId = getIndex(index)) {
                            0 -> {
                                isLightMode = getBoolean(attributeId, false)
                                lightAndRadius()
                            }

                            1 -> {
                                isCornerRadius = getBoolean(attributeId, false)
                                lightAndRadius()
                            }
                        }
                    }
                }.recycle()
    }


    /**
     * Repaints from the current isLightMode, isCornerRadius and itemType; initialSetup sets the
     * title and icon but not the colors, so this brings every part in line with the current flags.
     */
    fun syncState() {
        lightAndRadius()
    }

    /**
     * Repaints the colors and the icon at once; an adapter that already exists keeps the
     * isLightMode value it was built with.
     */
    fun setLightMode(value: Boolean) {
        isLightMode = value
        lightAndRadius()
    }

    private var isCornerRadius = false
    private var isLightMode = false

    /**
     * darkColor colors the title and value text, and lightDarkColor tints the arrow and the
     * separator. For example, with isLightMode true these are colorPrimary and
     * blackTransparentBackground; otherwise they are almostGray and transAlmostGray.
     */
    private fun lightAndRadius() {
        val darkColor = ResourcesCompat.getColor(
                context.resources,
                if (isLightMode) R.color.colorPrimary else R.color.almostGray,
                null
        )
        val lightDarkColor = ResourcesCompat.getColor(
                context.resources,
                if (isLightMode) R.color.blackTransparentBackground else R.color.transAlmostGray,
                null
        )

        // Without rounded corners the background is left as the layout sets it; with them, the
        // light or normal rounded drawable replaces it on the inner container.
        if (isCornerRadius) {
            val itemViewBackground = ResourcesCompat
                    .getDrawable(
                            context.resources,
                            if (isLightMode) R.drawable.competition_selector_view_light_radius_background else R.drawable.competition_selector_view_radius_background,
                            null
                    )
            ViewCompat.setBackground(findViewById(R.id.competitionsSelectorItemView), itemViewBackground)
        }
        findViewById<ImageView>(R.id.arrowImageView).setColorFilter(lightDarkColor, PorterDuff.Mode.SRC_IN)
        findViewById<View>(R.id.separatorView).setBackgroundColor(lightDarkColor)
        findViewById<TextView>(R.id.valueTextView).setTextColor(darkColor)
        findViewById<TextView>(R.id.titleTextView).setTextColor(darkColor)


        // MODALITY and COMPETITION share one icon; this repeats the icon choice made in
        // initialSetup, so a later mode change also swaps the icon.
        when (itemType) {
            CompetitionSelectorItemType.SEASON -> {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_calendar_dark else R.drawable.ic_calendar
                )
            }
            CompetitionSelectorItemType.MODALITY -> {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_one_dark else R.drawable.ic_one
                )
            }
            CompetitionSelectorItemType.COMPETITION -> {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_one_dark else R.drawable.ic_one
                )
            }
            CompetitionSelectorItemType.PHASE -> {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_two_dark else R.drawable.ic_two
                )
            }
            CompetitionSelectorItemType.GROUP -> {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_three_dark else R.drawable.ic_three
                )
            }
        }

    }

    /**
     * Decides whether a tap may toggle. An open row can always be toggled; a closed row can only
     * when the list for its itemType is non-null and holds at least two entries. For example, two
     * phases allow opening, while one phase or none do not.
     */
    internal fun isClickEnabled(): Boolean {
        return when {
            // An open item can always be closed; a closed one only opens with more than one option
            !isClosed -> true
            itemType == CompetitionSelectorItemType.SEASON -> seasons != null && seasons!!.size > 1
            itemType == CompetitionSelectorItemType.MODALITY -> modalities != null && modalities!!.size > 1
            itemType == CompetitionSelectorItemType.COMPETITION -> competitions != null && competitions!!.size > 1
            itemType == CompetitionSelectorItemType.PHASE -> phases != null && phases!!.size > 1
            itemType == CompetitionSelectorItemType.GROUP -> groups != null && groups!!.size > 1
            else -> true
        }
    }

    /**
     * Sets the open state and the arrow without calling competitionSelector, unlike a button tap,
     * so no opened callback follows.
     */
    fun open() {
        isClosed = false
        val newCheckedState = intArrayOf(android.R.attr.state_checked)
        findViewById<ImageView>(R.id.arrowImageView).setImageState(newCheckedState, true)
    }

    /**
     * Collapses the row and resets the arrow without calling competitionSelector, so no closed
     * callback follows.
     */
    fun close() {
        isClosed = true
        val newCheckedState = intArrayOf(-android.R.attr.state_checked)
        findViewById<ImageView>(R.id.arrowImageView).setImageState(newCheckedState, true)
    }

    /**
     * Passed to the adapter as itemSelected; it maps the tapped position back to a season and
     * ignores positions at or past the end of the current list.
     */
    private val seasonSelected: (Int) -> Unit = { index ->
        seasons?.let {
            if (it.size > index) {
                selectSeason(it[index])
            }
        }
    }

    /**
     * Like seasonSelected, each of these lambdas reads its list field at tap time, so the list set
     * by the latest goOnWith call is the one indexed.
     */
    private val modalitySelected: (Int) -> Unit = { index ->
        modalities?.let {
            if (it.size > index) {
                selectModality(it[index])
            }
        }
    }

    private val competitionSelected: (Int) -> Unit = { index ->
        competitions?.let {
            if (it.size > index) {
                selectCompetition(it[index])
            }
        }
    }

    private val phaseSelected: (Int) -> Unit = { index ->
        phases?.let {
            if (it.size > index) {
                selectPhase(it[index])
            }
        }
    }

    private val groupSelected: (Int) -> Unit = { index ->
        groups?.let {
            if (it.size > index) {
                selectGroup(it[index])
            }
        }
    }

    /**
     * Must run before the goOnWith methods. It stores the listener, type and lists, and sets the
     * title and icon for the type. Only seasons are then selected or shown in the list; the other
     * lists are stored only for isClickEnabled and the selection lambdas.
     */
    fun initialSetup(
            selector: CompetitionSelectorItemInterface,
            itemType: CompetitionSelectorItemType,
            seasons: List<Season>? = null,
            modalities: List<Modality>? = null,
            competitions: List<Competition>? = null,
            phases: List<Phase>? = null,
            groups: List<Group>? = null
    ) {
        competitionSelector = selector
        this.itemType = itemType
        this.seasons = seasons
        this.modalities = modalities
        this.competitions = competitions
        this.phases = phases
        this.groups = groups

        when (itemType) {
            CompetitionSelectorItemType.SEASON -> {
                val titleTextView = findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = context.getString(R.string.competition_selector_seasons_title)
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_calendar_dark else R.drawable.ic_calendar
                )
            }
            CompetitionSelectorItemType.MODALITY -> {
                val titleTextView = findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = context.getString(R.string.competition_selector_modalities_title)
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_one_dark else R.drawable.ic_one
                )
            }
            CompetitionSelectorItemType.COMPETITION -> {
                val titleTextView = findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = context.getString(R.string.competition_selector_competitions_title)
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_one_dark else R.drawable.ic_one
                )
            }
            CompetitionSelectorItemType.PHASE -> {
                val titleTextView = findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = context.getString(R.string.competition_selector_phases_title)
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_two_dark else R.drawable.ic_two
                )
            }
            CompetitionSelectorItemType.GROUP -> {
                val titleTextView = findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = context.getString(R.string.competition_selector_groups_title)
                findViewById<ImageView>(R.id.iconImageView).setImageResource(
                        if (isLightMode) R.drawable.ic_three_dark else R.drawable.ic_three
                )
            }
        }

        // A single season is picked at once and reported through seasonSelected, with no list
        // built. Any other count, including zero, goes into the list; for example, three seasons
        // give three rows and leave the value unchanged until a tap.
        seasons?.let { seasonList ->
            if (seasonList.size == 1) {
                selectSeason(seasonList[0])
            } else {
                // The adapter is created once with the season lambda; when it already exists, only
                // its seasons list is replaced before the refresh.
                if (adapter == null) {
                    findViewById<RecyclerView>(R.id.recyclerView).let {
                        it.layoutManager = LinearLayoutManager(context)
                        adapter = CompetitionSelectorItemAdapter(
                                context,
                                isLightMode,
                                seasons = seasonList,
                                itemSelected = seasonSelected
                        )
                        it.adapter = adapter
                    }
                } else {
                    adapter?.seasons = seasonList
                    adapter?.notifyDataSetChanged()
                }
            }
        }


    }

    /**
     * Replaces the modalities and follows the same rule as seasons in initialSetup: one modality
     * is selected immediately, and any other count goes into the list.
     */
    fun goOnWithModalities(modalities: List<Modality>) {
        this.modalities = modalities

        if (modalities.size == 1) {
            selectModality(modalities[0])
        } else {
            if (adapter == null) {
                findViewById<RecyclerView>(R.id.recyclerView).let {
                    it.layoutManager = LinearLayoutManager(context)
                    adapter = CompetitionSelectorItemAdapter(
                            context,
                            isLightMode,
                            modalities = modalities,
                            itemSelected = modalitySelected
                    )
                    it.adapter = adapter
                }
            } else {
                adapter?.modalities = modalities
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same one-or-list rule for competitions; with an existing adapter only its competitions list
     * is replaced, and the itemSelected callback stays the one it was built with.
     */
    fun goOnWithCompetitions(competitions: List<Competition>) {
        this.competitions = competitions

        if (competitions.size == 1) {
            selectCompetition(competitions[0])
        } else {
            if (adapter == null) {
                findViewById<RecyclerView>(R.id.recyclerView).let {
                    it.layoutManager = LinearLayoutManager(context)
                    adapter = CompetitionSelectorItemAdapter(
                            context,
                            isLightMode,
                            competitions = competitions,
                            itemSelected = competitionSelected
                    )
                    it.adapter = adapter
                }
            } else {
                adapter?.competitions = competitions
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same one-or-list rule for phases, with the same reuse of an existing adapter.
     */
    fun goOnWithPhases(phases: List<Phase>) {
        this.phases = phases

        if (phases.size == 1) {
            selectPhase(phases[0])
        } else {
            if (adapter == null) {
                findViewById<RecyclerView>(R.id.recyclerView).let {
                    it.layoutManager = LinearLayoutManager(context)
                    adapter = CompetitionSelectorItemAdapter(
                            context,
                            isLightMode,
                            phases = phases,
                            itemSelected = phaseSelected
                    )
                    it.adapter = adapter
                }
            } else {
                adapter?.phases = phases
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same one-or-list rule for groups, with the same reuse of an existing adapter.
     */
    fun goOnWithGroups(groups: List<Group>) {
        this.groups = groups

        if (groups.size == 1) {
            selectGroup(groups[0])
        } else {
            if (adapter == null) {
                findViewById<RecyclerView>(R.id.recyclerView).let {
                    it.layoutManager = LinearLayoutManager(context)
                    adapter = CompetitionSelectorItemAdapter(
                            context,
                            isLightMode,

                            groups = groups,
                            itemSelected = groupSelected
                    )
                    it.adapter = adapter
                }
            } else {
                adapter?.groups = groups
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * While loading, the arrow is hidden and the button is disabled, so no toggle or callback can
     * happen; turning loading off stops the animation, restores the arrow and enables the button
     * again.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            findViewById<LottieAnimationView>(R.id.itemLoadingLottieView).apply {
                visibility = View.VISIBLE
                // Lottie plays the animation at 1.6 times its normal speed.
                speed = 1.6f
                playAnimation()
            }
            findViewById<ImageView>(R.id.arrowImageView).visibility = View.INVISIBLE
            findViewById<Button>(R.id.button).apply {
                isEnabled = false
            }
        } else {
            findViewById<ImageView>(R.id.arrowImageView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.itemLoadingLottieView).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.itemLoadingLottieView).visibility = View.INVISIBLE
            findViewById<Button>(R.id.button).apply {
                isEnabled = true
            }
            findViewById<ImageView>(R.id.arrowImageView).requestLayout()
        }
    }

    /**
     * Reads the value text shown before the change, shows the new name and shrinks the title, then
     * reports both names; the callback runs only after the view has been updated.
     */
    internal fun selectSeason(season: Season) {
        val lastSelection = findViewById<TextView>(R.id.valueTextView).text.toString()
        findViewById<TextView>(R.id.valueTextView).text = season.name
        animateLayoutChange()
        competitionSelector?.seasonSelected(season, lastSelection)
    }

    /**
     * Uses name() where seasons use the name property; the steps are otherwise the same as in
     * selectSeason.
     */
    internal fun selectModality(modality: Modality) {
        val lastSelection = findViewById<TextView>(R.id.valueTextView).text.toString()
        findViewById<TextView>(R.id.valueTextView).text = modality.name()
        animateLayoutChange()
        competitionSelector?.modalitySelected(modality, lastSelection)
    }

    internal fun selectCompetition(competition: Competition) {
        val lastSelection = findViewById<TextView>(R.id.valueTextView).text.toString()
        findViewById<TextView>(R.id.valueTextView).text = competition.name()
        animateLayoutChange()
        competitionSelector?.competitionSelected(competition, lastSelection)
    }

    internal fun selectPhase(phase: Phase) {
        val lastSelection = findViewById<TextView>(R.id.valueTextView).text.toString()
        findViewById<TextView>(R.id.valueTextView).text = phase.name()
        animateLayoutChange()
        competitionSelector?.phaseSelected(phase, lastSelection)
    }

    internal fun selectGroup(group: Group) {
        val lastSelection = findViewById<TextView>(R.id.valueTextView).text.toString()
        findViewById<TextView>(R.id.valueTextView).text = group.name()
        animateLayoutChange()
        competitionSelector?.groupSelected(group, lastSelection)
    }

    /**
     * Reveals the value line and switches the title to the small style; clearIfNeeded reverses
     * both.
     */
    private fun animateLayoutChange() {
        changeTypeface(true)
        findViewById<TextView>(R.id.valueTextView).visibility = View.VISIBLE
    }

    /**
     * small picks whiteSmallTitleFont, and otherwise whiteTitleFont is used, with the same style
     * in light and normal mode. API 23 and later use the one-argument setTextAppearance; older
     * versions use the overload that takes a Context.
     */
    private fun changeTypeface(small: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<TextView>(R.id.titleTextView)
                    .setTextAppearance(
                            if (small)
                                when {
                                    isLightMode -> R.style.whiteSmallTitleFont
                                    else -> R.style.whiteSmallTitleFont
                                }
                            else
                                when {
                                    isLightMode -> R.style.whiteTitleFont
                                    else -> R.style.whiteTitleFont
                                }
                    )
        } else {
            findViewById<TextView>(R.id.titleTextView)
                    .setTextAppearance(
                            context,
                            if (small)
                                when {
                                    isLightMode -> R.style.whiteSmallTitleFont
                                    else -> R.style.whiteSmallTitleFont
                                }
                            else
                                when {
                                    isLightMode -> R.style.whiteTitleFont
                                    else -> R.style.whiteTitleFont
                                }
                    )
        }

        // setTextAppearance also applies the style's text color, so the title color for the
        // current mode is set again afterwards.
        findViewById<TextView>(R.id.titleTextView).setTextColor(
                ResourcesCompat.getColor(
                        context.resources,
                        if (isLightMode) R.color.colorPrimary else R.color.almostGray,
                        null
                )
        )
    }

    /**
     * Acts only when a value is shown: it restores the large title and hides the value line but
     * keeps its text, so the next select call still passes that text as lastSelection.
     */
    fun clearIfNeeded() {
        findViewById<TextView>(R.id.valueTextView).let {
            if (it.text.isNotEmpty()) {
                changeTypeface(false)
                it.visibility = View.GONE
            }
        }
    }

}//CompetitionSelectorItemView
