/*
 * Stand-in for Baidu's location fix (served by no registry): where the device is, how exactly,
 * when, and the address parts when they were asked for ("" otherwise).
 */
package com.baidu.location

class BDLocation(val latitude: Double, val longitude: Double, val radius: Float, val time: String) {
    var address = ""
    var province = ""
    var city = ""
    var district = ""
    var street = ""
    var locationDescribe = ""
}

/** Told of each fix the client gets, null when there is none. */
abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(bdLocation: BDLocation?)
}
