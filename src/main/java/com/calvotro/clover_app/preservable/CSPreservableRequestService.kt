/*
 * Android service that keeps itself in the foreground with an ongoing, silent notification. On
 * creation and on each start command it shows a loading hint. Clients bound through the inner
 * binder reach the service instance and can call updateStatusNotification with their own
 * NotificationData, or removeStatusNotification to leave the foreground. Every status goes out
 * under one notification id, so each update replaces the notification already shown instead of
 * adding another.
 */
package com.calvotro.clover_app.preservable

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LifecycleService
import com.calvotro.clover_app.R

class CSPreservableRequestService : LifecycleService() {
    companion object {
        private const val CHANNEL_PRESERVABLE_SERVICE = "channel_preservable_service"
        /**
         * Used both as the notification id and as the PendingIntent request code.
         */
        private const val NOTIFICATION_NUMBER = 257
    }

    /**
     * Returned from onBind so that a bound client can get the running service instance directly.
     */
    inner class CSPreservableRequestServiceBinder : Binder() {
        val service: CSPreservableRequestService
            get() = this@CSPreservableRequestService
    }

    data class NotificationData(
        val contentTitle: String,
        val contentText: String?,
        val icon: Int,
        val color: Int
    ) : Parcelable {
        /**
         * The write order here must match the read order in createFromParcel: title, text, icon,
         * color.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(contentTitle)
            out.writeString(contentText)
            out.writeInt(icon)
            out.writeInt(color)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<NotificationData> {
            override fun createFromParcel(parcel: Parcel): NotificationData {
                // The title is read with a non-null assertion, matching the non-null contentTitle
                // that writeToParcel writes first.
                return NotificationData(parcel.readString()!!, parcel.readString(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<NotificationData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotificationData> =
                Creator()
        }
    }

    private fun buildNotification(context: Context, data: NotificationData): Notification {
        return NotificationCompat.Builder(this, CHANNEL_PRESERVABLE_SERVICE)
            .setSmallIcon(data.icon)
            .setContentText(data.contentText)
            .setContentTitle(data.contentTitle)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setColor(data.color)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setContentIntent(createContentIntent(context))
            .build()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O on, and earlier versions post without
        // one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val name: CharSequence = getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(CHANNEL_PRESERVABLE_SERVICE, name, importance)
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.createNotificationChannel(channel)
    }

    private fun createContentIntent(context: Context): PendingIntent? {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        var pendingIntent: PendingIntent? = null
        try {
            // Tapping the notification opens the app's launch activity. FLAG_UPDATE_CURRENT
            // refreshes an existing PendingIntent that has the same request code.
            pendingIntent = PendingIntent.getActivity(
                context,
                NOTIFICATION_NUMBER,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } catch (ex: NullPointerException) {
        }

        return pendingIntent
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return CSPreservableRequestServiceBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // Shown right away, because a service started as foreground must call startForeground soon
        // after it starts.
        showLoadingNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated for each start command, including when the service already exists.
        showLoadingNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showLoadingNotification() {
        val loadingHint = NotificationData(
            getString(R.string.cs_job_loading_hint),
            "",
            applicationInfo.icon,
            Color.GRAY
        )
        updateStatusNotification(this, loadingHint)
    }

    fun updateStatusNotification(context: Context, data: NotificationData) {
        // The channel is created before the notification is built, because the builder targets
        // that channel id; creating an existing channel again has no effect.
        createNotificationChannel()
        // When notifications are disabled, nothing is built and startForeground is not called.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            try {
                val notification = buildNotification(context, data)
                ServiceCompat.startForeground(
                    this,
                    NOTIFICATION_NUMBER,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } catch (ex: Exception) {
            }
        }
    }

    fun removeStatusNotification() {
        // Passing true also removes the notification, not only the foreground state.
        stopForeground(true)
    }
}
