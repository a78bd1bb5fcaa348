package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** A failed call's body: the error under an "error" key. */
@Serializable
data class ErrorEnvelope(val error: ApiError)
