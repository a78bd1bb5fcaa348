/*
 * A serializable singleton route that carries no arguments.
 */
package ir.torvoro.nevisa.ui

import kotlinx.serialization.Serializable

@Serializable object DictionaryRoute
