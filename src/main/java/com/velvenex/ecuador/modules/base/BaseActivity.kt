package com.velvenex.ecuador.modules.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * The app's activities share AppCompat's action bar, fragment manager and theme handling: each
 * starts from a dark or a light base as the saved theme says, as the theme library did, so text
 * that no code colours follows the theme.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (ThemeHelper.isDark(this)) setTheme(R.style.AppTheme_Dark)
        super.onCreate(savedInstanceState)
    }
}
