package prilatia.net.optixapp.widgets

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import prilatia.net.optixapp.activities.more.CustomExtensionActivity
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity

/**
 * Shows a web page (or a piece of HTML) full screen, keeping its links inside. Pages can talk back
 * through the "OptixApp" JavaScript object: close() ends a custom extension, and the Spreedly
 * payment form calls paymentMethodAdded() once the card is stored.
 */
class OptixWebViewFragment : Fragment() {

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_HTML = "html"
        private const val ARG_SPREEDLY = "spreedly"

        /**
         * Loads url, or the given html when url is null.
         */
        @JvmStatic
        @JvmOverloads
        fun instance(url: String?, html: String? = null): OptixWebViewFragment =
                OptixWebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_URL, url)
                        putString(ARG_HTML, html)
                    }
                }

        /**
         * The Spreedly form, whose page reports a stored payment method.
         */
        @JvmStatic
        fun spreedlyInstance(url: String): OptixWebViewFragment =
                instance(url).apply { arguments?.putBoolean(ARG_SPREEDLY, true) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(Bridge(), "OptixApp")

        val url = arguments?.getString(ARG_URL)
        val html = arguments?.getString(ARG_HTML)
        if (url != null) {
            webView.loadUrl(url)
        } else if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
        return webView
    }

    private inner class Bridge {

        @JavascriptInterface
        fun close() {
            activity?.runOnUiThread { (activity as? CustomExtensionActivity)?.customCloseFromServer() }
        }

        @JavascriptInterface
        fun paymentMethodAdded() {
            if (arguments?.getBoolean(ARG_SPREEDLY) == true) {
                activity?.runOnUiThread { (activity as? SpreedlyWebViewActivity)?.setResultAndFinish() }
            }
        }
    }
}
