/*
 * Tests the app's language handling through AppCompat's per-app locales and Robolectric's locale
 * qualifiers. Choosing English on the onboarding spinner sets the app locales. Under English, the
 * main screen and the religious-days rows show English resource texts. Under Arabic, the shown
 * times are the cached server strings unchanged, in ASCII-digit HH:mm, and alarms are still
 * scheduled.
 */
package com.pritaria.namazvaktimapp

import android.app.AlarmManager
import android.content.Context
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.pritaria.namazvaktimapp.onboarding.ActivityOnboarding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    /**
     * Application locales outlive a single test, so they are cleared back to the system list after
     * each one.
     */
    @After
    fun systemLanguageAgain() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    @Test
    fun choosingEnglishOnTheOnboardingSetsTheAppsLocalesToEnglish() {
        val spinner = launch(ActivityOnboarding::class.java).findViewById<Spinner>(R.id.spinnerLanguageOnboarding)
        assertEquals("Sistem varsayılanı", spinner.selectedItem)
        // Position 0 is the system default checked above; position 2 is expected to pick English.
        spinner.setSelection(2)
        idleFor(100)
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    @Config(qualifiers = "+en")
    fun inEnglishTheMainScreenAndTheReligiousDaysShowTheirEnglishTexts() {
        prefs().edit().putBoolean("is_onboarding_completed", true).commit()
        val main = openMainScreen()
        assertTrue(main.shownTexts().containsAll(listOf("Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha", "Today", "Refresh")))

        val days = launch(ActivityDiniGunler::class.java).findViewById<RecyclerView>(R.id.rvDiniGunler)
            .boundRows(R.id.tvDiniGunAdi, R.id.tvKalanGun)
        // first throws if no row has this name, so a missing or untranslated English row fails the
        // test there.
        val eid = days.first { it[0] == "Eid al-Adha, Day 1" }
        assertTrue(eid[1].matches(Regex("\\d+ days left")))
    }

    @Test
    @Config(qualifiers = "+ar")
    fun inArabicTodaysTimesShowAsTheServerSentThemAndTheAlarmsAreSet() {
        prefs().edit().putBoolean("is_onboarding_completed", true).putBoolean("notifications_enabled", true).commit()
        // Grants the exact-alarm capability, since without it no alarm would be set and the last
        // assertion could not hold.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val main = openMainScreen()
        // The first entry of the cache that openMainScreen's fetch stored is taken as today's
        // times.
        val today = JsonParser.parseString(prefs().getString("vakitlerCacheJSON", null)).asJsonArray.first().asJsonObject
        val sent = listOf("Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi").map { today[it].asString }
        assertTrue(sent.all { it.matches(Regex("\\d\\d:\\d\\d")) })
        // Equality shows that the Arabic locale did not reformat or re-digit the times.
        assertEquals(sent, main.times())
        assertTrue(shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isNotEmpty())
    }
}
