package ir.torvoro.nevisa.ui

/** Default content type: every item gets null. */
internal object AppNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument: every item, null or not, maps to null.
     */
    override fun invoke(o: Any?): Nothing? = null
}
