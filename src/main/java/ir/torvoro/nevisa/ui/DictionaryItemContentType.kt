/*
 * Turns an item-based content-type function into an index-based one over the word list.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.data.WordEntity

class DictionaryItemContentType(private val contentType: (Any?) -> Any?, private val items: List<WordEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
