/*
 * Shows one web page in a WebView. The URL is passed in the fragment arguments by newInstance and
 * read back in onCreate. The fragment tells its host about its state through local broadcasts: its
 * fragment type, and that the help and back controls should be hidden. onViewCreated installs the
 * error-handling client before loading the URL, so failures of the first load are caught. If the
 * main page fails, a dialog offers to load the URL again, or to broadcast backToRoot so the host
 * returns to its root.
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

/**
 * One key, used both by newInstance to store the URL and by onCreate to read it.
 */
private const val ARG_WEB = "web"

class ISpotWebFragment : BaseFragment() {

    private var web: String? = null

    /**
     * The action strings and extras are matched by the receivers, so renaming one here breaks that
     * link.
     */
    override fun notifyFragmentIndex() {
        context?.run {
            val intent = Intent("broadCastFragmentIndexChange")
            intent.putExtra("type", FragmentType.ISpotWeb)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    override fun changeHelpVisibility() {
        context?.run {
            val intent = Intent("changeHelpVisibility")
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    override fun changeBackVisibility() {
        context?.run {
            val intent = Intent("changeBackVisibility")
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    override fun themeManagement() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            web = it.getString(ARG_WEB)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // The check is true for main-frame requests and for a null request. A failed image
                // or script inside the page shows no dialog.
                if (request?.isForMainFrame != false) showError()
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Covers HTTP error statuses, such as 404, returned for the page itself.
                if (request?.isForMainFrame != false) showError()
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }
        }
        // With no URL argument nothing is loaded and the view stays blank.
        web?.run {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(this)
        }

        requireView().findViewById<ImageView>(R.id.goBackImageView).setOnClickListener {
            // Only the WebView's own history is used. On the first page the tap does nothing.
            if (requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
                requireView().findViewById<WebView>(R.id.webView).goBack()
            }
        }

        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<NestedScrollView>(R.id.webNestedScrollView), false)
    }

    companion object {
        @JvmStatic
        fun newInstance(web: String) =
            ISpotWebFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_WEB, web)
                }
            }
    }

    private fun showError() {
        (context as? Activity)?.also {
            DialogHelper.getInstance().showTwoButtonsAlert(
                it,
                R.string.ups,
                R.string.problem_loading_web,
                R.drawable.ic_warning_circle,
                R.string.retry,
                {
                    // Retry loads the web argument again.
                    web?.run { requireView().findViewById<WebView>(R.id.webView).loadUrl(this) }
                },
                R.string.cancel,
                {
                    // Cancel leaves navigation to the host, which is asked to go back to its root
                    // screen.
                    val intent = Intent("backToRoot")
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
            )
        }
    }
}
