package critical

import android.content.Context
import android.content.Intent
import android.util.Log
import com.lifestreamdynamics.lsalert.critical.CriticalFcmReceiver

/**
 * Routes a synthetic critical payload map to [CriticalFcmReceiver] as an
 * ordinary `com.google.android.c2dm.intent.RECEIVE` intent.
 */
internal object CriticalTestBridge {
    // Payload keys copied into the intent's extras, as strings.
    private val FORWARDED_KEYS = listOf(
        "severity", "alert_id", "server_id", "trigger_name", "message",
        "ack_sig", "ack_sig_expires_at",
        "type", "origin", "timestamp", "actions", "sound",
    )

    /**
     * Builds a `com.google.android.c2dm.intent.RECEIVE` intent from the
     * non-null values of the forwarded keys and hands it to
     * [CriticalFcmReceiver.onReceive] directly, on the calling thread.
     */
    fun dispatchSyntheticCritical(context: Context, data: Map<String, Any?>) {
        // The receiver is given the application context, never the caller's.
        val appContext = context.applicationContext
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        for (key in FORWARDED_KEYS) {
            // Absent or null values leave the extra unset, other values arrive as their toString()
            // text, and unlisted keys are dropped.
            data[key]?.toString()?.let { intent.putExtra(key, it) }
        }
        Log.i(
            "CriticalTestBridge",
            "dispatching synthetic critical to CriticalFcmReceiver " +
                "(alert_id=${data["alert_id"]}, severity=${data["severity"]})",
        )
        // A fresh receiver runs synchronously; anything it throws reaches the caller.
        CriticalFcmReceiver().onReceive(appContext, intent)
    }
}
