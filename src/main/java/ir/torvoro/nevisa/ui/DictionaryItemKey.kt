/*
 * Turns an item-based key function into an index-based lookup over the word list.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.data.WordEntity

class DictionaryItemKey(private val key: (Any) -> Any, private val items: List<WordEntity>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
