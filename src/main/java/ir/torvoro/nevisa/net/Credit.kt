/*
 * Serializable credit state whose defaults mean unknown and unlimited, with nothing spent today.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class Credit(
    val known: Boolean = false,
    val balance: Long? = null,
    val unlimited: Boolean = true,
    val spentToday: Long = 0,
)
