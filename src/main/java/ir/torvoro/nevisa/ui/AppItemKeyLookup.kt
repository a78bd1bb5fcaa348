package ir.torvoro.nevisa.ui

/** Looks up the key of the item at a position. */
internal class AppItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
