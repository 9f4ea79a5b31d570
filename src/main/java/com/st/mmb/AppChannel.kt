/*
 * Dispatches calls arriving on the app method channel to native handlers by method name, and
 * answers unknown names with notImplemented. Each handler reads its arguments from the call's map
 * and answers the result. openWebPage launches a web page screen, onReadyInit only confirms
 * readiness, and reportException validates an exception report's fields before confirming.
 */
package com.st.mmb

import android.app.Activity
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object AppChannel {
    // 处理应用程序方法调用
    fun onAppMethodCall(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Logs every incoming call's name and raw arguments before dispatch.
        Log.d("AppChannel", "onMethodCall: ${call.method} ${call.arguments}")

        // 根据方法名分发不同的处理方法
        when (call.method) {
            // 打开网页
            "openWebPage" -> openWebPage(activity, call, result)
            // 应用程序准备就绪时初始化
            "onReadyInit" -> appInit(activity, call, result)

            "reportException" -> reportException(activity, call, result)

            else -> result.notImplemented()
        }
    }



    // 应用程序准备就绪时初始化
    private fun appInit(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        Log.d(
            "AppChannel",
            "appInit buglyId = ！！！！",
        )

        // Answers true at once; nothing besides the log happens here.
        result.success(true)
    }

    private fun openWebPage(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // 从方法调用参数中获取对应的值
        val arguments = call.arguments as Map<*, *>
        // Both url and title must be present strings, even though createIntent accepts a null
        // title. A missing or non-string value throws here, before the activity starts and before
        // any result is sent.
        val url = arguments["url"] as String
        val title = arguments["title"] as String
        val intent = WebPageActivity.createIntent(activity, url, title)
        activity.startActivity(intent)
        // Success means only that the activity was launched, not that the page loaded.
        result.success(true)
    }

    /**
     * The whole body is a try expression, so any failed cast below is turned into a channel error
     * instead of propagating.
     */
    private fun reportException(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result
    ) = try {
        val arguments = call.arguments as Map<*, *>
        // 类别
        val category = arguments["category"] as String?
        // 消息
        val message = arguments["message"] as String
        // 详情
        val detail = arguments["detail"] as String?
        // 用户ID
        val userId = arguments["userId"] as String?

        result.success(true)
    } catch (e: Throwable) {
        // A non-map argument or a missing or non-string message lands here. It is reported with
        // code "false", the exception's message and the exception's text as details.
        result.error("false", e.message, e.toString())
    }

}
