package com.velvenex.ecuador.entities

import java.text.SimpleDateFormat
import java.util.Locale

/** A push message that was sent, with its date as "yyyy-MM-dd HH:mm:ss". */
data class ISpotNotification(val message: String?, val date: String?) {
    fun formattedDate(): String = date?.let {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(it)
                ?.let { parsed -> SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(parsed) }
    } ?: ""
}
