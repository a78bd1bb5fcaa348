/*
 * String values stored in MeetingEntity.status; new meetings start as RECORDING.
 */
package ir.torvoro.nevisa.data

object MeetingStatus {
    const val RECORDING = "recording"
    const val PENDING = "pending"
    const val PROCESSING = "processing"
    const val DONE = "done"
    const val FAILED = "failed"
}
