package com.pritaria.namazvaktimapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.ezanvakti.EzanVaktiStubServer

/**
 * The prayer-times API stand-in, on one port for the whole run, which RetrofitClient reads once.
 */
object Api {
    private var server: EzanVaktiStubServer? = null
    private var port = 0

    fun up() {
        if (server == null) {
            server = EzanVaktiStubServer(port).start().also {
                port = it.port
                System.setProperty("ezanvakti.base_url", it.baseUrl)
            }
        }
    }

    fun down() {
        server?.stop()
        server = null
    }
}

fun app(): Context = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = app().getSharedPreferences("NamazVaktimPrefs", Context.MODE_PRIVATE)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Lets the main looper's clock run on, for animations and delayed posts.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Runs the main looper, its clock too, until the condition holds, for work that a background
 * thread hands back; then lets the screen lay out what changed.
 */
fun waitUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    idle()
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
        idleFor(20)
    }
    idleFor(100)
}

/**
 * Starts the launcher activity of the manifest as a device's launcher does.
 */
fun launchFromLauncher(): Activity {
    val intent = app().packageManager.getLaunchIntentForPackage(app().packageName)!!
    return launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
}

fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app(), type)): T =
    Robolectric.buildActivity(type, intent).setup().get().also { idle() }

/**
 * Starts the activity that the app last asked for, checking that it is the expected one.
 */
fun <T : Activity> startedActivity(type: Class<T>): T {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return launch(type, intent)
}

/**
 * The texts that the screen shows, in layout order: those of visible views that start within the
 * window's width (a pager's other pages lie beside it).
 */
fun View.shownTexts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    this is TextView && text.isNotEmpty() && IntArray(2).also { getLocationInWindow(it) }[0] in 0 until rootView.width ->
        listOf(text.toString())
    else -> emptyList()
}

fun Activity.shownTexts() = window.decorView.shownTexts()
