/*
 * Runs meeting recording as a microphone foreground service. Each start command builds an ongoing
 * notification that reopens MainActivity when tapped, then moves the service into the foreground.
 * The companion's start and stop send the Intents that drive it.
 */
package ir.torvoro.nevisa.audio

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import ir.torvoro.nevisa.MainActivity
import ir.torvoro.nevisa.NevisaApp
import ir.torvoro.nevisa.R

/**
 * سرویس پیش‌زمینهٔ میکروفون برای ادامهٔ ضبط جلسه؛ فقط اعلان ثابت را نشان می‌دهد
 * و با [start] و [stop] از بیرون روشن و خاموش می‌شود.
 */
class MeetingService : LifecycleService() {
    /**
     * This runs on every start request. Repeated starts reuse notification id 51, so the existing
     * notification is replaced rather than a second one being added.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // SINGLE_TOP brings an existing MainActivity at the top of the stack forward instead of
        // stacking a new copy.
        val open = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val note = NotificationCompat.Builder(this, NevisaApp.CHANNEL_RECORDING)
            .setSmallIcon(R.drawable.ic_stat_mic)
            .setContentTitle("در حال ضبط جلسه")
            .setContentText("برای پایان، نویسا را باز کنید")
            .setOngoing(true)
            .setContentIntent(open)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
        // The microphone service type is passed only on API 30 and later. Older releases get 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0
        ServiceCompat.startForeground(this, 51, note, type)
        // If the system kills the process, the service is not recreated, so recording needs a
        // fresh start call.
        return START_NOT_STICKY
    }

    companion object {
        /**
         * startForegroundService requires the service to call startForeground promptly, and
         * onStartCommand does so on every call.
         */
        fun start(context: Context) =
            ContextCompat.startForegroundService(context, Intent(context, MeetingService::class.java))

        fun stop(context: Context) =
            context.stopService(Intent(context, MeetingService::class.java))
    }
}
