/*
 * Drives the activity's three channels through the call helper and checks both the text replies
 * and what the shadowed NotificationManager and application recorded. The activity is a field, and
 * JUnit makes a new test instance for each test, so every test gets its own activity. Its setup
 * runs onCreate, which registers the handlers before any call. The helpers wrap the argument maps
 * each channel expects.
 */
package com.lifestreamdynamics.lsalert

import android.app.*
import android.provider.Settings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Each job, called through the channels of a started [MainActivity]. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * channelId defaults to null, so a map is sent even to methods that need no id.
     */
    private fun policy(method: String, channelId: String? = null) =
        activity.call("notifications", method, mapOf("channelId" to channelId))

    private fun critical(data: Map<String, Any?>?) =
        activity.call("critical_test", "fireSyntheticCritical", mapOf("data" to data))

    private fun alerts() = manager.getNotificationChannel("critical_alerts")

    @Test
    fun policyAccessFollowsTheManagerAndOpensItsSettings() {
        shadowOf(manager).setNotificationPolicyAccessGranted(true)
        assertEquals("success: true", policy("isNotificationPolicyAccessGranted"))
        shadowOf(manager).setNotificationPolicyAccessGranted(false)
        assertEquals("success: false", policy("isNotificationPolicyAccessGranted"))
        assertEquals("success: true", policy("openNotificationPolicyAccessSettings"))
        // nextStartedActivity takes the intent the handler started, so a later check cannot see it
        // again.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, app.nextStartedActivity.action)
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // second open is expected to reply false.
        app.checkActivities(true)
        assertEquals("success: false", policy("openNotificationPolicyAccessSettings"))
    }

    @Test
    fun fullScreenIntentIsReadAndOpensTheAppsOwnPage() {
        // Robolectric's manager grants no full-screen intents.
        assertEquals("success: false", policy("canUseFullScreenIntent"))
        assertEquals("success: true", policy("openFullScreenIntentSettings"))
        val started = app.nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, started.action)
        // The package URI names this app, so the page opened is this app's own entry.
        assertEquals("package:com.lifestreamdynamics.lsalert", started.dataString)
    }

    @Test
    fun bypassDndMakesAnExistingChannelPublicAndBypassing() {
        manager.createNotificationChannel(NotificationChannel("critical_alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH))
        assertEquals("success: true", policy("setBypassDndAndPublic", "critical_alerts"))
        assertTrue(alerts().canBypassDnd())
        assertEquals(Notification.VISIBILITY_PUBLIC, alerts().lockscreenVisibility)
        // A blank id, here a single space, counts as missing and gives an error rather than false.
        assertEquals("INVALID_ARGUMENT: channelId is required", policy("setBypassDndAndPublic", " "))
        assertEquals("success: false", policy("setBypassDndAndPublic", "unknown"))
        assertNull(manager.getNotificationChannel("unknown"))
    }

    @Test
    fun ringtonesComeInOrderWithoutUntitledRows() {
        insertSounds("Siren", null, "Beacon")
        val uri = "content://media/internal/audio/media/"
        // The stub sorts by title_key: "1" for the untitled row, then "Beacon" and "Siren", whose
        // _ids are 2, 3 and 1. The untitled row is left out, and each id and uri is the internal
        // audio URI plus the row's _id.
        assertEquals(
            "success: [{id=${uri}3, label=Beacon, uri=${uri}3}, {id=${uri}1, label=Siren, uri=${uri}1}]",
            activity.call("ringtones", "enumerateSystemRingtones"),
        )
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        for (channel in listOf("notifications", "ringtones", "critical_test")) {
            assertEquals("notImplemented", activity.call(channel, "unknown"))
        }
    }

    @Test
    fun criticalPushIsRaisedWithItsPayloadThenResolved() {
        // The Long timestamp and the extra unlisted key are checked below: the opened intent must
        // carry the timestamp as the text "17" and must not carry that key.
        assertEquals("success: null", critical(mapOf("severity" to "critical", "alert_id" to "a1",
            "trigger_name" to "Disk full", "message" to "98% used", "timestamp" to 17L, "unlisted" to "x")))
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Disk full", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("98% used", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alerts().importance)
        // savedIntent is the Intent the full-screen PendingIntent was built from.
        val opened = shadowOf(posted.fullScreenIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals("17", opened.getStringExtra("timestamp"))
        assertFalse(opened.hasExtra("unlisted"))

        // The same alert_id gives the same notification id, so this resolve cancels the one posted
        // above.
        assertEquals("success: null", critical(mapOf("type" to "resolved", "alert_id" to "a1")))
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun criticalPushWithoutDataIdOrSeverityPostsNothing() {
        assertEquals("INVALID_ARGUMENT: data map is required", critical(null))
        // A push lacking alert_id and one whose severity is not critical both reply success, yet
        // neither posts anything.
        for (data in listOf(mapOf("severity" to "critical"), mapOf("severity" to "warning", "alert_id" to "a2"))) {
            assertEquals("success: null", critical(data))
        }
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
