/*
 * Stand-in for Android's MediaStore provider, which Robolectric (the Android host here) lacks: it
 * keeps each inserted download as a file under the folder named by "rallatix.downloads", at the
 * row's RELATIVE_PATH and DISPLAY_NAME. The launcher and the tests register it; the app's export
 * code runs against it unchanged.
 */
package com.rallatix.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

class MediaStoreStandIn : ContentProvider() {

    private val files = mutableMapOf<Long, File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val root = File(System.getProperty("rallatix.downloads", "target/downloads"))
        val folder = File(root, values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "Download")
        val id = files.size + 1L
        files[id] = File(folder.apply { mkdirs() }, values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "download_$id")
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = files.getValue(ContentUris.parseId(uri))
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        if (files.containsKey(ContentUris.parseId(uri))) 1 else 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        if (files.remove(ContentUris.parseId(uri))?.delete() == true) 1 else 0

    override fun getType(uri: Uri): String? = null

    /** The file of the latest download. */
    fun latest(): File = files.getValue(files.size.toLong())

    companion object {
        fun register(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }
}
