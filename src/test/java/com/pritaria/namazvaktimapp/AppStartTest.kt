package com.pritaria.namazvaktimapp

import com.pritaria.namazvaktimapp.onboarding.ActivityOnboarding
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstRunFromTheLauncherOpensTheOnboarding() {
        val main = launchFromLauncher()
        assertTrue(main is MainActivity)
        assertTrue(main.isFinishing)
        val onboarding = startedActivity(ActivityOnboarding::class.java)
        assertTrue(onboarding.shownTexts().containsAll(listOf("Sistem varsayılanı", "Uygulamanın dilini seçin.", "İleri")))
    }
}
