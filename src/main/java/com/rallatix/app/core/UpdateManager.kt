package com.rallatix.app.core

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf

/** The "Automatic Updates" preference: whether the app looks for a new version at launch. */
object UpdateManager {

    private const val KEY_AUTO_UPDATE = "auto_update_enabled"
    private var prefs: SharedPreferences? = null
    private val autoUpdate = mutableStateOf(true)

    fun init(context: Context) {
        prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).also {
            autoUpdate.value = it.getBoolean(KEY_AUTO_UPDATE, true)
        }
    }

    var isAutoUpdateEnabled: Boolean
        get() = autoUpdate.value
        set(value) {
            autoUpdate.value = value
            prefs?.edit()?.putBoolean(KEY_AUTO_UPDATE, value)?.apply()
        }
}
