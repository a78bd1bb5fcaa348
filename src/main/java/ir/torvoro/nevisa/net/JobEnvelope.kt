package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/**
 * Matches a body holding the job under a "job" key.
 */
@Serializable
data class JobEnvelope(val job: JobDto)
