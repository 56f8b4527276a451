package com.velvenex.ecuador.helpers

import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R

/**
 * An error to show to the user. A special one leads to the app's settings; one whose text holds
 * the error_cut_index marker can be reported, and only the text before the marker is sent.
 */
class AppException(message: String?, val special: Boolean = false) : Exception(message) {

    fun message(): String? = message

    fun isNotifyingEnabled(): Boolean =
            message?.contains(Application.instance.getString(R.string.error_cut_index)) == true
}
