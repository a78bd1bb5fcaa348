/*
 * A click callback that starts editing a snippet by writing it into the shared editing state.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.runtime.MutableState
import ir.torvoro.nevisa.data.SnippetEntity

internal class SnippetEditClick(private val snippet: SnippetEntity, private val editing: MutableState<SnippetEntity?>) : () -> Unit {
    override fun invoke() {
        editing.value = snippet
    }
}
