/*
 * An IOException with an error code, a retry flag and an optional HTTP status.
 */
package ir.torvoro.nevisa.net

import java.io.IOException

class RelayException(
    val code: String,
    message: String,
    val retryable: Boolean,
    val status: Int = 0,
) : IOException(message) {
    /**
     * True for the listed codes, or for status 401 or 402; the default status 0 matches neither.
     */
    val setup: Boolean
        get() = code in setOf("no_credit", "unauthorized", "no_token", "no_server", "not_configured") ||
            status == 401 || status == 402
}
