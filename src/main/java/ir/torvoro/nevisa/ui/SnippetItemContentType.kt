/*
 * Turns an item-based content-type function into an index-based one over the snippet list.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.data.SnippetEntity

class SnippetItemContentType(private val contentType: (Any?) -> Any?, private val items: List<SnippetEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
