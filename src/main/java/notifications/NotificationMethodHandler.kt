/*
 * Answers Flutter method-channel calls for the host activity, dispatching first on the
 * constructor's kind and then on the method name. The policy calls read NotificationManager state
 * or launch system settings screens, and they reply synchronously with a boolean. Ringtone
 * enumeration runs in the activity's ringtoneScope with the cursor work on Dispatchers.IO, so its
 * reply arrives after onMethodCall has returned. The synthetic-critical call forwards a map to
 * CriticalTestBridge, which runs the FCM receiver on the calling thread before the reply is sent.
 * Every answer goes through the passed Result, as success, error or notImplemented.
 */
package notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.lifestreamdynamics.lsalert.MainActivity
import critical.CriticalTestBridge
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * `MethodChannel` handler for the notification-policy calls, the ringtone
 * enumeration call and the synthetic-critical test call. [kind] picks which
 * set it answers: 0 the notification-policy calls, 1 the ringtone call, any
 * other value the synthetic-critical call.
 */
internal class NotificationMethodHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> handleNotificationPolicy(call, result)
            1 -> handleRingtones(call, result)
            else -> handleCriticalTest(call, result)
        }
    }

    private fun handleNotificationPolicy(call: MethodCall, result: MethodChannel.Result) {
        // The manager is lazy, so it is fetched only by the branches that read it.
        // openNotificationPolicyAccessSettings, for example, never touches it.
        @Suppress("DEPRECATION")
        val notifMgr by lazy {
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        when (call.method) {
            "isNotificationPolicyAccessGranted" -> {
                result.success(notifMgr.isNotificationPolicyAccessGranted)
            }
            "openNotificationPolicyAccessSettings" -> {
                // Only ActivityNotFoundException is mapped to a false reply, for when no settings
                // activity resolves. Any other exception thrown by startActivity propagates out of
                // the handler.
                val ok = try {
                    val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    true
                } catch (e: ActivityNotFoundException) {
                    false
                }
                result.success(ok)
            }
            "canUseFullScreenIntent" -> {
                // Below SDK 34 there is no user-revocable full-screen-intent
                // gate, so report it as usable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // This branch is guarded because canUseFullScreenIntent exists only from SDK
                    // 34.
                    result.success(notifMgr.canUseFullScreenIntent())
                } else {
                    result.success(true)
                }
            }
            "openFullScreenIntentSettings" -> {
                // The settings page only exists on SDK 34+; older SDKs report false.
                val ok = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        // The package URI built from activity.packageName opens this app's own
                        // page rather than the app list.
                        val intent = Intent(
                            Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                            Uri.fromParts("package", activity.packageName, null),
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        true
                    } catch (e: ActivityNotFoundException) {
                        false
                    }
                } else {
                    false
                }
                result.success(ok)
            }
            "setBypassDndAndPublic" -> {
                val channelId = call.argument<String>("channelId")
                // Both a missing argument and a blank one such as "  " are rejected. The return
                // keeps the handler from also sending a success reply.
                if (channelId.isNullOrBlank()) {
                    result.error("INVALID_ARGUMENT", "channelId is required", null)
                    return
                }
                // The reply stays false below SDK 26 and when no channel with that id exists,
                // because this branch never creates a channel.
                var granted = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Republish the existing channel with DND bypass and public
                    // lockscreen visibility; the reply tells whether the system
                    // kept the bypass.
                    val chan = notifMgr.getNotificationChannel(channelId)
                    if (chan != null) {
                        chan.setBypassDnd(true)
                        @Suppress("DEPRECATION")
                        chan.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        notifMgr.createNotificationChannel(chan)
                        // The channel is read again from the manager instead of checking chan. The
                        // local object still holds the requested true, while the fresh copy shows
                        // what the system actually stored.
                        granted = notifMgr.getNotificationChannel(channelId).canBypassDnd()
                    }
                }
                result.success(granted)
            }
            else -> result.notImplemented()
        }
    }

    private fun handleRingtones(call: MethodCall, result: MethodChannel.Result) {
        // Enumerates off the main thread and replies exactly once, with the
        // list or with an error.
        when (call.method) {
            "enumerateSystemRingtones" -> {
                val appContext = activity.applicationContext
                activity.ringtoneScope.launch {
                    try {
                        // withContext runs the blocking cursor query on the IO pool. The coroutine
                        // then resumes in ringtoneScope's own context to send the reply.
                        val ringtones = withContext(Dispatchers.IO) {
                            RingtoneEnumerator(appContext).enumerate()
                        }
                        result.success(ringtones)
                    } catch (e: Exception) {
                        result.error(
                            "ringtone_enumerate_failed",
                            e.message,
                            null,
                        )
                    }
                }
            }
            else -> result.notImplemented()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleCriticalTest(call: MethodCall, result: MethodChannel.Result) {
        // Hands a synthetic payload map straight to the critical FCM receiver.
        if (call.method == "fireSyntheticCritical") {
            // The value is null both when the key is absent and when it was sent as null, and
            // either case produces INVALID_ARGUMENT.
            val data = call.argument<Map<String, Any?>>("data")
            if (data == null) {
                result.error("INVALID_ARGUMENT", "data map is required", null)
                return
            }
            try {
                // Dispatch is synchronous, so success(null) is sent only after the receiver's
                // onReceive returns. Anything it throws is reported as
                // critical_test_dispatch_failed with the exception's message.
                CriticalTestBridge.dispatchSyntheticCritical(
                    activity.applicationContext,
                    data,
                )
                result.success(null)
            } catch (e: Exception) {
                result.error("critical_test_dispatch_failed", e.message, null)
            }
        } else {
            result.notImplemented()
        }
    }
}
