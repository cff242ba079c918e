// Stand-in for Flutter's BinaryMessenger: it keeps each channel's handler and carries the Dart side's
// calls to it, already decoded.
package io.flutter.plugin.common

/**
 * Flutter's BinaryMessenger is an interface, not a class.
 */
class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
