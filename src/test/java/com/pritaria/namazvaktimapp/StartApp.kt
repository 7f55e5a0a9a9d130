package com.pritaria.namazvaktimapp

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.pritaria.namazvaktimapp.onboarding.ActivityOnboarding
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (see README): the manifest's launcher activity, started in Robolectric as a
 * device starts it, with the prayer-times API stand-in on this machine. It prints the texts of each
 * screen shown. On a first run it goes through the onboarding with Next, as a new user does, to
 * the main screen, which it prints once the prayer times have arrived. Not one of the tests: the
 * name keeps it out of their run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        var screen: Activity = launchFromLauncher()
        while (true) {
            if (screen.isFinishing) {
                val next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() ?: break
                screen = startedActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java))
                continue
            }
            if (screen is MainActivity) {
                waitUntil("the prayer times") { screen.findViewById<TextView>(R.id.txtImsak).text.isNotEmpty() }
            }
            println("== ${screen.javaClass.simpleName} ==")
            screen.shownTexts().forEach(::println)
            if (screen !is ActivityOnboarding) break
            screen.findViewById<Button>(R.id.btnNext).performClick()
            idleFor(1000)
        }
    }
}
