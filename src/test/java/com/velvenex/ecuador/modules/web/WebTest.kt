package com.velvenex.ecuador.modules.web

import android.content.Intent
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class WebTest {

    private fun webView(main: MainActivity) = main.findViewById<WebView>(R.id.webView)

    /** The page loads and follows a link (as the engine records them), then the screen's back arrow returns. */
    private fun followALinkAndGoBack(main: MainActivity, start: String) {
        assertEquals(start, shadowOf(webView(main)).lastLoadedUrl)
        shadowOf(webView(main)).pushEntryToHistory(start)
        shadowOf(webView(main)).pushEntryToHistory(start + "otra")
        AppLauncher.perform(main, "click:goBackImageView")
        assertEquals(start, webView(main).originalUrl)
    }

    @Test
    fun anIspotLinkLoadsAndGoesBackAndItsErrorRetriesThatPage() {
        val main = AppLauncher.start()
        val position = main.leftMenuAdapter!!.items.indexOfFirst { it.name == "TIENDA OFICIAL" }
        AppLauncher.perform(main, "leftItem:$position")
        assertEquals(FragmentType.ISpotWeb, main.fragmentType)
        followALinkAndGoBack(main, "https://tienda.federacion.example/")

        webView(main).loadUrl("https://tienda.federacion.example/otra")
        shadowOf(webView(main)).webViewClient.onReceivedHttpError(webView(main), null, null)
        AppLauncher.settle(300)
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.problem_loading_web)))
        AppLauncher.perform(main, "dialog:positive")
        assertEquals("https://tienda.federacion.example/", shadowOf(webView(main)).lastLoadedUrl)
    }

    @Test
    fun theShopLoadsAndGoesBack() {
        val main = AppLauncher.start()
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("jumpToSection").putExtra("type", FragmentType.Shop))
        AppLauncher.settle()
        assertEquals(FragmentType.Shop, main.fragmentType)
        followALinkAndGoBack(main, "https://www.shop.example/es/")
    }
}
