package com.velvenex.ecuador.modules.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's activities share AppCompat's action bar, fragment manager and theme handling.
 */
abstract class BaseActivity : AppCompatActivity()
