/*
 * Models one stadium as decoded by Gson from Spanish-keyed JSON. It lazily formats and caches the
 * name, address and locality, and composes a multi-line postal address for display. The formatting
 * helpers are shared, and address() and locality() feed fullAddress().
 */
package com.velvenex.ecuador.entities

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

/**
 * Only unformattedName is non-null, so every other field may be absent in the JSON.
 */
data class Stadium(
        @SerializedName("nombre")
        val unformattedName: String,
        @SerializedName("direccion")
        val unformattedAddress: String?,
        @SerializedName("localidad")
        val unformattedLocality: String?,
        @SerializedName("codigo_postal")
        val postalCode: String?,
        @SerializedName("provincia")
        val state: String?,
        @SerializedName("superficie")
        val surface: String?,
        @SerializedName("luz")
        val light: String?,
        @SerializedName("modalidades")
        val modalities: String?,
        @SerializedName("aforo")
        val capacity: String?,
        @SerializedName("longitud")
        val longitude: Double?,
        @SerializedName("latitud")
        val latitude: Double?,
        @SerializedName("url_imagen")
        val image: String?,
        @SerializedName("google_maps")
        val googleMaps: String?
) {
        /**
         * These caches are declared in the class body, so the generated equals, hashCode and copy
         * ignore them. A null value means "not yet formatted", so it is recomputed on the next
         * call.
         */
        private var formattedName: String? = null
        private var formattedAddress: String? = null
        private var formattedLocality: String? = null

        /**
         * Commas get one following space: "A,B" becomes "A, B", and "A, B" becomes "A,  B" and
         * then "A, B". If formatting yields null, the raw name is returned.
         */
        fun name() = formattedName ?: capitalizeEachWord(htmlFormatted(unformattedName.replace(",", ", ").replace(",  ", ", "))).also { formattedName = it } ?: unformattedName

        /**
         * A null or unformattable address falls back to the raw value, then to "", so callers can
         * rely on isEmpty() and contains().
         */
        fun address() = formattedAddress ?: (if (unformattedAddress != null) htmlFormatted(unformattedAddress)?.let { capitalizeEachWord(it) } else null).also { formattedAddress = it } ?: unformattedAddress ?: ""

        /**
         * Mirrors address() for the locality, giving a non-null string that fullAddress() can
         * test.
         */
        private fun locality() = formattedLocality ?: (if (unformattedLocality != null) htmlFormatted(unformattedLocality)?.let { capitalizeEachWord(it) } else null).also { formattedLocality = it } ?: unformattedLocality ?: ""

        fun fullAddress(context: Context): String {
                // Empty or null parts count as contained, so an address that already embeds every
                // present part is shown alone. Otherwise the present parts go on separate lines in
                // the order address, postal code, locality, state. For example, "Calle 1",
                // "28001", "Madrid" with no state gives "Calle 1\n28001\nMadrid". The first branch
                // guarantees state is non-empty when state!! is reached.
                return if (address().isEmpty() && locality().isEmpty() && postalCode.isNullOrEmpty() && state.isNullOrEmpty()) context.getString(R.string.unknown_address)
                else if (address().contains(locality()) && address().contains(postalCode ?: "") && address().contains(state ?: "")) address()
                else if (address().isEmpty()) if (postalCode.isNullOrEmpty()) if (locality().isEmpty()) state!! else locality() + if (!state.isNullOrEmpty()) "\n${state}" else "" else postalCode + (if (locality().isEmpty()) "" else "\n${locality()}") + if (!state.isNullOrEmpty()) "\n${state}" else ""
                else address() + if (postalCode.isNullOrEmpty()) (if (locality().isEmpty()) if (!state.isNullOrEmpty()) "\n${state}" else "" else "\n${locality()}" + if (!state.isNullOrEmpty()) "\n${state}" else "") else "\n${postalCode}" + (if (locality().isEmpty()) if (!state.isNullOrEmpty()) "\n${state}" else "" else "\n${locality()}" + if (!state.isNullOrEmpty()) "\n${state}" else "")
        }
}
