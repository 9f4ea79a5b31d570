/*
 * The map_base plugin's entry point: attached to an engine, it opens the "map_base" channel and
 * answers getCurrentLocation through CurrentLocation, any other method with notImplemented.
 */
package com.calriria.map_base

import com.baidu.location.BDLocation
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class MapBasePlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MethodChannel(binding.binaryMessenger, "map_base").setMethodCallHandler { call, result ->
            when (call.method) {
                "getCurrentLocation" -> CurrentLocation.getCurrentLocation(result, binding.applicationContext)
                else -> result.notImplemented()
            }
        }
    }
}

// The fix as the map sent back to Dart; the address parts are "" unless the options asked for them.
fun BDLocation.toMap(): Map<String, Any> = mapOf(
    "latitude" to latitude,
    "longitude" to longitude,
    "radius" to radius,
    "time" to time,
    "address" to address,
    "province" to province,
    "city" to city,
    "district" to district,
    "street" to street,
    "locationDescribe" to locationDescribe,
)
