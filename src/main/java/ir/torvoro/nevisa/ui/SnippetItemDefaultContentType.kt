package ir.torvoro.nevisa.ui

// Default content type for list items: none.
object SnippetItemDefaultContentType : (Any?) -> Nothing? {
    /**
     * Gives every item the same null content type, whatever the item is.
     */
    override fun invoke(item: Any?) = null
}
