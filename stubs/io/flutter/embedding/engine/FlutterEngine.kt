/*
 * Stand-in for Flutter's engine (served by no registry): it runs no Dart code. It holds the
 * messenger that method channels talk through, passing calls and answers as objects, and the
 * plugins added to it.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(context.applicationContext, dartExecutor.binaryMessenger)
}

/** Delivers a call sent on a channel name to that channel's handler; no handler: not implemented. */
class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val binaryMessenger: BinaryMessenger get() = this

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun send(channel: String, call: MethodCall, callback: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, callback) ?: callback.notImplemented()
    }
}

class PluginRegistry(private val context: Context, private val messenger: BinaryMessenger) {
    fun add(plugin: FlutterPlugin) =
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, messenger))
}
