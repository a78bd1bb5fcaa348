/*
 * Applies key to items[index]; an index outside items throws.
 */
package ir.torvoro.nevisa.ui

internal class CategoryItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
