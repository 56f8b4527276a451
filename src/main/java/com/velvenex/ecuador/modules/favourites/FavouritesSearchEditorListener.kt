/*
 * Starts a favourites search when the keyboard's done action or a hardware Enter press arrives,
 * provided the search field holds at least three characters.
 */
package com.velvenex.ecuador.modules.favourites

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.hideKeyboard
import com.velvenex.ecuador.modules.main.MainActivity

internal class FavouritesSearchEditorListener(private val mainActivity: MainActivity, private val fragment: FavouritesFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Enter is matched only on ACTION_DOWN, so the key-up of the same press does not run the
        // search a second time.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
            val search = fragment.requireView().findViewById<EditText>(R.id.searchEditText).text.toString()
            // For example "ab" shows the toast and returns false, while "abc" clears focus, hides
            // the keyboard, searches and consumes the event.
            if (search.length >= 3) {
                fragment.requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
                fragment.requireView().findViewById<View>(R.id.searchEditText).hideKeyboard()
                fragment.search(search)
                return true
            }
            Toast.makeText(mainActivity, fragment.getString(R.string.not_enough_characters_to_search), Toast.LENGTH_LONG).show()
        }
        // Returning false leaves the event unconsumed, so the system applies its default handling.
        return false
    }
}
