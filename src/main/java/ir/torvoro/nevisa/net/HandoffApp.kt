package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** One app with the category the user chose for it. */
@Serializable
data class HandoffApp(val packageName: String, val label: String = "", val category: String? = null)
