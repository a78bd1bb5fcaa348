/*
 * A serializable pair of a key string and a URL string.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class UploadLink(val key: String, val url: String)
