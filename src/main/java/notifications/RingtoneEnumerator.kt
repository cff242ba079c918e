package notifications

import android.content.Context
import android.media.RingtoneManager
import android.util.Log

/**
 * Lists the device's sounds of every ringtone type through [RingtoneManager],
 * one `{id, label, uri}` map per cursor row in row order. Rows without a title
 * or a ringtone URI are skipped. A denied or failed query is logged and yields
 * the rows read so far.
 */
internal class RingtoneEnumerator(private val context: Context) {
    fun enumerate(): List<Map<String, String>> {
        val rows = mutableListOf<Map<String, String>>()
        val ringtoneManager = RingtoneManager(context).apply {
            // TYPE_ALL includes ringtone, notification and alarm sounds in one cursor.
            setType(RingtoneManager.TYPE_ALL)
        }
        try {
            @Suppress("UseWithIndex")
            ringtoneManager.cursor.use { c ->
                while (c.moveToNext()) {
                    // The position is read first because getRingtoneUri looks the row up by
                    // position.
                    val position = c.position
                    val title = c.getString(RingtoneManager.TITLE_COLUMN_INDEX) ?: continue
                    val uri = ringtoneManager.getRingtoneUri(position) ?: continue
                    val uriString = uri.toString()
                    // id and uri carry the same string, so ids are as unique as the URIs.
                    rows += mapOf(
                        "id" to uriString,
                        "label" to title,
                        "uri" to uriString,
                    )
                }
            }
        } catch (e: SecurityException) {
            // A denied query degrades to the rows read so far.
            Log.w("RingtoneCatalog", "ringtone enumeration denied: ${e.message}")
            // Rows appended before the exception are kept in the reply.
            return rows
        } catch (e: Exception) {
            // Any other failure also degrades instead of throwing.
            Log.w("RingtoneCatalog", "ringtone enumeration failed: ${e.message}", e)
            return rows
        }
        return rows
    }
}
