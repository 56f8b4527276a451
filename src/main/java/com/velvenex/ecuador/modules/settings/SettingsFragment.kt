/*
 * Settings screen that shows and edits the notification, theme, home-mode and cache options, and
 * lets the user reorder the buttons bar by dragging. Each time the view is created or the fragment
 * resumes, setUpViews reads system and preference state into the switches and labels;
 * setUpListeners then attaches the handlers that write changes back. The fragment talks to its
 * host only through local broadcasts sent with the attached listener as the Context, so that field
 * must be set, between onAttach and onDetach, for any broadcast to go out. The buttons-bar panel
 * is opened by a constraint animation in buttonsbar and closed by onBackPressed, with
 * showingBarButtons tracking which state is on screen.
 */
package com.velvenex.ecuador.modules.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.NinePatchDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarAdapter
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarHelper
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DoAsync
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainBaseActivity


/**
 * Implements IOnBackPressed so the host can pass back presses to onBackPressed and learn whether
 * the fragment consumed them.
 */
class SettingsFragment : BaseFragment(), MainBaseActivity.IOnBackPressed {
    /**
     * The host activity, stored in onAttach and cleared in onDetach; it is cast to Context for
     * every broadcast, preference read and resource lookup. Blocks guarded with "as?" skip their
     * work when it is null, while the plain "as Context" casts throw instead.
     */
    @JvmField
    internal var listener: SettingsFragmentInteractionListener? = null

    /**
     * Fails at attach time if the host does not implement SettingsFragmentInteractionListener, so
     * later casts of listener only have to deal with null, not with a wrong type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SettingsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Broadcasts FragmentType.Settings under the "type" extra so receivers of
     * broadcastFragmentIndexChange know this screen is current; it throws if called while
     * detached.
     */
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.Settings)
        LocalBroadcastManager.getInstance((listener as Context)).sendBroadcast(intent)
    }

    /**
     * Picks one palette from ThemeHelper.isDark. Dark: icons and descriptions almostGray, titles
     * white, separators colorPrimary, dark previews. Light: almostBlack, black, colorPrimaryAlt
     * and the "_light" previews. Nothing happens while detached.
     */
    override fun themeManagement() {
        (listener as? Context)?.let {
            val color = ContextCompat.getColor(it, R.color.almostGray)
            val darkGray = ContextCompat.getColor(it, R.color.almostBlack)
            val dark = ContextCompat.getColor(it, R.color.colorPrimary)
            val light = ContextCompat.getColor(it, R.color.colorPrimaryAlt)
            if (ThemeHelper.isDark(it)) {
                DrawableCompat.setTint(settingsImageView.drawable, color)
                notificationsTitleTextView.setTextColor(Color.WHITE)
                notificationsDescriptionTextView.setTextColor(color)
                separatorView.setBackgroundColor(dark)

                DrawableCompat.setTint(themeImageView.drawable, color)
                themeTitleTextView.setTextColor(Color.WHITE)
                themeDescriptionTextView.setTextColor(color)
                separatorView2.setBackgroundColor(dark)

                DrawableCompat.setTint(homeModeImageView.drawable, color)
                homeTitleTextView.setTextColor(Color.WHITE)
                homeDescriptionTextView.setTextColor(color)
                separatorView3.setBackgroundColor(dark)

                manageButtonsBarTextView.setTextColor(color)

                DrawableCompat.setTint(goImageView.drawable, color)

                DrawableCompat.setTint(cachesImageView.drawable, color)
                cachesTitleTextView.setTextColor(Color.WHITE)
                cachesDescriptionTextView.setTextColor(color)

                DrawableCompat.setTint(infoImageView.drawable, color)
                helpDescriptionTextView.setTextColor(color)

                classicHomeImageView.setImageResource(R.drawable.classic_home_mode)
                alternateHomeImageView.setImageResource(R.drawable.alternate_home_mode)
            } else {
                DrawableCompat.setTint(settingsImageView.drawable, darkGray)
                notificationsTitleTextView.setTextColor(Color.BLACK)
                notificationsDescriptionTextView.setTextColor(darkGray)
                separatorView.setBackgroundColor(light)

                DrawableCompat.setTint(themeImageView.drawable, darkGray)
                themeTitleTextView.setTextColor(Color.BLACK)
                themeDescriptionTextView.setTextColor(darkGray)
                separatorView2.setBackgroundColor(light)

                DrawableCompat.setTint(homeModeImageView.drawable, darkGray)
                homeTitleTextView.setTextColor(Color.BLACK)
                homeDescriptionTextView.setTextColor(darkGray)
                separatorView3.setBackgroundColor(light)

                manageButtonsBarTextView.setTextColor(darkGray)

                DrawableCompat.setTint(goImageView.drawable, darkGray)

                DrawableCompat.setTint(cachesImageView.drawable, darkGray)
                cachesTitleTextView.setTextColor(Color.BLACK)
                cachesDescriptionTextView.setTextColor(darkGray)

                DrawableCompat.setTint(infoImageView.drawable, darkGray)
                helpDescriptionTextView.setTextColor(darkGray)

                classicHomeImageView.setImageResource(R.drawable.classic_home_mode_light)
                alternateHomeImageView.setImageResource(R.drawable.alternate_home_mode_light)
            }
        }
    }

    /**
     * Always asks the host to hide its help control on this screen, whatever the arguments say.
     */
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance((listener as Context)).sendBroadcast(intent)
    }

    /**
     * Sends the showBack value from the arguments, so a fragment made with newInstance() and no
     * arguments reports false.
     */
    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", showBack)
        LocalBroadcastManager.getInstance((listener as Context)).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Set in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: SettingsViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        // The fragment itself is the lifecycle owner, so the observer keeps receiving updates
        // until the fragment is destroyed, not only until its view is.
        viewModel.registerLiveData.observe(this, pushRegistrationObserver)
    }

    /**
     * Created in setUpRecyclerView and released in onDestroyView, so a new manager is built for
     * each view instance.
     */
    private var dragDropManager: RecyclerViewDragDropManager? = null
    internal var processTheme: Boolean = true
    private val pushRegistrationObserver: Observer<Resource<Boolean>> = PushRegistrationObserver<Any>(this)
    /**
     * Defaults to false and is overwritten in onCreate from the "showBack" argument written by
     * newInstance.
     */
    private var showBack = false
    /**
     * True only while the buttons-bar layout is applied; onBackPressed reads it to decide whether
     * a back press should collapse the panel.
     */
    private var showingBarButtons = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            showBack = it.getBoolean("showBack")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * setUpViews sets the switch states before setUpListeners attaches the change listeners, so
     * those first values do not reach the listeners as if the user had toggled them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
        setUpRecyclerView()
    }

    /**
     * Releases the drag manager before the view goes away, so it does not keep references to the
     * destroyed RecyclerView.
     */
    override fun onDestroyView() {
        dragDropManager?.release()
        dragDropManager = null
        super.onDestroyView()
    }

    /**
     * Reruns setUpViews because the notification state comes partly from the system and can change
     * while the user is outside the app. Since listeners are attached by then, a changed value
     * here does reach the switch listeners.
     */
    override fun onResume() {
        super.onResume()
        setUpViews()
    }

    /**
     * Push counts as on only when system notifications are enabled and the preferences contain
     * "PUSH_ID"; with notifications enabled but no "PUSH_ID" the switch shows off, with the off
     * description. The theme switch is checked for light: isDark true gives an unchecked switch
     * and theme_description_off.
     */
    private fun setUpViews() {
        (listener as? Context)?.let {
            val push = NotificationManagerCompat.from(it).areNotificationsEnabled() && it.prefs.contains(
                "PUSH_ID"
            )
            notificationSwitch.isChecked = push
            notificationsDescriptionTextView.text =
                getString(if (push) R.string.notifications_description_on else R.string.notifications_description_off)

            val isDark = ThemeHelper.isDark(it)
            themeSwitch.isChecked = !isDark
            themeDescriptionTextView.text =
                getString(if (isDark) R.string.theme_description_off else R.string.theme_description_on)

            // When the preference was never written, the classic home mode is shown as active, as
            // HomeFragment shows it.
            val classicHomeModeOn = it.prefs.getBoolean("classicHomeMode", true)
            if (classicHomeModeOn) {
                classicHomeIsOnImageView.visibility = View.VISIBLE
                alternateHomeIsOnImageView.visibility = View.GONE
            } else {
                classicHomeIsOnImageView.visibility = View.GONE
                alternateHomeIsOnImageView.visibility = View.VISIBLE
            }
            homeDescriptionTextView.text = getString(
                if (classicHomeModeOn) R.string.home_mode_classic else R.string.home_mode_alternate
            )

            ViewCompat.setNestedScrollingEnabled(settingsNestedScrollView, false)
        }
    }

    /**
     * Each helper attaches an independent handler, so the order of these calls does not matter.
     */
    private fun setUpListeners() {
        notifications()
        theme()
        caches()
        modes()
        buttonsbar()
    }

    /**
     * On tap, tells the host to show its back control, then animates the container into the
     * constraints from fragment_settings_buttons_bar over 350 ms with a mild overshoot (tension
     * 0.8). Setting showingBarButtons is what later lets onBackPressed undo this.
     */
    private fun buttonsbar() {
        manageButtonsBarContainerView.setOnClickListener {
            (listener as? Context)?.let {
                val intent = Intent("changeBackVisibility")
                intent.putExtra("show", true)
                LocalBroadcastManager.getInstance((listener as Context)).sendBroadcast(intent)

                val constraints2 = ConstraintSet()
                constraints2.clone(settingsContainerView)

                val constraints = ConstraintSet()
                constraints.clone(it, R.layout.fragment_settings_buttons_bar)

                val transition = ChangeBounds()
                transition.duration = 350
                transition.interpolator = OvershootInterpolator(0.8f)

                // beginDelayedTransition records the current bounds first; applying the
                // constraints after it makes ChangeBounds animate to the new positions, while the
                // reverse order would make the layout jump.
                TransitionManager.beginDelayedTransition(settingsContainerView, transition)
                constraints.applyTo(settingsContainerView)

                showingBarButtons = true
            }
        }
    }

    /**
     * Each preview writes the "classicHomeMode" preference with apply, which returns at once and
     * persists the value in the background. It also swaps the check marks and description so the
     * screen matches without rereading preferences.
     */
    private fun modes() {
        classicHomeImageView.setOnClickListener {
            (listener as? Context)?.let {
                Toast.makeText(it, R.string.classic_home_mode_on, Toast.LENGTH_LONG).show()
                classicHomeIsOnImageView.visibility = View.VISIBLE
                alternateHomeIsOnImageView.visibility = View.GONE
                val prefsEditor = it.prefs.edit()
                prefsEditor.putBoolean("classicHomeMode", true)
                prefsEditor.apply()
                homeDescriptionTextView.text = getString(R.string.home_mode_classic)
            }
        }
        // Mirrors the classic handler with false; its toast text comes from classic_home_mode_off.
        alternateHomeImageView.setOnClickListener {
            (listener as? Context)?.let {
                Toast.makeText(it, R.string.classic_home_mode_off, Toast.LENGTH_LONG).show()
                classicHomeIsOnImageView.visibility = View.GONE
                alternateHomeIsOnImageView.visibility = View.VISIBLE
                val prefsEditor = it.prefs.edit()
                prefsEditor.putBoolean("classicHomeMode", false)
                prefsEditor.apply()
                homeDescriptionTextView.text = getString(R.string.home_mode_alternate)
            }
        }
    }

    private fun caches() {
        cachesSwitch.setOnCheckedChangeListener(CachesCheckedChangeListener(this))
    }

    /**
     * Glide's clearMemory runs on the calling thread, which Glide requires to be the main thread.
     * ClearMemoryFunction is then handed to DoAsync to run through execute.
     */
    internal fun clearMemory() {
        Glide.get(Application.instance).clearMemory()
        DoAsync(ClearMemoryFunction).execute()
    }

    private fun notifications() {
        notificationSwitch.setOnCheckedChangeListener(NotificationsCheckedChangeListener(this))
    }

    private fun theme() {
        themeSwitch.setOnCheckedChangeListener(ThemeSwitchListener(this))
    }

    /**
     * Acts only when the host reports its back control is visible and the buttons bar is open. It
     * then restores the back control to showBack, animates to fragment_settings_no_buttons_bar,
     * clears the flag and returns false. In every other case it returns true and changes nothing.
     */
    override fun onBackPressed(showingBack: Boolean): Boolean {
        if (showingBack && showingBarButtons) {
            val intent = Intent("changeBackVisibility")
            intent.putExtra("show", showBack)
            LocalBroadcastManager.getInstance((listener as Context)).sendBroadcast(intent)

            val constraints2 = ConstraintSet()
            constraints2.clone(settingsContainerView)

            val constraints = ConstraintSet()
            // Uses the fragment's context rather than listener, so it also throws if the host
            // passed a back press while detached.
            constraints.clone(context, R.layout.fragment_settings_no_buttons_bar)

            val transition = ChangeBounds()
            transition.duration = 350
            transition.interpolator = OvershootInterpolator(0.8f)

            TransitionManager.beginDelayedTransition(settingsContainerView, transition)
            constraints.applyTo(settingsContainerView)

            showingBarButtons = false

            return false
        } else return true
    }

    /**
     * Builds the reorderable buttons-bar list. Dragging starts only on long press, the dragged row
     * gets the z3 shadow and every row the z1 shadow decoration. Missing "buttonsBarVector" or
     * "buttonsBarOrder" preferences reach ButtonsBarHelper.typesList as empty strings.
     */
    private fun setUpRecyclerView() {
        (listener as? Context)?.let {
            val layoutManager = LinearLayoutManager(it)

            dragDropManager = RecyclerViewDragDropManager()

            val myShadowDrawable =
                ContextCompat.getDrawable(it, R.drawable.material_shadow_z3) as NinePatchDrawable
            dragDropManager?.setDraggingItemShadowDrawable(myShadowDrawable)
            dragDropManager?.setInitiateOnLongPress(true)
            dragDropManager?.setInitiateOnMove(false)

            val list = ButtonsBarHelper.typesList(
                it.prefs.getString("buttonsBarVector", ""),
                it.prefs.getString("buttonsBarOrder", "")
            )
            val adapter =
                ButtonsBarAdapter(it, list, ButtonsOrderSaver(it), BetweenFourAndSixToast(it))

            // The RecyclerView is given the wrapped adapter, not the raw one, because the drag
            // manager intercepts moves through that wrapper.
            val wrappedAdapter = dragDropManager?.createWrappedAdapter(adapter)
            val animator = DraggableItemAnimator()

            settingsButtonsBarRecyclerView.layoutManager = layoutManager
            settingsButtonsBarRecyclerView.adapter = wrappedAdapter
            settingsButtonsBarRecyclerView.itemAnimator = animator
            val myShadowDrawable1 =
                ContextCompat.getDrawable(it, R.drawable.material_shadow_z1) as NinePatchDrawable

            settingsButtonsBarRecyclerView.addItemDecoration(ItemShadowDecorator(myShadowDrawable1))
            // Attached last, after the layout manager, wrapped adapter, animator and decoration
            // are in place on the RecyclerView.
            dragDropManager?.attachRecyclerView(settingsButtonsBarRecyclerView)
        }
    }

    // The layout's views, looked up by id.
    private val settingsImageView: ImageView get() = requireView().findViewById(R.id.settingsImageView)
    /**
     * Every getter here calls findViewById on each read rather than caching, and requireView
     * throws IllegalStateException outside the window between onCreateView and onDestroyView.
     */
    private val notificationsTitleTextView: TextView get() = requireView().findViewById(R.id.notificationsTitleTextView)
    private val notificationsDescriptionTextView: TextView get() = requireView().findViewById(R.id.notificationsDescriptionTextView)
    private val separatorView: View get() = requireView().findViewById(R.id.separatorView)
    private val themeImageView: ImageView get() = requireView().findViewById(R.id.themeImageView)
    private val themeTitleTextView: TextView get() = requireView().findViewById(R.id.themeTitleTextView)
    private val themeDescriptionTextView: TextView get() = requireView().findViewById(R.id.themeDescriptionTextView)
    private val separatorView2: View get() = requireView().findViewById(R.id.separatorView2)
    private val homeModeImageView: ImageView get() = requireView().findViewById(R.id.homeModeImageView)
    private val homeTitleTextView: TextView get() = requireView().findViewById(R.id.homeTitleTextView)
    private val homeDescriptionTextView: TextView get() = requireView().findViewById(R.id.homeDescriptionTextView)
    private val separatorView3: View get() = requireView().findViewById(R.id.separatorView3)
    private val manageButtonsBarTextView: TextView get() = requireView().findViewById(R.id.manageButtonsBarTextView)
    private val goImageView: ImageView get() = requireView().findViewById(R.id.goImageView)
    private val cachesImageView: ImageView get() = requireView().findViewById(R.id.cachesImageView)
    private val cachesTitleTextView: TextView get() = requireView().findViewById(R.id.cachesTitleTextView)
    private val cachesDescriptionTextView: TextView get() = requireView().findViewById(R.id.cachesDescriptionTextView)
    private val infoImageView: ImageView get() = requireView().findViewById(R.id.infoImageView)
    private val helpDescriptionTextView: TextView get() = requireView().findViewById(R.id.helpDescriptionTextView)
    private val classicHomeImageView: ImageView get() = requireView().findViewById(R.id.classicHomeImageView)
    private val alternateHomeImageView: ImageView get() = requireView().findViewById(R.id.alternateHomeImageView)
    private val classicHomeIsOnImageView: ImageView get() = requireView().findViewById(R.id.classicHomeIsOnImageView)
    private val alternateHomeIsOnImageView: ImageView get() = requireView().findViewById(R.id.alternateHomeIsOnImageView)
    private val notificationSwitch: SwitchCompat get() = requireView().findViewById(R.id.notificationSwitch)
    private val themeSwitch: SwitchCompat get() = requireView().findViewById(R.id.themeSwitch)
    private val cachesSwitch: SwitchCompat get() = requireView().findViewById(R.id.cachesSwitch)
    private val settingsNestedScrollView: NestedScrollView get() = requireView().findViewById(R.id.settingsNestedScrollView)
    private val manageButtonsBarContainerView: View get() = requireView().findViewById(R.id.manageButtonsBarContainerView)
    /**
     * The ConstraintLayout whose constraint set buttonsbar and onBackPressed swap to open and
     * close the buttons-bar panel.
     */
    private val settingsContainerView: ConstraintLayout get() = requireView().findViewById(R.id.settingsContainerView)
    private val settingsButtonsBarRecyclerView: RecyclerView get() = requireView().findViewById(R.id.settingsButtonsBarRecyclerView)

    /**
     * Has no members; the host must still implement it, or onAttach throws.
     */
    interface SettingsFragmentInteractionListener

    companion object {
        @JvmStatic
        fun newInstance(showBack: Boolean = false) = SettingsFragment().apply {
            arguments = Bundle().apply {
                putBoolean("showBack", showBack)
            }
        }
    }
}
