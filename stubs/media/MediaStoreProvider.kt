// Stand-in for the device's media store, registered for authority `media`: it keeps the rows inserted
// into it, per URI, and answers a query with them in the projection asked for, by title_key.
package media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri

class MediaStoreProvider : ContentProvider() {
    private val rows = mutableMapOf<Uri, MutableList<ContentValues>>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val table = rows.getOrPut(uri) { mutableListOf() }
        table += ContentValues(values).apply { put("_id", table.size + 1L) }
        return ContentUris.withAppendedId(uri, table.size.toLong())
    }

    /**
     * Selection, arguments and sort order are ignored, whereas the device's media store applies
     * them; rows here always come back sorted by title_key.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply {
            for (row in rows[uri].orEmpty().sortedBy { it.getAsString("title_key") }) {
                addRow(projection.orEmpty().map { row.get(it) })
            }
        }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
