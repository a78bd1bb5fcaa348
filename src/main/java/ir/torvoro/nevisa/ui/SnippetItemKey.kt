/*
 * Turns an item-based key function into an index-based lookup over the snippet list.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.data.SnippetEntity

class SnippetItemKey(private val key: (Any) -> Any, private val items: List<SnippetEntity>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
