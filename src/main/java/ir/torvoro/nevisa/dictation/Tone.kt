package ir.torvoro.nevisa.dictation

/** How the relay writes the text; the key is what is stored and sent. */
enum class Tone(val key: String, val label: String) {
    CASUAL("casual", "خودمانی"),
    FORMAL("formal", "رسمی"),
    /** As said, without editing. */
    RAW("raw", "بی‌ویرایش"),
}
