package com.st.mmb

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Answers of the channels as the Dart side would see them. */
class Answers : MethodChannel.Result {
    /**
     * Replies are kept in arrival order: a success as its result's toString, an error as "error "
     * plus its code, so an error coded false reads "error false".
     */
    val all = mutableListOf<String>()
    override fun success(result: Any?) { all += "$result" }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { all += "error $errorCode" }
    override fun notImplemented() { all += "not implemented" }
}

/** Starts the app's launcher activity as Android would and sends calls on its engine. */
fun startApp(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Fails the start early if the launcher intent does not name MainActivity.
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    // setup runs create, start and resume; create builds the engine, which registers the plugins.
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
}

/**
 * Returns the list of the Answers passed in, so reusing one Answers across calls accumulates all
 * their replies.
 */
fun MainActivity.send(channel: String, method: String, arguments: Any? = null, answers: Answers = Answers()): List<String> {
    flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), answers)
    shadowOf(Looper.getMainLooper()).idle()
    return answers.all
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = startApp()
    }

    @Test
    fun startsWithItsApplicationChannelAndPlugins() {
        assertTrue(main.application is MyApplication)
        assertEquals(listOf("true"), main.send("com.st.mmb/app", "onReadyInit"))
        // Checks only that map_base is registered: with no fix placed, the reply can be an error.
        assertTrue(main.send("map_base", "getCurrentLocation").single() != "not implemented")
    }

    @Test
    fun openWebPageOpensTheScreen() {
        val args = mapOf("url" to "https://example.org/orders", "title" to "Orders")
        assertEquals(listOf("true"), main.send("com.st.mmb/app", "openWebPage", args))
        // nextStartedActivity hands over the intent that openWebPage started; the test launches it
        // itself, since Robolectric starts no activity on its own.
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        assertEquals("Orders", screen.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals("https://example.org/orders", shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun reportExceptionNeedsAMessage() {
        val report = mapOf("category" to "net", "message" to "timeout", "detail" to "GET /orders", "userId" to "u7")
        assertEquals(listOf("true"), main.send("com.st.mmb/app", "reportException", report))
        // A report without a message is answered with error code false.
        assertEquals(listOf("error false"), main.send("com.st.mmb/app", "reportException", mapOf("category" to "net")))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals(listOf("not implemented"), main.send("com.st.mmb/app", "shareFile"))
    }
}

@RunWith(RobolectricTestRunner::class)
class WebPageActivityTest {
    /**
     * Built per test instance, so each test gets a fresh screen that has loaded /a.
     */
    private val controller = Robolectric.buildActivity(
        WebPageActivity::class.java,
        WebPageActivity.createIntent(RuntimeEnvironment.getApplication(), "https://example.org/a", "Orders"),
    ).setup()
    private val screen = controller.get()
    private val webView = screen.findViewById<WebView>(R.id.webView)

    @Test
    fun showsThePageKeepsLinksCancelsBadCertificatesAndGoesBack() {
        assertEquals("Orders", screen.findViewById<TextView>(R.id.titleTextView).text.toString())
        val web = shadowOf(webView)
        assertEquals("https://example.org/a", web.lastLoadedUrl)

        // The client keeps the link in the same view: it returns true, and the view loads the URL
        // itself.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, "https://example.org/b"))
        assertEquals("https://example.org/b", web.lastLoadedUrl)

        val window = webView.WebViewTransport()
        // The new window is handed over through the message's WebViewTransport; the test expects
        // links opened in it to load in the first view.
        assertTrue(web.webChromeClient.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, window)))
        shadowOf(window.webView).webViewClient.shouldOverrideUrlLoading(window.webView, "https://example.org/c")
        assertEquals("https://example.org/c", web.lastLoadedUrl)

        var cancelled = false
        // A null SslError is enough: the test expects the load to be cancelled even without error
        // details.
        web.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null as SslError?)
        assertTrue(cancelled)

        screen.findViewById<ImageButton>(R.id.back_button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fileInputGetsTheChosenFiles() {
        val one = Uri.parse("content://files/1")
        val two = Uri.parse("content://files/2")
        assertArrayEquals(arrayOf(one), choose(Activity.RESULT_OK, Intent().setData(one)))
        // Several chosen files arrive in clipData, and the test expects its items in order.
        val several = Intent().apply { clipData = ClipData.newRawUri("", one).apply { addItem(ClipData.Item(two)) } }
        assertArrayEquals(arrayOf(one, two), choose(Activity.RESULT_OK, several))
        assertNull(choose(Activity.RESULT_CANCELED, null))
    }

    private fun choose(resultCode: Int, data: Intent?): Array<Uri>? {
        // Starts as an empty array rather than null, so a callback given null can be told apart
        // from no callback at all.
        var chosen: Array<Uri>? = arrayOf()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen = it }, params))
        // Answers the chooser intent that the screen started for result, as a file picker would.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, resultCode, data)
        return chosen
    }
}
