/*
 * Holds one player from a search reply as Gson maps it from JSON; name, class and nickname are
 * each formatted on their first call and cached in a private field.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted
import com.velvenex.ecuador.helpers.normalizeCommas

data class SearchPlayer(
        @SerializedName("id") val identifier: String?,
        @SerializedName("nombre") val unformattedName: String?,
        @SerializedName("imagen") val image: String?,
        @SerializedName("clase") val unformattedPlayerClass: String?,
        @SerializedName("apodo") val unformattedNickName: String?
) {
    /**
     * Cache fields are declared in the class body, so the data class equals, hashCode, toString
     * and copy leave them out.
     */
    private var formattedName: String? = null
    /**
     * Runs normalizeCommas between HTML decoding and capitalization; a null raw name caches an
     * empty string.
     */
    fun name(): String {
        return formattedName
                ?: (unformattedName?.htmlFormatted()?.normalizeCommas()?.capitalizeEachWord()
                        ?: "").also { formattedName = it }
                ?: unformattedName
                ?: ""
    }

    private var formattedPlayerClass: String? = null
    /**
     * Class and nickname skip HTML decoding and only capitalize each word.
     */
    fun playerClass(): String {
        return formattedPlayerClass
                ?: (unformattedPlayerClass?.capitalizeEachWord() ?: "").also { formattedPlayerClass = it }
                ?: unformattedPlayerClass
                ?: ""
    }

    private var formattedNickName: String? = null
    fun nickName(): String {
        return formattedNickName
                ?: (unformattedNickName?.capitalizeEachWord() ?: "").also { formattedNickName = it }
                ?: unformattedNickName
                ?: ""
    }
}
