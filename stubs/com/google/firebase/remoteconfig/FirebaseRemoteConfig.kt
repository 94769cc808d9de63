/*
 * Stand-in for Firebase Remote Config (a server, not served here). A fetch reads the properties file
 * named by the system property "rallatix.remoteConfig" (for example maintenance_mode_enabled=true);
 * without that setting, or when the file is missing, the fetch fails and the defaults stay in force.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    private val defaults = mutableMapOf<String, Any>()
    private var active = mapOf<String, String>()

    var settings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds = 43200L)
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults.putAll(defaults)
        return Tasks.forResult(null)
    }

    /** Fetches the values of the settings file and activates them; true when they changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val file = System.getProperty(SETTING)?.let(::File)
        if (file == null || !file.isFile) {
            return Tasks.forException(FirebaseException("Remote Config fetch failed: no $SETTING file"))
        }
        val properties = Properties().apply { file.reader().use(::load) }
        val fetched = properties.stringPropertyNames().associateWith { properties.getProperty(it).trim() }
        val changed = fetched != active
        active = fetched
        return Tasks.forResult(changed)
    }

    fun getBoolean(key: String): Boolean =
        active[key]?.toBooleanStrictOrNull() ?: (defaults[key] as? Boolean) ?: false

    companion object {
        const val SETTING = "rallatix.remoteConfig"
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
