/*
 * Stand-in for Baidu's location options (served by no registry). The stand-in client honours
 * whether GPS is opened and whether the address and its description are wanted; the other
 * settings have no effect on it (one fix per start or request, coordinates as the device gives).
 */
package com.baidu.location

class LocationClientOption {
    enum class LocationMode { Hight_Accuracy }

    var openGps = false
        private set
    var needAddress = false
        private set
    var needLocationDescribe = false
        private set

    fun setOpenGps(open: Boolean) { openGps = open }
    fun setIsNeedAddress(need: Boolean) { needAddress = need }
    fun setIsNeedLocationDescribe(need: Boolean) { needLocationDescribe = need }

    fun setLocationMode(mode: LocationMode) {}
    fun setCoorType(type: String) {}
    fun setScanSpan(span: Int) {}
    fun setLocationNotify(notify: Boolean) {}
    fun setIgnoreKillProcess(ignore: Boolean) {}
    fun setIsNeedLocationPoiList(need: Boolean) {}
    fun SetIgnoreCacheException(ignore: Boolean) {}
    fun setEnableSimulateGps(enable: Boolean) {}
}
