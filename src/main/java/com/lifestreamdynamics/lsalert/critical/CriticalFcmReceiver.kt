/*
 * Turns a push broadcast into a posted or cancelled notification. onReceive reads alert_id, type
 * and severity from the intent's string extras into a decision, then acts on it. raise posts a
 * full-screen alarm under an id derived from the alert_id, so a later resolved push for that alert
 * cancels the notification it posted. Nothing is kept between broadcasts.
 */
package com.lifestreamdynamics.lsalert.critical

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.lifestreamdynamics.lsalert.MainActivity
import critical.CriticalAction
import critical.CriticalNotificationIds
import critical.CriticalResolutionCleanup
import critical.NativeCriticalPushDecision

/**
 * Takes a [NativeCriticalPushDecision] for each push, read from the intent's
 * string extras: a `resolved` one cancels its alert's notification, a
 * `critical` one raises it, anything else is left to the Flutter side.
 */
class CriticalFcmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val alertId = intent.getStringExtra("alert_id")
        val decision = when {
            // alert_id is checked first, so any push lacking it is ignored whatever its type or
            // severity, and the !! on alertId below never sees null.
            alertId == null -> NativeCriticalPushDecision(CriticalAction.IGNORE, null)
            // type is checked before severity, so a push with type resolved and severity critical
            // cancels instead of raising.
            intent.getStringExtra("type") == "resolved" -> NativeCriticalPushDecision(
                CriticalAction.RESOLVE,
                CriticalResolutionCleanup(alertId, CriticalNotificationIds(alertId)),
            )
            intent.getStringExtra("severity") == "critical" -> NativeCriticalPushDecision(CriticalAction.RAISE, null)
            else -> NativeCriticalPushDecision(CriticalAction.IGNORE, null)
        }
        val notifMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        when (decision.action) {
            CriticalAction.RAISE -> raise(context, notifMgr, intent, CriticalNotificationIds(alertId!!))
            // Only the RESOLVE branch above builds a cleanup, so it is non-null here.
            CriticalAction.RESOLVE -> notifMgr.cancel(decision.cleanup!!.notificationIds.notificationId)
            CriticalAction.IGNORE -> Log.i("CriticalFcmReceiver", "push ignored: alert_id=$alertId")
        }
    }

    /**
     * The `critical_alerts` channel is created only when the app has none of
     * that id, so one the Dart side set up stays as it is.
     */
    private fun raise(context: Context, notifMgr: NotificationManager, intent: Intent, ids: CriticalNotificationIds) {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifMgr.getNotificationChannel("critical_alerts") == null) {
                notifMgr.createNotificationChannel(
                    NotificationChannel("critical_alerts", "Critical alerts", NotificationManager.IMPORTANCE_HIGH),
                )
            }
            Notification.Builder(context, "critical_alerts")
        } else {
            // Below Android O there are no notification channels, so this builder takes no channel
            // id.
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        // Both intents open the app with the payload's extras.
        val app = Intent(context, MainActivity::class.java).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The notification id doubles as the request code, so each alert has its own
        // PendingIntent, and FLAG_UPDATE_CURRENT gives a repeated push for the same alert the
        // newer extras.
        val open = PendingIntent.getActivity(
            context, ids.notificationId, app, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // A missing trigger_name falls back to "Critical alert"; a missing message leaves the
        // notification without text.
        val notification = builder
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(intent.getStringExtra("trigger_name") ?: "Critical alert")
            .setContentText(intent.getStringExtra("message"))
            .setCategory(Notification.CATEGORY_ALARM)
            .setFullScreenIntent(open, true)
            .setContentIntent(open)
            .build()
        // A second raise for the same alert replaces the notification already shown instead of
        // adding another.
        notifMgr.notify(ids.notificationId, notification)
    }
}
