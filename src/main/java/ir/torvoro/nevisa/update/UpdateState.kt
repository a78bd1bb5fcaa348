package ir.torvoro.nevisa.update

import java.io.File
import kotlinx.serialization.Serializable

/** What the published version says of itself: the one small JSON file the updater reads. */
@Serializable
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val notes: String = "",
    val size: Long = 0,
    /** The package file, relative to the JSON file's address. */
    val file: String,
)

sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data class Available(val info: UpdateInfo) : UpdateState
    /** [progress] runs from 0f to 1f. */
    data class Downloading(val info: UpdateInfo, val progress: Float) : UpdateState
    data class Ready(val info: UpdateInfo, val file: File) : UpdateState
    data class Failed(val message: String) : UpdateState
}
