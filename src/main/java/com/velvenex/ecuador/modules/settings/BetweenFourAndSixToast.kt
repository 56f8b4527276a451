/*
 * Shows the between_4_and_6 string resource as a long toast each time this no-argument function
 * object is invoked.
 */
package com.velvenex.ecuador.modules.settings

import android.content.Context
import android.widget.Toast

import com.velvenex.ecuador.R

class BetweenFourAndSixToast(private val context: Context) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, R.string.between_4_and_6, Toast.LENGTH_LONG).show()
    }
}
