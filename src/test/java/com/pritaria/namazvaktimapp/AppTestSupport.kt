package com.pritaria.namazvaktimapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
 * Lets the main looper's clock run on, a frame at a time, for animations and delayed posts.
 */
fun idleFor(millis: Long) = repeat((millis / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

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

/**
 * Starts the activity with the API stand-in up, as every test that may reach it needs.
 */
fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app(), type)): T {
    Api.up()
    return Robolectric.buildActivity(type, intent).setup().get().also { idleFor(100) }
}

/**
 * The main screen's six time views, İmsak to Yatsı.
 */
val timeIds = listOf(R.id.txtImsak, R.id.txtGunes, R.id.txtOgle, R.id.txtIkindi, R.id.txtAksam, R.id.txtYatsi)

fun MainActivity.times() = timeIds.map { findViewById<TextView>(it).text.toString() }

/**
 * Opens the main screen and waits until it shows the prayer times.
 */
fun openMainScreen(): MainActivity = launch(MainActivity::class.java).also { main ->
    waitUntil("the prayer times") { main.findViewById<TextView>(R.id.txtImsak).text.isNotEmpty() }
}

/**
 * Starts the activity that the app asked for next, checking that it is the expected one; the
 * system's permission requests on the way are passed over.
 */
fun <T : Activity> startedActivity(type: Class<T>): T {
    val started = shadowOf(RuntimeEnvironment.getApplication())
    val intent = generateSequence { started.nextStartedActivity }.first { it.component != null }
    assertEquals(type.name, intent.component?.className)
    return launch(type, intent)
}

/**
 * Answers the activity's pending permission request as the system's dialog does, granting those
 * that grant picks.
 */
fun Activity.answerPermissionRequest(grant: (String) -> Boolean) {
    val request = shadowOf(this).nextStartedActivityForResult.intent
    val permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    shadowOf(application).grantPermissions(*permissions.filter(grant).toTypedArray())
    val results = permissions.map { if (grant(it)) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results.toIntArray()))
    idleFor(2000)
}

/**
 * Every row of the list, each bound afresh: the texts of the given views.
 */
fun RecyclerView.boundRows(vararg ids: Int): List<List<String>> = (0 until adapter!!.itemCount).map { position ->
    val holder = adapter!!.createViewHolder(this, adapter!!.getItemViewType(position))
    @Suppress("UNCHECKED_CAST")
    (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
    ids.map { holder.itemView.findViewById<TextView>(it).text.toString() }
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
