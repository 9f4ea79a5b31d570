/*
 * Serves one-shot current-location requests from Flutter method channels through a single Baidu
 * location client shared by the whole process. Each getCurrentLocation call records its time and
 * queues its channel result in a shared set. It then creates the client on first use, with this
 * object registered as its listener, and either asks a running client for a fresh fix or starts
 * it. When a fix arrives, onReceiveLocation answers every queued result with the same data, or
 * with an error if none came, and empties the queue. A delayed check can stop the client once no
 * request has come in for a while.
 */
package com.calriria.map_base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import io.flutter.plugin.common.MethodChannel
import java.util.Date

object CurrentLocation : BDAbstractLocationListener() {
    /**
     * Bound to the main looper, so the delayed stop check runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 存储所有请求方法通道结果的集合
    private val callbacks: MutableSet<MethodChannel.Result> = mutableSetOf()
    /**
     * Null until the first request, then created once and reused by every later call.
     */
    private var locationClient: LocationClient? = null

    // 最后一次调用获取当前位置方法的时间戳
    private var latestInvokeTime: Date? = null

    // 获取当前位置信息
    fun getCurrentLocation(
        result: MethodChannel.Result,
        appContext: Context
    ) {
        // Read by the delayed stop check to tell whether a request came in recently.
        latestInvokeTime = Date()

        // 将结果添加到回调集合中
        callbacks.add(result)

        // 如果定位客户端未初始化,则进行初始化
        if (locationClient == null) {
            // Only the first caller's context is used; contexts passed by later calls are ignored
            // once the client exists.
            locationClient =
                LocationClient(appContext, getLocationClientOptions())
                    .also {
                        // 注册定位监听器
                        it.registerLocationListener(this@CurrentLocation)
                    }
        }

        // 如果定位客户端已启动,则直接请求定位
        // 否则启动定位客户端
        if (locationClient?.isStarted == true) {
            // A scan span of 0 yields one fix per start, so a client that is already running must
            // be asked explicitly for another fix.
            locationClient?.requestLocation()
        } else {
            locationClient?.start()
        }
        stopLocationClientAfterSometime()
    }

    // 获取定位客户端选项
    private fun getLocationClientOptions(): LocationClientOption {
        // Read once when the client is created, so a change here only affects a newly created
        // client.
        return LocationClientOption().apply {
            // 设置定位模式为高精度模式
            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            // 设置坐标类型为国家测绘局坐标系
            setCoorType("gcj02")
            // 设置扫描间隔,0表示只定位一次
            setScanSpan(0)
            // 设置是否需要地址信息
            setIsNeedAddress(true)
            // 设置是否打开GPS
            setOpenGps(true)
            // 设置是否在GPS有效时输出GPS结果
            setLocationNotify(false)
            // 设置定位进程退出后是否停止定位服务
            setIgnoreKillProcess(false)
            // 设置是否需要位置语义化结果
            setIsNeedLocationDescribe(true)
            // 设置是否需要POI列表
            setIsNeedLocationPoiList(false)
            // 设置是否忽略缓存异常
            SetIgnoreCacheException(false)
            // 设置是否开启定位模拟保护
            setEnableSimulateGps(false)
        }
    }

    // 定位监听器的回调方法
    override fun onReceiveLocation(bdLocation: BDLocation?) {
        Log.d(
            "MapBase",
            "callbacks=${callbacks.size}, onReceiveLocation: $bdLocation",
        )
        // 将BDLocation对象转换为Map对象
        val map = bdLocation?.toMap()

        // 复制回调集合的快照
        val callbackSnapshot = callbacks.toList()

        // 清空待执行回调集合
        callbacks.clear()

        // 遍历快照集合,执行每个回调方法
        for (pendingItem in callbackSnapshot) {
            // Every queued result gets the same map. The set was copied and cleared before this
            // loop, so each result is answered at most once, and a result added while answering
            // waits for the next fix.
            if (map != null) {
                pendingItem.success(map)
            } else {
                // A null location fails every waiting caller with code "-1".
                pendingItem.error("-1", "bdLocation is null", null)
            }
        }
    }

    // 延迟指定时间后停止定位客户端
    private fun stopLocationClientAfterSometime(
        delayTime: Long = 15000
    ) {
        // 延迟执行停止定位客户端的操作
        handler.postDelayed(
            // 延迟指定时间后执行停止定位客户端的操作
            {
                // 如果当前时间与最后调用时间的差距大于12秒,则停止定位客户端
                if (Date().time - latestInvokeTime!!.time > 12000) {
                    // With the default delay, the check runs 15 s after posting and stops the
                    // client only if no call came in the last 12 s. For example, with calls at 0 s
                    // and 5 s, the check at 15 s sees 10 s and keeps the client running.
                    locationClient?.stop()
                }
            }, delayTime // 延迟指定时间执行
        )
    }
}
