package ir.torvoro.nevisa.ui

import kotlinx.serialization.Serializable

/** Styles screen. */
@Serializable
object StylesRoute
