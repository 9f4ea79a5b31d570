/*
 * Shows one web page in a WebView beneath a title bar with a back button. createIntent packs the
 * URL and an optional title as extras. onCreate reads them back with fallbacks, styles the status
 * bar, pads the layout below it, builds the toolbar, configures the WebView and then loads the
 * page. Link navigation stays inside the same WebView, and certificate errors cancel loading. A
 * page's file input launches a system chooser, whose outcome returns through onActivityResult to
 * the one stored filePathCallback.
 */
package com.st.mmb

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity

class WebPageActivity : FragmentActivity() {
    /**
     * Holds the page's pending file-input callback from onShowFileChooser until it is answered; a
     * newer chooser request overwrites it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code that onActivityResult matches to recognize the chooser's answer.
     */
    private val FILE_CHOOSER_RESULT_CODE = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBar 颜色
        setSystemStatusBar()
        enableEdgeToEdge()
        // The layout must be inflated before the findViewById calls below. Its root is then padded
        // by the status-bar height because the status bar flags let content draw under the bar.
        setContentView(R.layout.activity_web_page)
        // 设置 padding 适配 statusBar
        findViewById<LinearLayout>(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0)

        // When no URL extra is present, a fixed fallback page is loaded instead.
        val url = intent.getStringExtra(EXTRA_URL)
            ?:  "http://203.0.113.10:29000/tradesite#/register?token=YOUR_TOKEN"
        // Title falls back to "Web Page", which is what happens when createIntent was given a null
        // title.
        val title = intent.getStringExtra(EXTRA_TITLE)?: "Web Page"
        // 设置标题 toolbar
        findViewById<TextView>(R.id.titleTextView).text = title
        // 设置工具栏
        setupToolBar()
        val webView: WebView = findViewById(R.id.webView)
        setupWebView(webView)
        // Loading comes after setupWebView so the settings and clients apply to the first page.
        webView.loadUrl(url)
    }

    private fun setupToolBar() {
        val back = findViewById<ImageButton>(R.id.back_button)
        // The icon is mutated before tinting so the black tint stays on this copy and not on the
        // drawable state shared with other users of the resource.
        val backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        backIcon?.let {
            val mutatedIcon = it.mutate()
            DrawableCompat.setTint(mutatedIcon, Color.BLACK)
            back.setImageDrawable(mutatedIcon)
        } ?: run {
            // 后备方案
            back.setImageResource(R.drawable.abc_ic_ab_back_material)
            // Fallback when getDrawable returns null: set the resource directly and tint the
            // ImageView instead of the drawable.
            ImageViewCompat.setImageTintList(back, ColorStateList.valueOf(Color.BLACK))
        }
        back.setOnClickListener(View.OnClickListener {
            // Back closes the whole screen; it does not step back through the WebView's history.
            this.finish()
        })
    }
    /**
     * Clears fullscreen and, from API 21, paints the status bar white. From API 23 the
     * light-status-bar flag switches its icons to dark for contrast. On both paths the layout
     * flags place content under the bar, which onCreate offsets with padding.
     */
    private fun setSystemStatusBar() {
        // Clear the fullscreen flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Set the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.WHITE

            // Set the status bar text color to black (only available in Marshmallow and above)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
        }
    }
    /**
     * Looks up the platform's status_bar_height dimension; returns 0 when it is not found, leaving
     * the layout unpadded.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0

        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")

        if (resourceId > 0) {
            result = this.resources.getDimensionPixelSize(resourceId)
        }

        return result
    }

    private fun setupWebView(webView: WebView) {
        // Configure WebView settings
        val webSettings = webView.settings

        // Enable JavaScript
        webSettings.javaScriptEnabled = true

        // Add support for opening pages in new windows
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)

        // Compatibility mode lets an HTTPS page load some HTTP subresources without blocking all
        // of them.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webSettings.domStorageEnabled = true

        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        // Together with loadWithOverviewMode, the page is laid out at its viewport width and then
        // zoomed out to fit the screen.
        webSettings.useWideViewPort = true

        webSettings.loadWithOverviewMode = true

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        webSettings.standardFontFamily = "sans-serif"

        webSettings.defaultFontSize = 16

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        // 允许数据库访问
        webSettings.databaseEnabled = true

        // 添加自定义User-Agent
        webSettings.userAgentString = webSettings.userAgentString + " WebPageActivity"

        // Both overloads reload any non-null URL, whatever its scheme, into this same WebView and
        // return true to mark the navigation handled; a null URL is left to the WebView's default
        // handling.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                return if (url != null) {
                    view?.loadUrl(url)
                    true
                } else {
                    false
                }
            }
            // Same handling as the overload above, with the URL taken from the request's Uri.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url

                return if (url != null) {
                    view?.loadUrl(url.toString())
                    true
                } else {
                    false
                }
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // 证书校验失败时取消加载
                handler?.cancel()
            }


        }


        // Set WebChromeClient for better web content handling
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Stored before the chooser starts so that onActivityResult can deliver the picked
                // files to it.
                this@WebPageActivity.filePathCallback = filePathCallback

                // Builds the chooser intent from the file input's own parameters.
                val intent = fileChooserParams.createIntent()

                try {
                    startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE)
                    return true
                } catch (e: Exception) {
                    // If no activity can take the intent, the page is answered with null at once
                    // and the stored callback is cleared.
                    filePathCallback.onReceiveValue(null)
                    this@WebPageActivity.filePathCallback = null
                    return false
                }
            }

            // Copies page console output into logcat with its line and source; returning true
            // marks the message as handled.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d(
                    "WebView Console",
                    consoleMessage.message() + " -- From line " +
                            consoleMessage.lineNumber() + " of " +
                            consoleMessage.sourceId()
                )
                return true
            }

            // A new window's first URL is loaded into this same WebView, as links are.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val newWindow = WebView(view.context)
                newWindow.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(popup: WebView?, url: String?): Boolean {
                        url?.let { view.loadUrl(it) }
                        return true
                    }
                }
                (resultMsg.obj as WebView.WebViewTransport).webView = newWindow
                resultMsg.sendToTarget()
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"

        /**
         * An extra is added only for a non-null title, so onCreate's "Web Page" fallback applies
         * otherwise.
         */
        fun createIntent(context: Context, url: String, title: String? = null): Intent {
            val intent = Intent(context, WebPageActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            if (title != null) {
                intent.putExtra(EXTRA_TITLE, title)
            }
            return intent
        }
    }


    // 将文件选择结果回传给网页
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result for this code with no pending callback is ignored.
            if (filePathCallback == null) return

            // Stays null on cancel or when no data comes back, which the page takes as no file
            // chosen.
            var results: Array<Uri>? = null

            if (resultCode == RESULT_OK) {
                // A single pick arrives in data, several in clipData, and data wins if both are
                // set; for example, three picked files become an array of three URIs.
                if (data?.data != null) {
                    results = arrayOf(data.data!!)
                } else if (data?.clipData != null) {
                    val clipData = data.clipData!!
                    results = Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                }
            }

            filePathCallback?.onReceiveValue(results)
            // Cleared after answering so the same callback is never answered twice.
            filePathCallback = null
        }
    }
}
