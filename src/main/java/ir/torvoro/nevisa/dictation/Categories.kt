/*
 * Guesses which Category a text field belongs to, first from the package name of the focused app
 * and then from the field's InputType flags. Three private package sets are checked in a fixed
 * order. DEFAULT_TONES gives each Category a starting Tone.
 */
package ir.torvoro.nevisa.dictation

import android.text.InputType

object Categories {
    /**
     * Covers all four categories; only EMAIL starts formal.
     */
    val DEFAULT_TONES: Map<Category, Tone> = mapOf(
        Category.CHAT to Tone.CASUAL,
        Category.WORK to Tone.CASUAL,
        Category.EMAIL to Tone.FORMAL,
        Category.OTHER to Tone.CASUAL,
    )

    private val CHAT_APPS = setOf(
        "com.whatsapp", "com.whatsapp.w4b",
        "org.telegram.messenger", "org.telegram.messenger.web", "org.telegram.plus", "org.thunderdog.challegram",
        "ir.eitaa.messenger", "ir.nasim", "ir.resaneh1.iptv", "mobi.mmdt.ottplus",
        "com.instagram.android", "com.facebook.orca",
        "org.thoughtcrime.securesms", "com.google.android.apps.messaging", "com.samsung.android.messaging",
        "com.android.mms", "com.tencent.mm", "jp.naver.line.android", "com.viber.voip",
        "com.discord", "com.snapchat.android", "com.imo.android.imoim",
        "im.vector.app", "com.twitter.android",
    )
    private val WORK_APPS = setOf(
        "com.Slack", "com.microsoft.teams", "com.skype.raider", "us.zoom.videomeetings",
        "com.google.android.apps.dynamite", "com.linkedin.android", "com.mattermost.rn",
        "chat.rocket.android", "com.asana.app", "com.trello", "com.atlassian.android.jira.core",
        "com.notion.id", "com.basecamp.bc3",
    )
    private val EMAIL_APPS = setOf(
        "com.google.android.gm", "com.microsoft.office.outlook", "com.yahoo.mobile.client.android.mail",
        "ch.protonmail.android", "me.proton.android.mail", "com.samsung.android.email.provider",
        "com.android.email", "me.bluemail.mail", "com.readdle.spark", "com.fsck.k9",
        "net.thunderbird.android", "com.easilydo.mail", "ru.mail.mailapp", "ru.yandex.mail",
    )

    /**
     * Best guess for the category, from the focused app and the text field's own hints.
     */
    fun detect(pkg: String?, inputType: Int): Category {
        // The focused app overrides the field hint: a messaging app's search box still means "chat".
        if (pkg in EMAIL_APPS) return Category.EMAIL
        // The sets are checked email, work, chat, and the first match wins. A null pkg is in none
        // of them, so it falls through to the field hints.
        if (pkg in WORK_APPS) return Category.WORK
        if (pkg in CHAT_APPS) return Category.CHAT
        // Field hints cover the rest.
        if (inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_TEXT) {
            // Reached only when the field's class is text, and the variation bits then decide. For
            // example, an unlisted app's email-subject field gives EMAIL, while a number field
            // skips this block entirely.
            when (inputType and InputType.TYPE_MASK_VARIATION) {
                InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT -> return Category.EMAIL
                InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE -> return Category.CHAT
            }
        }
        // Any other text variation, any non-text class, or no match at all ends here.
        return Category.OTHER
    }
}
