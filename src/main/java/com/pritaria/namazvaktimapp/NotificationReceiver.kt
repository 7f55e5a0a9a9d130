/*
 * Handles the broadcasts from alarms set by AlarmScheduler. It reads the vakit_adi and dakika_once
 * extras and posts a high-priority notification that opens MainActivity when tapped. On Android
 * 8.0 and later, the channel is created on every receive. Both the title and the text depend on
 * whether the offset is zero.
 */
package com.pritaria.namazvaktimapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

/**
 * AlarmManager tarafından kurulan alarm tetiklendiğinde çalışan BroadcastReceiver.
 * Alarm zamanı geldiğinde bir sistem bildirimi gönderir.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing name falls back to "Namaz". A missing offset reads as 0 and is shown as the
        // time having begun.
        val vakitAdi = intent.getStringExtra("vakit_adi") ?: "Namaz"
        val dakikaOnce = intent.getIntExtra("dakika_once", 0)
        showNotification(context, vakitAdi, dakikaOnce)
    }

    private fun showNotification(context: Context, vakitAdi: String, dakikaOnce: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "namaz_vakti_channel"

        // Android 8.0 ve üzeri için bildirim kanalı oluştur
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Namaz Vakitleri",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel that already exists keeps the settings the user has changed.
            notificationManager.createNotificationChannel(channel)
        }

        // Bildirime tıklandığında ana ekrana yönlendirecek intent
        val notifyIntent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK drops the existing task, so MainActivity starts
            // fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // For example, "İkindi" with 15 gives "İkindi vaktine 15 dakika kaldı.", and with 0 gives
        // "İkindi vakti girdi."
        val metin = if (dakikaOnce == 0) "$vakitAdi vakti girdi." else "$vakitAdi vaktine $dakikaOnce dakika kaldı."

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(if (dakikaOnce == 0) "Namaz Vakti!" else "Namaz Vakti Yaklaşıyor")
            .setContentText(metin)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Her bildirim için benzersiz bir ID kullan
        notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
    }
}
