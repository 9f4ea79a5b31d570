/*
 * Stand-in for Flutter's messenger (served by no registry): calls and answers pass as objects,
 * without Flutter's byte codec.
 */
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun send(channel: String, call: MethodCall, callback: MethodChannel.Result)
}
