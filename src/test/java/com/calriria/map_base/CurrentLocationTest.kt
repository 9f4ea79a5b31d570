/*
 * Drives getCurrentLocation on the map_base channel through the launched app, with the device's
 * fix set in Robolectric's LocationManager. Before each test, CurrentLocation's locationClient
 * field is cleared by reflection. The tests then check that queued callers share one answer, what
 * a missing fix returns, and when the client stops.
 */
package com.calriria.map_base

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.baidu.location.LocationClient
import com.st.mmb.Answers
import com.st.mmb.send
import com.st.mmb.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CurrentLocationTest {
    /**
     * Passing null as the receiver works because the field is static; the same handle both clears
     * the client and reads the one a test started.
     */
    private val client = CurrentLocation::class.java.getDeclaredField("locationClient").apply { isAccessible = true }
    private val main by lazy { startApp() }

    @Before
    fun newClient() {
        // CurrentLocation is one per process; each test's application needs a client of its own.
        client.set(null, null)
    }

    private fun placeDevice(latitude: Double, longitude: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    @Test
    fun queuedCallersShareOneFixAndNoFixIsAnError() {
        assertEquals(listOf("error -1"), main.send("map_base", "getCurrentLocation"))

        placeDevice(31.2304, 121.4737)
        val first = Answers()
        val channel = main.flutterEngine!!.dartExecutor.binaryMessenger
        channel.send("map_base", io.flutter.plugin.common.MethodCall("getCurrentLocation", null), first)
        val second = main.send("map_base", "getCurrentLocation").single()
        assertEquals(listOf(second), first.all)
        assertTrue(second, second.startsWith("{latitude=31.2304, longitude=121.4737,"))

        placeDevice(39.9042, 116.4074)
        assertTrue(main.send("map_base", "getCurrentLocation").single().startsWith("{latitude=39.9042, longitude=116.4074,"))
    }

    @Test
    fun clientStopsTwelveSecondsAfterTheLastRequest() {
        // The check runs on the main looper's clock and compares the wall clock: both are advanced.
        val looper = shadowOf(Looper.getMainLooper())
        main.send("map_base", "getCurrentLocation")
        val started = client.get(null) as LocationClient
        Thread.sleep(1_500)
        looper.idleFor(Duration.ofSeconds(5))
        main.send("map_base", "getCurrentLocation")
        Thread.sleep(11_000)
        looper.idleFor(Duration.ofSeconds(10))
        // The second request came 1.5 s after the first, and 11 s of wall clock have passed since
        // then, under twelve. Another 1.5 s brings the gap to 12.5 s.
        assertTrue("the last request came 11 s before the first check", started.isStarted)
        Thread.sleep(1_500)
        looper.idleFor(Duration.ofSeconds(5))
        assertTrue("no request for 12.5 s at the second check", !started.isStarted)
    }
}
