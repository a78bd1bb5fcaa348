/*
 * Maps the app's Settings to string preferences in one DataStore and back. Every read, whether
 * from the flow, the one-shot snapshot or inside update, goes through read, which fills defaults
 * and replaces a legacy server address. update applies a caller's transform to the current value
 * inside a single edit and writes each field back.
 */
package ir.torvoro.nevisa.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import ir.torvoro.nevisa.dictation.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.UUID

/** All settings live in one DataStore. The token is stored encrypted
 * through [SecretBox]; everything else is plain. */
class SettingsStore(private val context: Context) {
    /**
     * Tone keys are built from each category's key, so a category keyed "x" is stored under
     * "tone_x".
     */
    private object K {
        val serverUrl = stringPreferencesKey("server_url")
        val serverIp = stringPreferencesKey("server_ip")
        val token = stringPreferencesKey("token_sealed")
        val account = stringPreferencesKey("account")
        val label = stringPreferencesKey("label")
        val lang = stringPreferencesKey("lang")
        val meetingLang = stringPreferencesKey("meeting_lang")
        val deviceId = stringPreferencesKey("device_id")
        fun tone(c: Category) = stringPreferencesKey("tone_${c.key}")
    }

    /**
     * Emits a new Settings each time the stored preferences change.
     */
    val flow: Flow<Settings> = context.store.data.map { p -> read(p) }

    suspend fun current(): Settings = flow.first()

    private fun read(p: Preferences): Settings {
        // A legacy url stored by an old build is migrated to the default.
        val legacy = p[K.serverUrl] == LEGACY_URL
        // A stored url equal to LEGACY_URL resets both url and IP to their defaults, even if an IP
        // is stored. The next update writes those defaults back and so replaces the legacy value.
        return Settings(
            serverUrl = if (legacy) DEFAULT_URL else p[K.serverUrl] ?: DEFAULT_URL,
            serverIp = if (legacy) DEFAULT_IP else p[K.serverIp] ?: DEFAULT_IP,
            token = SecretBox.decrypt(p[K.token] ?: ""),
            account = p[K.account] ?: "",
            label = p[K.label] ?: "",
            lang = p[K.lang] ?: "fa",
            tones = Category.entries.mapNotNull { c -> p[K.tone(c)]?.let { c.key to it } }.toMap(),
            meetingLang = p[K.meetingLang] ?: "fa",
            deviceId = p[K.deviceId] ?: "",
        )
    }

    /**
     * Reading, transforming and writing happen in one edit, so concurrent updates run one after
     * another instead of overwriting each other.
     */
    suspend fun update(transform: (Settings) -> Settings) {
        context.store.edit { p ->
            val cur = read(p)
            val next = transform(cur)
            p[K.serverUrl] = next.serverUrl.trim()
            p[K.serverIp] = next.serverIp.trim()
            // The token is re-sealed only when it changed, so an unchanged token keeps its stored
            // value.
            if (next.token != cur.token) p[K.token] = SecretBox.encrypt(next.token.trim())
            p[K.account] = next.account
            p[K.label] = next.label
            p[K.lang] = next.lang
            // Only categories present in next.tones are written. A category missing from the map
            // keeps whatever value is already stored.
            Category.entries.forEach { c -> next.tones[c.key]?.let { p[K.tone(c)] = it } }
            p[K.meetingLang] = next.meetingLang
            p[K.deviceId] = next.deviceId
        }
    }

    /** The per-install device id, generated and stored on first use. */
    suspend fun ensureDeviceId(): String =
        current().deviceId.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
            .also { id -> update { it.copy(deviceId = id) } }

    companion object {
        const val DEFAULT_URL = "https://server.example"
        const val DEFAULT_IP = ""
        const val INSTALL_URL = "$DEFAULT_URL/nevisa/"
        private const val LEGACY_URL = "https://legacy.example:7443"
        /** Interface languages. */
        val LANGUAGES = listOf("fa", "en", "ar", "zh", "ru")
    }
}
