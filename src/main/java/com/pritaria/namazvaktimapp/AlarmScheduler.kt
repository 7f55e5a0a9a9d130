/*
 * Turns a prayer time into a one-shot exact alarm that fires dakikaOnce minutes early and
 * broadcasts to NotificationReceiver. The date and time strings are parsed, shifted back by the
 * offset and checked against the clock. The alarm carries the time's name and the offset as extras
 * for the receiver to use in its text.
 */
package com.pritaria.namazvaktimapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AlarmScheduler(private val context: Context) {

    /**
     * tarihStr must be "dd.MM.yyyy" and saat "HH:mm". A dakikaOnce of 0 sets the alarm at the time
     * itself, which the receiver words as the time having begun.
     */
    fun schedulePrayerAlarms(tarihStr: String, vakitAdi: String, saat: String, dakikaOnce: Int = 15) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // İzin kontrolü (Android 12+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without the permission the method returns silently, and the caller is not told that
            // nothing was set.
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.w("NAMAZ_LOG", "Alarm kurma izni yok.")
                return
            }
        }

        try {
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            // Malformed input throws here and ends in the catch below.
            val date: Date? = sdf.parse("$tarihStr $saat")

            date?.let {
                val calendar = Calendar.getInstance().apply {
                    time = it
                    // For example, saat "13:05" with dakikaOnce 15 gives 12:50.
                    add(Calendar.MINUTE, -dakikaOnce)
                }
                val alarmTime = calendar.timeInMillis

                // Geçmişe dönük alarm kurmayı engelle
                if (alarmTime <= System.currentTimeMillis()) {
                    Log.d("NAMAZ_LOG", "$vakitAdi alarm zamanı geçmiş, iptal ediliyor.")
                    return@let
                }

                val intent = Intent(context, NotificationReceiver::class.java).apply {
                    putExtra("vakit_adi", vakitAdi)
                    putExtra("dakika_once", dakikaOnce)
                }

                // Tarih, vakit adı ve dakika farkıyla benzersiz bir kod üretelim. Intent'ler yalnızca
                // extra'larıyla ayrıldığından, dakika farkı olmadan 15 dakika önceki alarm vaktindekinin
                // yerine geçerdi.
                val requestCode = (tarihStr + "-" + vakitAdi + "-" + dakikaOnce).hashCode()

                // A repeat call with the same date, name and offset reuses this PendingIntent and
                // refreshes its extras, so the new alarm replaces the earlier one.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // RTC_WAKEUP follows wall-clock time and wakes the device, and AllowWhileIdle lets
                // the alarm fire in Doze.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime,
                    pendingIntent
                )
                Log.d("NAMAZ_LOG", "$vakitAdi için alarm ${calendar.time} zamanına kuruldu.")
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, and no alarm is set.
            Log.e("NAMAZ_LOG", "AlarmScheduler: Tarih dönüşüm hatası", e)
        }
    }
}
