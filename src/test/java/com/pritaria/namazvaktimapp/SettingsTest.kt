/*
 * Robolectric tests for ActivityAyarlar. The notifications switch must save its setting and, while
 * exact alarms are not allowed, show a toast and start the system screen for requesting them. The
 * theme and language spinners must save and apply their choices, and the version text must be
 * shown. Night mode and application locales are both global in AppCompatDelegate, so the @After
 * method restores the system defaults after each test.
 */
package com.pritaria.namazvaktimapp

import android.provider.Settings
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun systemThemeAndLanguageAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun theSwitchSavesTheNotificationSettingAndAsksForExactAlarmsWhereTheyAreNotAllowed() {
        // Makes the shadow AlarmManager report that exact alarms may not be scheduled, the case
        // that needs the toast and the settings screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val switch = launch(ActivityAyarlar::class.java).findViewById<CompoundButton>(R.id.switchBildirimler)
        assertFalse(switch.isChecked)
        switch.performClick()
        assertTrue(prefs().getBoolean("notifications_enabled", false))
        assertEquals("Bildirimler için tam zamanlı alarm izni gerekli.", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity takes the intent the switch started off the queue.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app() as android.app.Application).nextStartedActivity.action)
        // A second launch must show the switch on from the saved setting.
        assertTrue(launch(ActivityAyarlar::class.java).findViewById<CompoundButton>(R.id.switchBildirimler).isChecked)

        // The first screen's switch is clicked again; the default of true in getBoolean makes a
        // missing write fail.
        switch.performClick()
        assertFalse(prefs().getBoolean("notifications_enabled", true))
    }

    @Test
    fun theThemeAndLanguageChoicesAreSavedAndAppliedAndTheVersionShows() {
        val settings = launch(ActivityAyarlar::class.java)
        assertEquals("Sürüm 14.1.4", settings.findViewById<TextView>(R.id.tvVersion).text)
        // Position 2 of the dark mode spinner must give MODE_NIGHT_YES.
        settings.findViewById<Spinner>(R.id.spinnerDarkMode).setSelection(2)
        idleFor(100)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs().getInt("dark_mode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        val again = launch(ActivityAyarlar::class.java)
        // A new screen must restore position 2 from the saved mode.
        assertEquals(2, again.findViewById<Spinner>(R.id.spinnerDarkMode).selectedItemPosition)
        again.findViewById<Spinner>(R.id.spinnerLanguage).setSelection(2)
        idleFor(100)
        // Position 2 of the language spinner must set the application locales to "en".
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }
}
