package com.velvenex.ecuador.helpers

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale

/** The app's one SharedPreferences file, reached as getPrefs(ctx), ctx.getPrefs() and ctx.prefs. */
fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

@JvmName("contextPrefs")
fun Context.getPrefs(): SharedPreferences = getPrefs(this)

val Context.prefs: SharedPreferences
    @JvmName("contextPreferences") get() = getPrefs(this)

/** The string resource called name, or an empty text when there is none. */
fun getString(context: Context, name: String): String {
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id == 0) "" else context.getString(id)
}

/** The text with its HTML entities and tags decoded. */
fun htmlFormatted(text: String): String = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim()

@JvmName("htmlFormattedText")
fun String.htmlFormatted(): String = htmlFormatted(this)

/** Every word lowercased with its first letter in capitals. */
fun capitalizeEachWord(text: String): String = text.lowercase(Locale.getDefault()).split(" ")
        .joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

@JvmName("capitalizeEachWordText")
fun String.capitalizeEachWord(): String = capitalizeEachWord(this)

/** One space after each comma, none before. */
fun String.normalizeCommas(): String = replace(Regex("\\s*,\\s*"), ", ").trim().removeSuffix(",")

/** A season name such as "2019-2020" written with two-digit years: "19-20". */
fun smallYears(season: String): String = season.replace(Regex("\\d{2}(\\d{2})"), "$1")

fun hideKeyboard(view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun View.hideKeyboard() = hideKeyboard(this)

fun showKeyboard(view: View) {
    view.requestFocus()
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("showKeyboardOf")
fun View.showKeyboard() = showKeyboard(this)

/** Runs a function off the main thread. */
@Suppress("DEPRECATION")
class DoAsync(private val function: () -> Unit) : AsyncTask<Void, Void, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        function()
        return null
    }
}

/** The app's hidden strings pass through as they are: nothing here decodes them. */
fun encryptDecrypt(text: String): String = text

@JvmName("encryptDecryptText")
fun String.encryptDecrypt(): String = encryptDecrypt(this)
