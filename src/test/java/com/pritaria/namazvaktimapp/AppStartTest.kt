/*
 * Robolectric tests of how the app starts. On a first run, the manifest's launcher activity,
 * MainActivity, finishes at once and the onboarding opens on its language page with Turkish texts.
 * Once onboarding is marked done, rerunning the application's onCreate applies the saved theme,
 * and the onboarding hands straight on to MainActivity.
 */
package com.pritaria.namazvaktimapp

import androidx.appcompat.app.AppCompatDelegate
import com.pritaria.namazvaktimapp.onboarding.ActivityOnboarding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Night mode is process-wide state in AppCompatDelegate, so it is reset after each test to
     * keep the next one from inheriting it.
     */
    @After
    fun followTheSystemAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun firstRunFromTheLauncherOpensTheOnboarding() {
        val main = launchFromLauncher()
        assertTrue(main is MainActivity)
        assertTrue(main.isFinishing)
        val onboarding = startedActivity(ActivityOnboarding::class.java)
        assertTrue(onboarding.shownTexts().containsAll(listOf("Sistem varsayılanı", "Uygulamanın dilini seçin.", "İleri")))
    }

    @Test
    fun aLaterStartAppliesTheSavedThemeAndTheOnboardingHandsOnToTheMainScreen() {
        prefs().edit().putInt("dark_mode", AppCompatDelegate.MODE_NIGHT_YES).putBoolean("is_onboarding_completed", true).commit()
        // The application starts again, as after its process ended
        (app() as NamazVaktimApp).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        val onboarding = launch(ActivityOnboarding::class.java)
        // A finished onboarding closes itself at once and starts a MainActivity that stays open.
        assertTrue(onboarding.isFinishing)
        assertFalse(startedActivity(MainActivity::class.java).isFinishing)
    }
}
