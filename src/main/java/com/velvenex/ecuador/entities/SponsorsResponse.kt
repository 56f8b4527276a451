/*
 * Wraps a sponsors reply with its status text, an optional error message and the sponsor list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class SponsorsResponse(
    val status: String,
    val error: String?,
    @SerializedName("sponsors")
    val sponsors: List<Sponsor>?
) {
    /**
     * lowercase() ignores the device locale, so "OK" and "Ok" both match; an empty but non-null
     * list still passes.
     */
    fun isOK() = status.lowercase() == "ok" && sponsors != null

    companion object {

        /**
         * Builds a new reply on each call with status "ok", no error and four fixed sponsors, so
         * isOK() returns true for it.
         */
        fun mock() = SponsorsResponse(
            "ok",
            null,
            listOf(
                Sponsor(
                    "1",
                    "Adidas",
                    "https://www.deportescaneda.com/uploads/post_photo/image/39/como-escoger-comprar-botas-futbol-adidas.jpg",
                    "http://www.adidas.es/"
                ),
                Sponsor(
                    "2",
                    "CaixaBank",
                    "https://www.vectorlogo.es/wp-content/uploads/2015/03/logo-vector-caixabank.jpg",
                    "http://www.caixabank.es/"
                ),
                Sponsor(
                    "3",
                    "Seat",
                    "https://www.seat.es/content/countries/es/website/es/home/_jcr_content.resizeViewPort.noScale.fileReferenceOgImage.jpg",
                    "http://www.seat.es/"
                ),
                Sponsor(
                    "4",
                    "Movistar",
                    "http://www.espaciomediterraneo.com/uploads/tiendas/8029_Movistar1.jpg",
                    "http://www.mosvistar.es/"
                )
            )
        )
    }
}
