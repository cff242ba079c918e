/*
 * Connects the Flutter engine to the native handlers: on configuration each channel name is bound
 * to a handler built from this activity and the name's list index, and the ringtone scope is
 * cancelled when the activity is destroyed.
 */
package com.lifestreamdynamics.lsalert

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import notifications.NotificationMethodHandler

/**
 * The app's activity. It registers the three `MethodChannel`s the Dart side
 * calls, each answered by a [NotificationMethodHandler] of its kind:
 * `notifications` (0), `ringtones` (1) and `critical_test` (2).
 */
class MainActivity : FlutterActivity() {
    /** Main-thread scope the ringtone replies are sent from; it ends with the activity. */
    val ringtoneScope = MainScope()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // The index is the handler's kind, so reordering this list changes which mode answers each
        // channel.
        listOf("notifications", "ringtones", "critical_test").forEachIndexed { kind, name ->
            MethodChannel(messenger, name).setMethodCallHandler(NotificationMethodHandler(this, kind))
        }
    }

    override fun onDestroy() {
        // Cancelling ends any ringtone reply still running in the scope, so none is sent after the
        // activity is destroyed.
        ringtoneScope.cancel()
        super.onDestroy()
    }
}
