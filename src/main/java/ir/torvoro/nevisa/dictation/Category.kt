/*
 * Lists the audiences a dictation can target, each with a stable key, a display label and a hint.
 */
package ir.torvoro.nevisa.dictation

/** Who the dictated text is for. */
enum class Category(val key: String, val label: String, val hint: String) {
    CHAT("chat", "پیام شخصی", "واتس‌اپ، تلگرام، بله، ایتا، روبیکا، اینستاگرام، پیامک و…"),
    WORK("work", "پیام کاری", "اسلک، تیمز، اسکایپ، زوم، لینکدین و…"),
    EMAIL("email", "ایمیل", "جیمیل، اوت‌لوک، یاهو، پروتون و…"),
    OTHER("other", "سایر", "مرورگر، یادداشت و هر جای دیگر");

    companion object {
        /**
         * Uses an exact, case-sensitive key match; a null or unknown key gives null.
         */
        fun of(key: String?): Category? = entries.firstOrNull { it.key == key }
    }
}
