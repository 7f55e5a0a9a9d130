/*
 * Robolectric tests of the main screen against the stub prayer-times server, with onboarding
 * marked done before each test. They cover the default district's times and their cache, and
 * cached lists used as they are or fetched again when stale or on Refresh. They also cover day
 * navigation limited to thirty days either way, placeholders and toasts for a missing day or a
 * stopped server, start-up permission denials, and the drawer's screens and back handling. day()
 * builds expected dates the way the screen and the cache write them, so the tests follow the
 * device's current date.
 */
package com.pritaria.namazvaktimapp

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.tap(id: Int, times: Int = 1) = repeat(times) { findViewById<View>(id).performClick() }

    /**
     * Adds offset days to now and formats the result as dd.MM.yyyy in the default locale. For
     * example, offset 29 gives the 30th day of a list that starts today.
     */
    private fun day(offset: Int): String = Calendar.getInstance().let {
        it.add(Calendar.DATE, offset)
        SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(it.time)
    }

    @Before
    fun onboardingDone() {
        prefs().edit().putBoolean("is_onboarding_completed", true).commit()
    }

    @Test
    fun todaysTimesOfTheDefaultDistrictArriveFromTheServerAndAreCached() {
        val main = openMainScreen()
        assertEquals("Bursa, Nilüfer", main.text(R.id.txtSehir))
        assertEquals(day(0), main.text(R.id.txtTarih))
        val times = main.times()
        assertTrue(times.all { it.matches(Regex("\\d\\d:\\d\\d")) })
        // HH:mm strings sort the same way as the times they hold, so sorted order means İmsak
        // through Yatsı rise through the day.
        assertEquals(times.sorted(), times)
        // each time shows whole, uncut by its row and table
        assertTrue(timeIds.map { main.findViewById<View>(it) }.all { view -> Rect().let { view.getGlobalVisibleRect(it) && it.width() == view.width } })
        // Bursa's solar noon, whatever the season
        assertTrue(main.text(R.id.txtOgle) in "12:40".."13:30")
        // A cached entry for day(29) shows that the fetched list covers thirty days starting
        // today.
        assertTrue(prefs().getString("vakitlerCacheJSON", "")!!.contains("\"MiladiTarihKisa\":\"${day(29)}\""))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun cachedTimesShowWithoutARequestAndRefreshFetchesAgain() {
        // Caches a single entry for today with times no server would send, so seeing them on
        // screen proves no request was made.
        prefs().edit().putString("vakitlerCacheJSON", """[{"MiladiTarihKisa":"${day(0)}","Imsak":"01:01","Gunes":"02:02","Ogle":"03:03","Ikindi":"04:04","Aksam":"05:05","Yatsi":"06:06"}]""").commit()
        val main = openMainScreen()
        assertEquals(listOf("01:01", "02:02", "03:03", "04:04", "05:05", "06:06"), main.times())

        main.tap(R.id.btnYenile)
        // Waits until İmsak shows neither the cached value nor the placeholder.
        waitUntil("the fetched times") { main.text(R.id.txtImsak).let { it != "01:01" && it != "--:--" } }
        assertTrue(main.text(R.id.txtOgle) in "12:40".."13:30")
        // The fetched list has replaced the whole cache.
        assertFalse(prefs().getString("vakitlerCacheJSON", "")!!.contains("01:01"))
    }

    @Test
    fun aStoredListWhoseDaysHavePassedIsFetchedAgain() {
        // Only yesterday is cached, so there is no entry for today and the screen must fetch.
        prefs().edit().putString("vakitlerCacheJSON", """[{"MiladiTarihKisa":"${day(-1)}","Imsak":"01:01","Gunes":"02:02","Ogle":"03:03","Ikindi":"04:04","Aksam":"05:05","Yatsi":"06:06"}]""").commit()
        val main = openMainScreen()
        waitUntil("today's times") { main.text(R.id.txtOgle) in "12:40".."13:30" }
        assertTrue(prefs().getString("vakitlerCacheJSON", "")!!.contains("\"MiladiTarihKisa\":\"${day(0)}\""))
    }

    @Test
    fun dayButtonsMoveWithinThirtyDaysAndBugunReturnsToToday() {
        val main = openMainScreen()
        val today = main.times()
        main.tap(R.id.btnSonrakiGun)
        assertEquals(day(1), main.text(R.id.txtTarih))
        // Tomorrow has real times that differ from today's.
        assertTrue(main.times().none { it == "--:--" } && main.times() != today)

        main.tap(R.id.btnBugun)
        assertEquals(day(0), main.text(R.id.txtTarih))
        assertEquals(today, main.times())

        // Thirty-one taps stop at day 30, and the extra tap shows the limit toast.
        main.tap(R.id.btnSonrakiGun, 31)
        assertEquals(day(30), main.text(R.id.txtTarih))
        assertEquals("En fazla 1 ay ileriye gidebilirsiniz.", ShadowToast.getTextOfLatestToast())

        main.tap(R.id.btnBugun)
        // Returns to today first so the backward limit is counted from day 0.
        main.tap(R.id.btnOncekiGun, 31)
        assertEquals(day(-30), main.text(R.id.txtTarih))
        assertEquals("En fazla 1 ay geriye gidebilirsiniz.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDayMissingFromTheListShowsPlaceholdersAndAToast() {
        val main = openMainScreen()
        main.tap(R.id.btnOncekiGun)
        assertEquals(day(-1), main.text(R.id.txtTarih))
        // The fetched list starts today, so yesterday has no entry and every time shows --:--.
        assertEquals(List(6) { "--:--" }, main.times())
        assertEquals("${day(-1)} için vakit bulunamadı.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withTheServerDownTheErrorToastAndPlaceholdersShow() {
        Api.up()
        // Starting and then stopping the stub sets the base URL property and records the port,
        // which is left closed, so requests fail.
        Api.down()
        try {
            // Built directly, because launch would start the server again.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitUntil("the error") { ShadowToast.getTextOfLatestToast()?.startsWith("Vakitler alınamadı: ") == true }
            assertEquals(List(6) { "--:--" }, main.times())
        } finally {
            // Api.up reuses the recorded port, so later tests reach the server at the same base
            // URL.
            Api.up()
        }
    }

    @Test
    fun startAsksForLocationAndNotificationsAndADenialOfEachShowsItsToast() {
        val main = openMainScreen()
        // One answer denies both requested permissions, and each denial shows its own toast.
        main.answerPermissionRequest { false }
        assertTrue(ShadowToast.showedToast("Konum izni verilmedi, varsayılan konum kullanılıyor."))
        assertTrue(ShadowToast.showedToast("Bildirim izni verilmedi, vakit bildirimleri gösterilemez."))
        assertEquals("Bursa, Nilüfer", main.text(R.id.txtSehir))
    }

    @Test
    fun theDrawerOpensEachScreenAndBackClosesItBeforeLeaving() {
        val main = openMainScreen()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric doesn't draw, so the drawer's slide is driven here as drawing drives it.
        fun settle() = repeat(40) { drawer.computeScroll(); idleFor(16) }
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        val screens = listOf(
            R.id.nav_quran to ActivityQuranList::class.java,
            R.id.nav_dini_gunler to ActivityDiniGunler::class.java,
            R.id.nav_zikirmatik to ActivityZikirmatik::class.java,
            R.id.nav_ayarlar to ActivityAyarlar::class.java
        )
        for ((item, screen) in screens) {
            // Opened without animation so the drawer counts as open at once.
            drawer.openDrawer(GravityCompat.START, false)
            main.onNavigationItemSelected(menu.findItem(item))
            settle()
            // Choosing an item starts the drawer's closing slide, so once it settles the drawer
            // must be shut.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            startedActivity(screen)
        }

        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back closes the drawer instead of leaving.
        main.onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        // With the drawer shut, back finishes the activity.
        assertTrue(main.isFinishing)
    }
}
