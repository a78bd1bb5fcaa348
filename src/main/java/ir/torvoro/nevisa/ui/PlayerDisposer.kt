/*
 * Releases the MediaPlayer held in the state when the Compose effect is disposed, and skips the
 * release if the state is null; afterwards the state still holds the released player.
 */
package ir.torvoro.nevisa.ui

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class PlayerDisposer(private val playerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() { playerState.value?.release() }
}
