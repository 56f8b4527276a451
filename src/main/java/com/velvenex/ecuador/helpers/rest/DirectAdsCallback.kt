/*
 * Stores the direct ads from an OK response in the app's shared preferences, prefetches their
 * images and then reports success through a callback with no result. Splash ads are saved as
 * separate image and link URL keys. Main and sponsor ads are gathered into lists and saved as JSON
 * strings. A non-OK response becomes an ErrorHelper Error, and transport failures are forwarded
 * unchanged.
 */
package com.velvenex.ecuador.helpers.rest

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.entities.ISpotAdType
import com.velvenex.ecuador.entities.ISpotDirectAd
import com.velvenex.ecuador.entities.ISpotDirectAdsResponse
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.getPrefs

class DirectAdsCallback(private val callback: NoParametersRestApiCallback) : RestApiCallback<ISpotDirectAdsResponse> {

    override fun onSuccess(response: ISpotDirectAdsResponse) {
        if (response.isOK()) {
            // A null ad list skips all storage, yet success is still reported below.
            response.ads?.let { it ->
                val preferences = getPrefs(Application.instance)
                // Each list stays null until an ad of its type appears, so a type with no ads
                // leaves its stored key as it was.
                var mainAds: MutableList<ISpotDirectAd>? = null
                var patrocinioAds: MutableList<ISpotDirectAd>? = null

                val editor = preferences.edit()
                // A later splash ad of the same type overwrites the keys written by an earlier
                // one.
                for (ad: ISpotDirectAd in it) {
                    if (ad.isType(ISpotAdType.SplashBottom)) {
                        editor.putString("iSpotBottomAdsImageUrl", ad.image)
                        editor.putString("iSpotBottomAdsLinkUrl", ad.link)
                    } else if (ad.isType(ISpotAdType.SplashTop)) {
                        editor.putString("iSpotTopAdsImageUrl", ad.image)
                        editor.putString("iSpotTopAdsLinkUrl", ad.link)
                    } else if (ad.isType(ISpotAdType.Main)) {
                        if (mainAds == null) mainAds = mutableListOf()
                        mainAds.add(ad)
                    } else if (ad.isType(ISpotAdType.Patrocinador)) {
                        if (patrocinioAds == null) patrocinioAds = mutableListOf()
                        patrocinioAds.add(ad)
                    }

                    // Every ad's image is queued for download into the Glide cache, whatever its
                    // type, and the loop does not wait for it.
                    Glide.with(Application.instance)
                            .downloadOnly()
                            .load(ad.image)
                            .submit()
                }

                // Example: ads SplashTop, Main, Main write the two top keys and a two-element JSON
                // array here, and no sponsor key.
                mainAds?.let { editor.putString("iSpotMainAds", Gson().toJson(it)) }
                patrocinioAds?.let { editor.putString("iSpotPatrocinioAds", Gson().toJson(it)) }

                editor.apply()
            }

            callback.onSuccess()
        } else {
            callback.onFailure(Error(ErrorHelper.iSpotDirectAdsError))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
