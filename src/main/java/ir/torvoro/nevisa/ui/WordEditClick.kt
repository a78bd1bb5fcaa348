/*
 * A click callback that starts editing a word by writing it into the shared editing state.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.runtime.MutableState
import ir.torvoro.nevisa.data.WordEntity

internal class WordEditClick(private val word: WordEntity, private val editing: MutableState<WordEntity?>) : () -> Unit {
    override fun invoke() {
        editing.value = word
    }
}
