/*
 * Shows one team's details in a fragment: its competitions, desired date, stadium name and image,
 * phone number and kit colours. The host activity must implement
 * TeamInfoFragmentInteractionListener. The team arrives as a Parcelable in the arguments that
 * newInstance builds, and onCreate reads it. Each onResume then applies the dark or light colours,
 * sends a local broadcast with "show" set to false, and fills the views from the team. Taps on the
 * stadium strip and the phone card go to the host through the listener, which is held only between
 * onAttach and onDetach.
 */
package com.velvenex.ecuador.modules.team

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.Fade
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository
import java.util.Locale

/**
 * Reads its state from the arguments bundle and its host, and does all view work in onResume, so
 * the views are refreshed whenever the fragment comes back to the foreground.
 */
class TeamInfoFragment : Fragment() {
    /**
     * Set once in onCreate from the arguments, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var team: Team
    /**
     * Filled in onCreate from the shared RestRepository instance.
     */
    private var currentSeasonId: String? = null
    /**
     * The host activity, cast in onAttach and cleared in onDetach. The click lambdas call it with
     * ?. so that taps after detach do nothing.
     */
    private var listener: TeamInfoFragmentInteractionListener? = null

    /**
     * Fails fast when attached to a host that does not implement the listener, so every later
     * callback can count on one being there while attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The safe cast yields null for a context of the wrong type, and the elvis operator turns
        // that into a RuntimeException naming the context.
        listener = context as? TeamInfoFragmentInteractionListener ?: throw RuntimeException("$context must implement TeamInfoFragmentInteractionListener")
    }

    /**
     * Requires a Parcelable team under TEAM_KEY, as put there by newInstance. A missing bundle and
     * a missing team both throw the same IllegalArgumentException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argument = this.arguments
        // The inner throw handles a bundle without the key, and the outer one handles arguments
        // being null.
        argument?.let {
            team = it.getParcelable(TEAM_KEY) ?: throw IllegalArgumentException("TeamInfoFragment necesita un team válido")
        } ?: throw IllegalArgumentException("TeamInfoFragment necesita un team válido")
        // Prefers the active season id, falls back to the current season's identifier, and uses an
        // empty string when neither exists.
        currentSeasonId = RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""
    }

    /**
     * Only inflates the layout. Theming and data binding wait for onResume, when requireView() is
     * known to return this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_team_info, container, false)
    }

    /**
     * Runs the three steps on every resume. themeManagement and setValues look up views with
     * requireView(), which is valid here because onCreateView has already run.
     */
    override fun onResume() {
        super.onResume()
        // Applies the colours first, so a theme change made while the fragment was paused shows up
        // on return.
        themeManagement()
        changeHelpVisibility()
        setValues()
    }

    /**
     * Applies the dark or light palette to each info card, using the listener as the Context. If
     * the listener is null or not a Context, the let block is skipped and nothing is recoloured.
     * Each branch sets the same views, so whichever branch runs fully overwrites the other's
     * colours.
     */
    fun themeManagement() {
        (listener as? Context)?.let { context ->
            val isDark = ThemeHelper.isDark(context)
            // Both colours are resolved once here and shared by the two branches, which swap their
            // roles: in dark mode gray is for secondary text and black for the white stadium
            // strip, and in light mode the reverse.
            val grayColor = ContextCompat.getColor(context, R.color.almostGray)
            val blackColor = ContextCompat.getColor(context, R.color.almostBlack)
            if (isDark) {
                requireView().findViewById<ConstraintLayout>(R.id.currentCompetitionsContainerView).setBackgroundResource(R.drawable.match_background)
                requireView().findViewById<TextView>(R.id.currentCompetitionsAuxTextView).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.currentCompetitionsTextView).setTextColor(grayColor)

                requireView().findViewById<ConstraintLayout>(R.id.desiredMatchsContainerView).setBackgroundResource(R.drawable.match_background)
                requireView().findViewById<TextView>(R.id.desiredMatchsAuxTextView).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.desiredMatchsTextView).setTextColor(grayColor)

                // The stadium card has a top part and a bottom strip with separate backgrounds.
                // Dark mode gives the strip a white background, so its icon and text are tinted
                // black to stay readable.
                requireView().findViewById<ConstraintLayout>(R.id.stadiumTopContainerView).setBackgroundResource(R.drawable.match_background_unfolded)
                requireView().findViewById<TextView>(R.id.stadiumAuxTextView).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.stadiumTextView).setTextColor(grayColor)

                requireView().findViewById<ConstraintLayout>(R.id.stadiumBottomContainerView).setBackgroundResource(R.drawable.match_unfolded_white)
                val stadiumIconImageView = requireView().findViewById<ImageView>(R.id.stadiumIconImageView)
                // setTint changes the ImageView's current drawable in place rather than setting a
                // new image.
                DrawableCompat.setTint(stadiumIconImageView.drawable, blackColor)
                requireView().findViewById<TextView>(R.id.stadiumInfoAuxTextView).setTextColor(blackColor)

                requireView().findViewById<ConstraintLayout>(R.id.phoneContainerView).setBackgroundResource(R.drawable.match_background)
                requireView().findViewById<TextView>(R.id.phoneAuxTextView).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.phoneTextView).setTextColor(grayColor)

                // shirt3, pants2 and socks2 follow the theme here, while setValues tints shirt1,
                // shirt2, pants1 and socks1 with the team's colours. The two methods therefore
                // never tint the same view.
                requireView().findViewById<ConstraintLayout>(R.id.equipationContainerView).setBackgroundResource(R.drawable.match_background)
                val shirt3ImageView = requireView().findViewById<ImageView>(R.id.shirt3ImageView)
                DrawableCompat.setTint(shirt3ImageView.drawable, grayColor)
                val pants2ImageView = requireView().findViewById<ImageView>(R.id.pants2ImageView)
                DrawableCompat.setTint(pants2ImageView.drawable, grayColor)
                val socks2ImageView = requireView().findViewById<ImageView>(R.id.socks2ImageView)
                DrawableCompat.setTint(socks2ImageView.drawable, grayColor)
                requireView().findViewById<TextView>(R.id.equipationAuxTextView).setTextColor(grayColor)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.currentCompetitionsContainerView).setBackgroundResource(R.drawable.match_background_light)
                requireView().findViewById<TextView>(R.id.currentCompetitionsAuxTextView).setTextColor(Color.BLACK)
                requireView().findViewById<TextView>(R.id.currentCompetitionsTextView).setTextColor(blackColor)

                requireView().findViewById<ConstraintLayout>(R.id.desiredMatchsContainerView).setBackgroundResource(R.drawable.match_background_light)
                requireView().findViewById<TextView>(R.id.desiredMatchsAuxTextView).setTextColor(Color.BLACK)
                requireView().findViewById<TextView>(R.id.desiredMatchsTextView).setTextColor(blackColor)

                requireView().findViewById<ConstraintLayout>(R.id.stadiumTopContainerView).setBackgroundResource(R.drawable.match_background_unfolded_light)
                requireView().findViewById<TextView>(R.id.stadiumAuxTextView).setTextColor(Color.BLACK)
                requireView().findViewById<TextView>(R.id.stadiumTextView).setTextColor(blackColor)

                // The light branch inverts the strip: a black background with a gray icon and gray
                // text.
                requireView().findViewById<ConstraintLayout>(R.id.stadiumBottomContainerView).setBackgroundResource(R.drawable.match_unfolded_black)
                val stadiumIconImageView = requireView().findViewById<ImageView>(R.id.stadiumIconImageView)
                DrawableCompat.setTint(stadiumIconImageView.drawable, grayColor)
                requireView().findViewById<TextView>(R.id.stadiumInfoAuxTextView).setTextColor(grayColor)

                requireView().findViewById<ConstraintLayout>(R.id.phoneContainerView).setBackgroundResource(R.drawable.match_background_light)
                requireView().findViewById<TextView>(R.id.phoneAuxTextView).setTextColor(Color.BLACK)
                requireView().findViewById<TextView>(R.id.phoneTextView).setTextColor(blackColor)

                requireView().findViewById<ConstraintLayout>(R.id.equipationContainerView).setBackgroundResource(R.drawable.match_background_light)
                val shirt3ImageView = requireView().findViewById<ImageView>(R.id.shirt3ImageView)
                DrawableCompat.setTint(shirt3ImageView.drawable, blackColor)
                val pants2ImageView = requireView().findViewById<ImageView>(R.id.pants2ImageView)
                DrawableCompat.setTint(pants2ImageView.drawable, blackColor)
                val socks2ImageView = requireView().findViewById<ImageView>(R.id.socks2ImageView)
                DrawableCompat.setTint(socks2ImageView.drawable, blackColor)
                requireView().findViewById<TextView>(R.id.equipationAuxTextView).setTextColor(blackColor)
            }
        }
    }

    /**
     * Sends a local broadcast with action HELP_VISIBLE and the boolean extra "show" set to false.
     * Only receivers registered with LocalBroadcastManager in this process for that action get it.
     */
    fun changeHelpVisibility() {
        val helpIntent = Intent(HELP_VISIBLE)
        helpIntent.putExtra("show", false)
        // Casts the listener to Context without a safe cast, so this assumes the listener is
        // non-null and is a Context, which holds between onAttach and onDetach.
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(helpIntent)
    }

    /**
     * Drops the reference to the host so the fragment does not keep a detached activity alive.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Copies the team's data into the views and wires the two click handlers. It runs on every
     * resume, so the listeners are replaced rather than stacked. Nothing runs when the listener is
     * not a Context.
     */
    private fun setValues() {
        (listener as? Context)?.let { context ->
            requireView().findViewById<TextView>(R.id.currentCompetitionsTextView).text = this.team.competitiNames()

            requireView().findViewById<TextView>(R.id.desiredMatchsTextView).text = this.team.desiredDate()

            // A null stadium name shows the unknown_stadium_name string instead.
            requireView().findViewById<TextView>(R.id.stadiumTextView).text = this.team.stadiumName() ?: getString(R.string.unknown_stadium_name)
            // The placeholder and the error image are the same local drawable, so a slow or failed
            // download shows the same picture as a team with no remote image.
            val options = RequestOptions().error(R.drawable.stadium_match_background).placeholder(R.drawable.stadium_match_background)
            val stadiumImage = this.team.stadiumImage
            if (stadiumImage != null) {
                // Only values starting with "http" are loaded remotely; "https" URLs also pass
                // this check. Any other non-null value, and null, gets the bundled stadium
                // drawable.
                if (stadiumImage.startsWith("http")) {
                    Glide.with(context).load(stadiumImage).apply(options).into(requireView().findViewById<ImageView>(R.id.stadiumImageView))
                } else {
                    Glide.with(context).load(R.drawable.stadium_match_background).into(requireView().findViewById<ImageView>(R.id.stadiumImageView))
                }
            } else {
                Glide.with(context).load(R.drawable.stadium_match_background).into(requireView().findViewById<ImageView>(R.id.stadiumImageView))
            }

            // On a tap, names both views and sets a Fade exit transition before calling
            // stadiumPicked. The host therefore receives views that already have transition names,
            // and this fragment fades out if the host replaces it.
            requireView().findViewById<ConstraintLayout>(R.id.stadiumBottomContainerView).setOnClickListener { _ ->
                ViewCompat.setTransitionName(requireView().findViewById<ImageView>(R.id.stadiumImageView), "stadiumImageView")
                ViewCompat.setTransitionName(requireView().findViewById<TextView>(R.id.stadiumTextView), "stadiumTextView")

                this.exitTransition = Fade()
                listener?.stadiumPicked(requireView().findViewById<ImageView>(R.id.stadiumImageView), requireView().findViewById<TextView>(R.id.stadiumTextView), this.team)
            }

            // Both a null and an empty phone show the phone_unknown string.
            requireView().findViewById<TextView>(R.id.phoneTextView).text = if (this.team.phone.isNullOrEmpty()) {
                context.getString(R.string.phone_unknown)
            } else {
                this.team.phone
            }

            // Passes the raw team.phone, which may be null or empty, so phonePressed must handle
            // that case itself.
            requireView().findViewById<CardView>(R.id.phoneCardView).setOnClickListener { _ ->
                listener?.phonePressed(this.team.phone)
            }
            // Socks are tinted only when exactly one colour is given. With zero or several
            // colours, socks1 keeps the tint it already had.
            this.team.socksColors()?.let { socksColors ->
                if (socksColors.size == 1) {
                    val socks1ImageView = requireView().findViewById<ImageView>(R.id.socks1ImageView)
                    DrawableCompat.setTint(socks1ImageView.drawable, socksColors[0])
                }
            }

            // Uses the same exactly-one-colour rule as the socks, for pants1.
            this.team.pantsColors()?.let { pantsColors ->
                if (pantsColors.size == 1) {
                    val pants1ImageView = requireView().findViewById<ImageView>(R.id.pants1ImageView)
                    DrawableCompat.setTint(pants1ImageView.drawable, pantsColors[0])
                }
            }

            // Turns an empty shirt type into null, so that empty and missing take the same branch.
            // The rest is lower-cased with the default locale, so "Rayas Verticales" becomes
            // "rayas verticales" and matches the first case below.
            val type = this.team.unformattedShirtType?.takeIf { it.isNotEmpty() }?.lowercase(Locale.getDefault())

            // A named type chooses the pattern image, and otherwise the number of colours chooses
            // it. In both paths shirt1 takes the first colour and shirt2 shows the pattern tinted
            // with the second colour.
            if (type != null) {
                val shirtColors = this.team.shirtColors()
                // The isNotEmpty check ensures shirtColors[0] exists in every case below,
                // including the else case.
                if (shirtColors != null && shirtColors.isNotEmpty()) {
                    // Each named pattern below acts only when exactly two colours are given. With
                    // one colour or three or more, the shirt views stay as they were.
                    when (type) {
                        "rayas verticales" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                // The image is replaced before the view is looked up again and
                                // tinted. Tinting first would colour the old drawable, which the
                                // new image then replaces.
                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_vertical_lines)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "rayas horizontales" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_horizontal_lines)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "dos colores horizontales" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_two_horizontal_colours)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "dos colores verticales" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_two_vertical_colours)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "dos colores en diagonal" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_two_diagonal_colours)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "dos colores (cuadrados)" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_squares)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "franja diagonal" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_diagonal_line)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "franja horizontal" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_horizontal_line)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        "arlequinada" -> {
                            if (shirtColors.size == 2) {
                                val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                                DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                                requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_arlequin)
                                val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                                DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                            }
                        }
                        else -> {
                            val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                            DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                            requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_full)
                            val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                            DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[0])
                        }
                    }
                }
            } else {
                // No shirt type: pick the pattern from the number of colours
                val shirtColors = this.team.shirtColors()
                // With no type given: one colour gives a full plain shirt, two colours give a
                // two-vertical-colours shirt, and zero or three or more colours leave the shirt
                // views unchanged.
                if (shirtColors != null) {
                    if (shirtColors.size == 1) {
                        val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                        DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                        requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_full)
                        val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                        DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[0])
                    } else if (shirtColors.size == 2) {
                        val shirt1ImageView = requireView().findViewById<ImageView>(R.id.shirt1ImageView)
                        DrawableCompat.setTint(shirt1ImageView.drawable, shirtColors[0])

                        requireView().findViewById<ImageView>(R.id.shirt2ImageView).setImageResource(R.drawable.football_shirt_two_vertical_colours)
                        val shirt2ImageView = requireView().findViewById<ImageView>(R.id.shirt2ImageView)
                        DrawableCompat.setTint(shirt2ImageView.drawable, shirtColors[1])
                    }
                }
            }
        }
    }

    /**
     * Callbacks the host activity provides; onAttach checks that the host implements them.
     */
    interface TeamInfoFragmentInteractionListener {
        /**
         * Receives the stadium image and name views, already given transition names, together with
         * the team.
         */
        fun stadiumPicked(stadiumImageView: View, stadiumTextView: View, team: Team)
        /**
         * Receives the team's phone as stored, which may be null or empty.
         */
        fun phonePressed(phone: String?)
    }

    companion object {

        /**
         * The action of the local broadcast that changeHelpVisibility sends; receivers must
         * register for this same string.
         */
        val HELP_VISIBLE = "changeHelpVisibility"
        /**
         * The argument key written by newInstance and read by onCreate.
         */
        const val TEAM_KEY = "team"

        /**
         * Builds the fragment with the team in its arguments, which meets onCreate's requirement.
         * Arguments are also restored when the system recreates the fragment.
         */
        fun newInstance(team: Team) =
            TeamInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TEAM_KEY, team)
                }
            }
    }
}
