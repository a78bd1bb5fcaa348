package ir.torvoro.nevisa.ui

import kotlinx.serialization.Serializable

/** Snippets screen. */
@Serializable
object SnippetsRoute
