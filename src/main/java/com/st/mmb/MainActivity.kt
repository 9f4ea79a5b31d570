/*
 * Flutter host activity that, once its engine is configured, opens the "com.st.mmb/app" method
 * channel and forwards every call on it to AppChannel, passing itself as the activity.
 */
package com.st.mmb

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    // 当配置 FlutterEngine 时调用
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The superclass setup runs first, and only then is the channel handler attached.
        setupMethodChannel(flutterEngine)
    }

    // 设置 Flutter 的 MethodChannel 以便在 Dart 端和 Android 端之间进行通信
    private fun setupMethodChannel(flutterEngine: FlutterEngine) {
        // 创建 MethodChannel
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.st.mmb/app"
        ).setMethodCallHandler { call, result ->
            // 当从 Flutter 端接收到方法调用时,委托给 AppChannel处理
            AppChannel.onAppMethodCall(this, call, result)
        }
    }

}
