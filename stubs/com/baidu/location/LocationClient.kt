/*
 * Stand-in for Baidu's location client, a device and a server that no registry serves. It takes
 * the device's position from Android's LocationManager: the last known fix of the GPS (when the
 * option opens it), else of the network provider, with the address parts from Geocoder when the
 * option asks for them and one is present. Each start or request hands one fix, or null when the
 * device has none, to the listeners on the main thread. Coordinates are not shifted to gcj02.
 */
package com.baidu.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocationClient(private val context: Context, private val option: LocationClientOption) {
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private val handler = Handler(Looper.getMainLooper())

    var isStarted = false
        private set

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun start() {
        isStarted = true
        requestLocation()
    }

    fun stop() {
        isStarted = false
    }

    fun requestLocation() {
        val location = locate()
        handler.post { listeners.forEach { it.onReceiveLocation(location) } }
    }

    private fun locate(): BDLocation? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOfNotNull(LocationManager.GPS_PROVIDER.takeIf { option.openGps }, LocationManager.NETWORK_PROVIDER)
        val fix = try {
            providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        } catch (e: SecurityException) {
            null
        } ?: return null
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(fix.time))
        val location = BDLocation(fix.latitude, fix.longitude, fix.accuracy, time)
        if ((option.needAddress || option.needLocationDescribe) && Geocoder.isPresent()) {
            val address = try {
                Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
            } catch (e: IOException) {
                null
            } ?: return location
            if (option.needAddress) {
                location.address = address.getAddressLine(0) ?: ""
                location.province = address.adminArea ?: ""
                location.city = address.locality ?: ""
                location.district = address.subLocality ?: ""
                location.street = address.thoroughfare ?: ""
            }
            if (option.needLocationDescribe) location.locationDescribe = address.featureName ?: ""
        }
        return location
    }
}
