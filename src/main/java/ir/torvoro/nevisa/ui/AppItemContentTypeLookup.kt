/*
 * Applies contentType to the item at index; an out-of-range index throws.
 */
package ir.torvoro.nevisa.ui

internal class AppItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
