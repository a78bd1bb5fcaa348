package ir.torvoro.nevisa.data

import ir.torvoro.nevisa.dictation.Categories
import ir.torvoro.nevisa.dictation.Category
import ir.torvoro.nevisa.dictation.Tone
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** One snapshot of the settings, as [SettingsStore] reads and writes them. */
data class Settings(
    val serverUrl: String,
    val serverIp: String,
    val token: String,
    val account: String,
    val label: String = "",
    val lang: String,
    /** Category key to tone key; a category missing here keeps its default tone. */
    val tones: Map<String, String>,
    val meetingLang: String,
    val deviceId: String,
    // Held in memory only: no screen and no store reads these.
    val nickname: String = "",
    val password: String = "",
    val dictatePath: String = "",
    val filePath: String = "",
) {
    val signedIn: Boolean get() = token.isNotBlank()

    fun tone(category: Category): Tone =
        Tone.entries.firstOrNull { it.key == tones[category.key] } ?: Categories.DEFAULT_TONES.getValue(category)

    /** The server's host resolved to serverIp while one is set, so DNS is not asked. */
    val pins: Map<String, String>
        get() = serverUrl.toHttpUrlOrNull()?.host?.takeIf { serverIp.isNotBlank() }?.let { mapOf(it to serverIp) }.orEmpty()
}
