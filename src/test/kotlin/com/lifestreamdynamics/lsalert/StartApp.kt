/*
 * Holds the helpers the tests share and a smoke run that prints each method's reply instead of
 * asserting it. call sends a MethodCall through the stub messenger and turns the Result callback
 * into text. insertSounds fills the stub media store before a ringtone call.
 */
package com.lifestreamdynamics.lsalert

import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import media.MediaStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Starts the app as a device would, plays the Dart side once on each method and prints the replies. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        insertSounds("Siren", "Beacon", "Chime")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val push = mapOf("severity" to "critical", "alert_id" to "a1", "trigger_name" to "Disk full", "message" to "98% used")
        // One map holding both data and channelId is passed to every method.
        val arguments = mapOf("data" to push, "channelId" to "critical_alerts")
        // critical_test runs first, so the raised push has created the critical_alerts channel
        // before setBypassDndAndPublic looks it up.
        for ((channel, methods) in listOf(
            "critical_test" to listOf("fireSyntheticCritical"),
            "notifications" to listOf("isNotificationPolicyAccessGranted", "openNotificationPolicyAccessSettings",
                "canUseFullScreenIntent", "openFullScreenIntentSettings", "setBypassDndAndPublic"),
            "ringtones" to listOf("enumerateSystemRingtones"),
        )) {
            for (method in methods) println("$channel.$method -> ${activity.call(channel, method, arguments)}")
        }
    }
}

/** Sends a call as the Dart side does; the reply is `success: value`, `CODE: message` or `notImplemented`. */
fun MainActivity.call(channel: String, method: String, arguments: Map<String, Any?>? = null): String? {
    var reply: String? = null
    flutterEngine.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { reply = "success: $result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "$errorCode: $errorMessage" }
        override fun notImplemented() { reply = "notImplemented" }
    })
    // The ringtone reply comes back from an IO thread through the main looper.
    for (i in 0 until 500) {
        // It runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all,
        // before returning null; a reply given during send is seen at the first check.
        if (reply != null) break
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return reply
}

/** Puts a sound per title into the media store, as a device holds them; a null title stays unset. */
fun insertSounds(vararg titles: String?) {
    Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    for ((i, title) in titles.withIndex()) {
        // A null title is stored as null and its title_key becomes its index, e.g. "1" for the
        // second sound, which sorts ahead of titles starting with a letter.
        val row = ContentValues().apply { put("title", title); put("title_key", title ?: "$i") }
        // The stub gives the rows _id 1, 2 and 3 in insert order.
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row)
    }
}
