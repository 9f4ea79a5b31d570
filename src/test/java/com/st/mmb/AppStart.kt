/*
 * The start (README): Android launches the app's launcher activity under Robolectric, and this plays
 * the Dart side. Each line of standard input, `<channel> <method> [JSON arguments]`, is sent on the
 * running engine's messenger and its answer printed; when the call starts a screen, that screen is
 * started too and its title and loaded URL are printed. `location <latitude> <longitude>` places
 * the device. Not a test: surefire does not run it.
 */
package com.st.mmb

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val printer = object : MethodChannel.Result {
        override fun success(result: Any?) = println(result)
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("error \"$errorCode\": $errorMessage")
        override fun notImplemented() = println("not implemented")
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val main = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as MainActivity
        val messenger = main.flutterEngine!!.dartExecutor.binaryMessenger
        System.`in`.bufferedReader().forEachLine { line ->
            val words = line.trim().split(Regex("\\s+"), limit = 3)
            if (words.size < 2) return@forEachLine
            if (words[0] == "location") {
                val fix = Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = words[1].toDouble()
                    longitude = words[2].toDouble()
                    time = System.currentTimeMillis()
                }
                shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(fix.provider, fix)
                return@forEachLine
            }
            val arguments = words.getOrNull(2)?.let { JSONObject(it) }?.let { json ->
                json.keys().asSequence().associateWith { json.get(it) }
            }
            messenger.send(words[0], MethodCall(words[1], arguments), printer)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(main).nextStartedActivity?.let { intent ->
                val screen = launch(intent)
                println("  screen \"${screen.findViewById<TextView>(R.id.titleTextView).text}\" loaded " +
                    shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
