/*
 * Robolectric tests for the prayer-time alarms that the main screen schedules and the
 * notifications they post. Before each test, the @Before method marks onboarding as done and lets
 * the shadow AlarmManager report that exact alarms may be scheduled. With notifications on, the
 * scheduled trigger times must match exactly the set that comingAlarmTimes rebuilds from the
 * cached times JSON in preferences, so that cache must be stored by the time openMainScreen
 * returns. The last test hands two Öğle alarms' intents to the receiver that the package manager
 * resolves, and checks the two notifications that come out.
 */
package com.pritaria.namazvaktimapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * A getter rather than a stored value, so each read takes a fresh shadow and sees the alarms
     * scheduled up to that moment.
     */
    private val alarms get() = shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun onboardingDoneAndExactAlarmsAllowed() {
        // commit writes synchronously, so the flag is stored before any screen is opened and reads
        // it.
        prefs().edit().putBoolean("is_onboarding_completed", true).commit()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /**
     * Each of today's and tomorrow's times, and 15 minutes before it, that is still to come.
     */
    private fun comingAlarmTimes(): Set<Long> {
        // Parsing uses the same default zone and locale as the Calendar below, so a cached date
        // with a time such as "05.03.2024 13:05" becomes the same instant the app would compute.
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        // Offsets 0 and 1 give today's and tomorrow's dates in the cache's dd.MM.yyyy form, the
        // only days whose times are expected.
        val days = (0..1).map { offset ->
            Calendar.getInstance().apply { add(Calendar.DATE, offset) }.let { SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(it.time) }
        }
        // The cache is a JSON array with one object per day; other days are filtered out, and each
        // kept day yields six epoch-millisecond instants in the order of the six keys.
        val times = JsonParser.parseString(prefs().getString("vakitlerCacheJSON", null)).asJsonArray
            .map { it.asJsonObject }
            .filter { it["MiladiTarihKisa"].asString in days }
            .flatMap { day -> listOf("Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi").map { format.parse(day["MiladiTarihKisa"].asString + " " + day[it].asString)!!.time } }
        // Each instant also gives one 900000 ms earlier, for example 13:05 and 12:50; anything not
        // after now is dropped, so late in the evening only tomorrow's twelve remain.
        return times.flatMap { listOf(it, it - 15 * 60_000) }.filter { it > System.currentTimeMillis() }.toSet()
    }

    @Test
    fun withNotificationsOnTheComingTimesGetAnAlarmEachAndOne15MinutesBefore() {
        prefs().edit().putBoolean("notifications_enabled", true).commit()
        openMainScreen()
        val scheduled = alarms.scheduledAlarms
        // Both sides are sorted lists, so the check catches a missing, extra or duplicated alarm;
        // the expected side is a set and has no duplicates.
        assertEquals(comingAlarmTimes().sorted(), scheduled.map { it.triggerAtTime }.sorted())
        // Tomorrow's Öğle, on time and 15 minutes before
        assertEquals(listOf(0, 15), scheduled.map { shadowOf(it.operation).savedIntent }
            .filter { it.getStringExtra("vakit_adi") == "Öğle" }.takeLast(2).map { it.getIntExtra("dakika_once", -1) }.sorted())
    }

    @Test
    fun withNotificationsOffNoAlarmIsSet() {
        openMainScreen()
        assertEquals(emptyList<Any>(), alarms.scheduledAlarms)
    }

    @Test
    fun anAlarmPostsItsNotificationWhichOpensTheMainScreen() {
        prefs().edit().putBoolean("notifications_enabled", true).commit()
        openMainScreen()
        val notifications = shadowOf(app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Sorting by trigger time and keeping the last two picks tomorrow's Öğle pair, the
        // 15-minute warning first and then the on-time alarm.
        val ogle = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getStringExtra("vakit_adi") == "Öğle" }
            .sortedBy { it.triggerAtTime }.takeLast(2)
        // The system delivers each alarm's broadcast, 15 minutes apart, to the receiver that the
        // manifest names.
        for (alarm in ogle) {
            val intent = shadowOf(alarm.operation).savedIntent
            // single() fails unless exactly one manifest receiver matches the alarm's intent.
            val receiver = app().packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo.name
            (Class.forName(receiver).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app(), intent)
            // Moves the simulated clock 15 minutes, the gap between the warning and the on-time
            // alarm, before the next delivery.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(15))
        }
        val posted = notifications.allNotifications
        // "android.text" is the notification's main text extra; comparing sets requires both texts
        // but ignores the posting order.
        assertEquals(setOf("Öğle vaktine 15 dakika kaldı.", "Öğle vakti girdi."), posted.map { it.extras.getString("android.text") }.toSet())
        for (notification in posted) {
            // Every posted notification must open MainActivity when tapped.
            assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        }
    }
}
