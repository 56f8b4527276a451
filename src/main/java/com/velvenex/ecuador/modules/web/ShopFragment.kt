/*
 * Shows a web shop page inside a WebView as one of the main tabs, and talks to the host screen
 * only through local broadcasts. The base-class hooks announce the Shop tab and send show = false
 * for the help and back controls. onViewCreated installs an error-aware WebViewClient before
 * loading the page, so failures of the first load are caught too. Any such failure calls
 * showError, whose dialog either reloads the same address or broadcasts "backToRoot".
 */
package com.velvenex.ecuador.modules.web

import android.app.Activity
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

class ShopFragment : BaseFragment() {
    companion object {
        fun newInstance(): ShopFragment = ShopFragment()
    }

    /**
     * Sends the FragmentType under the "type" key; like every broadcast here, it is skipped when
     * context is null because the fragment is detached.
     */
    override fun notifyFragmentIndex() {
        context?.let {
            val intent = Intent("broadCastFragmentIndexChange")
            intent.putExtra("type", FragmentType.Shop)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * The value always sent under "show" is false; receivers decide what that means for the help
     * control.
     */
    override fun changeHelpVisibility() {
        context?.let {
            val intent = Intent("changeHelpVisibility")
            intent.putExtra("show", false)

            LocalBroadcastManager
                .getInstance(it)
                .sendBroadcast(intent)
        }
    }

    /**
     * The screen-level back control is turned off here because this fragment wires its own back
     * button to the WebView history in onViewCreated.
     */
    override fun changeBackVisibility() {
        context?.let {
            val intent = Intent("changeBackVisibility")
            intent.putExtra("show", false)

            LocalBroadcastManager
                .getInstance(it)
                .sendBroadcast(intent)
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_web, container, false)

    }

    override fun themeManagement() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Network, HTTP-status and certificate failures all end in the same dialog. Network and
        // HTTP-status failures of subresources are ignored; only the main page opens the dialog.
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object: WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // A null request counts as the main frame: null != false is true, so the dialog
                // still opens.
                if (request?.isForMainFrame != false) showError()
            }
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.isForMainFrame != false) showError()
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The base implementation cancels the load, so the page stops on a certificate
                // error, and the dialog opens whichever frame caused it.
                super.onReceivedSslError(view, handler, error)
                showError()
            }
        }

        // The client is set above first, so errors from this very first load already reach
        // showError.
        requireView().findViewById<WebView>(R.id.webView).loadUrl("https://www.shop.example/es/")

        // Back walks only the WebView's own history; on the first page canGoBack is false and a
        // tap does nothing.
        requireView().findViewById<ImageView>(R.id.goBackImageView).setOnClickListener {
            if (requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
                requireView().findViewById<WebView>(R.id.webView).goBack()
            }
        }

        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<NestedScrollView>(R.id.webNestedScrollView), false)
    }

    /**
     * The dialog needs an Activity; if the context is null or not an Activity, no dialog appears.
     * Retry reloads the same address, so a repeated failure opens the dialog again, and Cancel
     * broadcasts "backToRoot" with no extras.
     */
    private fun showError() {
        val activity = context as? Activity
        activity?.let {
            DialogHelper.getInstance().showTwoButtonsAlert(
                activity = it,
                title = R.string.ups,
                description = R.string.problem_loading_web,
                icon = R.drawable.ic_warning_circle,
                positiveButtonTitle = R.string.retry,
                positiveButtonClicked = {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl("https://www.shop.example/es/")
                },
                negativeButtonTitle = R.string.cancel,
                negativeButtonClicked = {
                    val intent = Intent("backToRoot")
                    LocalBroadcastManager
                        .getInstance(it)
                        .sendBroadcast(intent)
                }
            )
        }
    }
}
