/*
 * Asks for confirmation when the theme switch changes, then saves the choice, applies a light or
 * dark Colorful configuration and recreates the main activity. A checked switch selects light
 * colors, an unchecked one dark. The fragment's processTheme flag lets the cancel path flip the
 * switch back without opening the dialog again.
 */
package com.velvenex.ecuador.modules.settings

import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.MutableLiveData

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.main.MainActivity

import io.multimoon.colorful.Colorful
import io.multimoon.colorful.CustomThemeColor

class ThemeSwitchListener(private val fragment: SettingsFragment)
    : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Nothing happens, not even the processTheme reset, when the fragment's listener is not a
        // MainActivity.
        val activity = fragment.listener as? MainActivity

        activity?.let {
            if (fragment.processTheme) {
                DialogHelper.instance.showTwoButtonsAlert(activity,
                    R.string.change_theme_title,
                    String.format(activity.getString(R.string.change_theme_description), activity.getString(R.string.app_name)),
                    R.drawable.ic_theme_circle,
                    R.string.yes,
                    {
                        // Stores 1 for a checked switch, which leads to the light setup below, and
                        // 0 for unchecked, which leads to the dark one.
                        activity.getPrefs().edit().putInt("appTheme", if(isChecked) 1 else 0).apply()
                        if (isChecked) {
                            // Light mode uses the light custom styles with almostGray for the
                            // primary colors and lightColorPrimary for the accent, and turns the
                            // dark theme flag off.
                            val lightPrimaryColor =
                                CustomThemeColor(activity, R.style.my_custom_light_primary_color, R.style.my_custom_light_primary_dark_color, R.color.almostGray, R.color.almostGray)
                            val lightAccentColor =
                                CustomThemeColor(activity, R.style.my_custom_light_accent_color, R.style.my_custom_light_accent_color, R.color.lightColorPrimary, R.color.lightColorPrimary)
                            val lightConfig = Colorful().edit()
                                .setPrimaryColor(lightPrimaryColor)
                                .setAccentColor(lightAccentColor)
                                .setDarkTheme(false)
                                .setTranslucent(true)
                                .setCustomThemeOverride(0)
                            // The view model reset and recreate() run in the block handed to apply
                            // rather than after the call.
                            lightConfig.apply(activity) {
                                // Each LiveData is swapped for a new empty instance before
                                // recreate(), so the rebuilt activity starts from holders with no
                                // value from before the theme change.
                                activity.viewModel.subscribeToCompetitionLiveData = MutableLiveData()
                                activity.viewModel.competitionsLiveData = MutableLiveData()
                                activity.viewModel.phasesLiveData = MutableLiveData()
                                activity.viewModel.groupsLiveData = MutableLiveData()
                                activity.viewModel.userDataLiveData = MutableLiveData()
                                activity.viewModel.clientDataLiveData = MutableLiveData()
                                activity.viewModel.initialDataLiveData = MutableLiveData()
                                activity.viewModel.hasBeenRecreated = true
                                activity.recreate()
                            }
                        } else {
                            // Dark mode mirrors the light branch with the dark custom styles,
                            // almostBlack and colorPrimaryDark, and the dark theme flag on; its
                            // reset steps are the same.
                            val darkPrimaryColor =
                                CustomThemeColor(activity, R.style.my_custom_primary_color, R.style.my_custom_primary_dark_color, R.color.almostBlack, R.color.almostBlack)
                            val darkAccentColor =
                                CustomThemeColor(activity, R.style.my_custom_accent_color, R.style.my_custom_accent_color, R.color.colorPrimaryDark, R.color.colorPrimaryDark)
                            val darkConfig = Colorful().edit()
                                .setPrimaryColor(darkPrimaryColor)
                                .setAccentColor(darkAccentColor)
                                .setDarkTheme(true)
                                .setTranslucent(true)
                                .setCustomThemeOverride(0)
                            darkConfig.apply(activity) {
                                activity.viewModel.subscribeToCompetitionLiveData = MutableLiveData()
                                activity.viewModel.competitionsLiveData = MutableLiveData()
                                activity.viewModel.phasesLiveData = MutableLiveData()
                                activity.viewModel.groupsLiveData = MutableLiveData()
                                activity.viewModel.userDataLiveData = MutableLiveData()
                                activity.viewModel.clientDataLiveData = MutableLiveData()
                                activity.viewModel.initialDataLiveData = MutableLiveData()
                                activity.viewModel.hasBeenRecreated = true
                                activity.recreate()
                            }
                        }
                    },
                    R.string.cancel,
                    {
                        // Revert the switch without showing the dialog again
                        fragment.processTheme = false
                        // If this listener is attached to the switch, this change calls
                        // onCheckedChanged again; with processTheme false that call reaches the
                        // else branch and only restores the flag.
                        fragment.requireView().findViewById<SwitchCompat>(R.id.themeSwitch).isChecked = !isChecked
                    })
            } else {
                // Reached by the revert from cancel, this re-arms the dialog for the next user
                // change.
                fragment.processTheme = true
            }
        }
    }
}
