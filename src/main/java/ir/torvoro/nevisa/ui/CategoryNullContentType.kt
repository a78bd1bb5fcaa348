package ir.torvoro.nevisa.ui

/** Default content type: every item gets null. */
internal object CategoryNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument: every item, null or not, maps to null.
     */
    override fun invoke(o: Any?): Nothing? = null
}
