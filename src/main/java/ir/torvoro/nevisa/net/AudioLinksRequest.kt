/*
 * Serializable request holding a list of ids, which has no default and so is required.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class AudioLinksRequest(val ids: List<String>)
