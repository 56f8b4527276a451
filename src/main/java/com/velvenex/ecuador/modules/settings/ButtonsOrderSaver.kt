/*
 * Invoked with the ordered button bar list, it writes that order and each entry's on state to the
 * app preferences, replacing both stored values in one apply call.
 */
package com.velvenex.ecuador.modules.settings

import android.content.Context

import com.velvenex.ecuador.custom.buttonbar.ButtonsBarType
import com.velvenex.ecuador.helpers.getPrefs

class ButtonsOrderSaver(private val context: Context) : (List<ButtonsBarType>) -> Unit {
    override fun invoke(newList: List<ButtonsBarType>) {
        val editor = context.getPrefs().edit()
        // Comma-separated button ids and their matching on/off flags ("1"/"0")
        var orderString = ""
        var bitmapString = ""
        newList.forEach {
            orderString = if (orderString == "") {"${it.id}"} else {"$orderString,${it.id}"}
            bitmapString = if (bitmapString == "") {if (it.isOn) {"1"} else {"0"}} else {"$bitmapString,${if (it.isOn) {"1"} else {"0"}}"}
        }
        // For ids 3 then 1 with only 3 on, this stores "3,1" and "1,0"; an empty list stores two
        // empty strings.
        editor
            .putString("buttonsBarOrder", orderString)
            .putString("buttonsBarVector", bitmapString)
            .apply()
    }
}
