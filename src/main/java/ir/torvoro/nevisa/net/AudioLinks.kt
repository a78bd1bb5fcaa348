/*
 * Serializable map from string keys to UploadLink; a missing map decodes as empty.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class AudioLinks(
    val uploads: Map<String, UploadLink> = emptyMap(),
)
