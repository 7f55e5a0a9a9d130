/*
 * Robolectric tests that drive ActivityOnboarding through its ViewPager2 pages with real clicks.
 * They check the page index, each page's title, and the dot row's colours, and also cover
 * skipping, going back, recreating the activity and the permission pages. They also check that a
 * theme card saves and applies a night mode. Each interaction goes through tap, which clicks and
 * then calls idleFor(1000) before the next check reads the pager. A granted location permission
 * leaves the location page out, so the expected page indices shift with the permissions a test
 * grants.
 */
package com.pritaria.namazvaktimapp

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.pritaria.namazvaktimapp.onboarding.ActivityOnboarding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * An extension property, so each read gives the pager's current item at that moment.
     */
    private val ActivityOnboarding.page get() = findViewById<ViewPager2>(R.id.viewPagerOnboarding).currentItem

    private fun ActivityOnboarding.tap(id: Int) {
        findViewById<View>(id).performClick()
        idleFor(1000)
    }

    /**
     * One TextView per page in layoutDots; its text colour tells the current page from the others.
     */
    private fun ActivityOnboarding.dotColors() = findViewById<LinearLayout>(R.id.layoutDots).let { dots ->
        (0 until dots.childCount).map { (dots.getChildAt(it) as TextView).currentTextColor }
    }

    /**
     * The default night mode is process-wide in AppCompatDelegate, so it is reset after each test
     * and a theme chosen in one test does not carry into the next.
     */
    @After
    fun followTheSystemAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun nextGoesThroughEveryPageAndStartOnTheLastCompletes() {
        val onboarding = launch(ActivityOnboarding::class.java)
        val current = ContextCompat.getColor(onboarding, R.color.text_on_primary)
        val other = ContextCompat.getColor(onboarding, R.color.text_secondary)
        // With no permission granted there are six pages, and the location page "Konum İzni" is at
        // index 2.
        val titles = listOf("Dil", "Hoş geldiniz", "Konum İzni", "Bildirim İzni", "Nasıl görünmek istiyorsun?", "Hazırız!")
        titles.forEachIndexed { index, title ->
            assertEquals(index, onboarding.page)
            assertTrue(onboarding.shownTexts().contains(title))
            // Only the current page's dot uses the current colour; at index 2 the expected list is
            // other, other, current, other, other, other.
            assertEquals(List(6) { if (it == index) current else other }, onboarding.dotColors())
            // The last page is not tapped inside the loop, because Next there completes the
            // onboarding.
            if (index < 5) onboarding.tap(R.id.btnNext)
        }
        assertEquals("Başla", onboarding.findViewById<Button>(R.id.btnNext).text)
        assertEquals(View.GONE, onboarding.findViewById<View>(R.id.btnSkip).visibility)
        // Reaching the last page alone must not store completion; only the final Başla press does.
        assertFalse(prefs().getBoolean("is_onboarding_completed", false))

        onboarding.tap(R.id.btnNext)
        assertTrue(prefs().getBoolean("is_onboarding_completed", false))
        assertTrue(onboarding.isFinishing)
        // The main screen must be started and still running.
        assertFalse(startedActivity(MainActivity::class.java).isFinishing)
    }

    @Test
    fun skipCompletesAtOnce() {
        val onboarding = launch(ActivityOnboarding::class.java)
        onboarding.tap(R.id.btnSkip)
        assertTrue(prefs().getBoolean("is_onboarding_completed", false))
        startedActivity(MainActivity::class.java)
    }

    @Test
    fun backGoesBackOnePageAndThePagesSurviveARecreation() {
        val controller = Robolectric.buildActivity(ActivityOnboarding::class.java).setup()
        // The controller is kept so the same activity can be recreated later.
        idleFor(100)
        controller.get().tap(R.id.btnNext)
        controller.get().tap(R.id.btnNext)
        controller.get().tap(R.id.btnBack)
        // Two Nexts reach index 2, and one Back returns to 1.
        assertEquals(1, controller.get().page)

        // A grant made meanwhile would drop the location page from a rebuilt list.
        shadowOf(app() as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // After recreation the page must still be 1 with six dots, so the page list is not rebuilt
        // from the permissions as they now stand.
        controller.recreate()
        idleFor(1000)
        assertEquals(1, controller.get().page)
        assertEquals(6, controller.get().dotColors().size)
    }

    @Test
    fun withLocationAlreadyAllowedTheLocationPageIsLeftOut() {
        // Coarse location alone is enough to leave the location page out, which gives five dots.
        shadowOf(app() as android.app.Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val onboarding = launch(ActivityOnboarding::class.java)
        assertEquals(5, onboarding.dotColors().size)
        onboarding.tap(R.id.btnNext)
        onboarding.tap(R.id.btnNext)
        // With the location page gone, two Nexts from Dil reach Bildirim İzni at index 2.
        assertTrue(onboarding.shownTexts().contains("Bildirim İzni"))
    }

    @Test
    fun thePermissionPagesAskAndShowADenialOrTheCheckAndMoveOnAfterAGrant() {
        val onboarding = launch(ActivityOnboarding::class.java)
        // Two Nexts reach the location page; after its grant the pager moves to the notification
        // page, where the loop's second pass starts.
        onboarding.tap(R.id.btnNext)
        onboarding.tap(R.id.btnNext)
        val pages = listOf(
            Triple(R.id.btnRequestLocation, R.id.ivLocationIcon, Manifest.permission.ACCESS_FINE_LOCATION),
            Triple(R.id.btnRequestNotification, R.id.ivNotifIcon, Manifest.permission.POST_NOTIFICATIONS)
        )
        for ((button, icon, permission) in pages) {
            val page = onboarding.page
            // The request button's parent is that page's view; lookups go through it so they find
            // the denial message and icons of this page rather than another's.
            val pageView = onboarding.findViewById<View>(button).parent as View
            onboarding.tap(button)
            // The lambda is given { false }, a denial, which must show the denial message and keep
            // the pager on the same page.
            onboarding.answerPermissionRequest { false }
            assertEquals(View.VISIBLE, pageView.findViewById<View>(R.id.tvDeniedMessage).visibility)
            assertEquals(page, onboarding.page)

            onboarding.tap(button)
            // Only this page's permission is granted, which must swap the icon for the check and
            // advance one page.
            onboarding.answerPermissionRequest { it == permission }
            assertEquals(View.GONE, pageView.findViewById<View>(icon).visibility)
            assertEquals(View.VISIBLE, pageView.findViewById<View>(R.id.ivCheckAnim).visibility)
            assertEquals(page + 1, onboarding.page)
        }
        assertTrue(onboarding.shownTexts().contains("Nasıl görünmek istiyorsun?"))
    }

    @Test
    fun aThemeCardSavesTheModeAndAppliesIt() {
        // With both permissions granted, the theme page follows Dil and Hoş geldiniz, so two Nexts
        // reach it.
        shadowOf(app() as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // 2, 1 and -1 are AppCompatDelegate's MODE_NIGHT_YES, MODE_NIGHT_NO and
        // MODE_NIGHT_FOLLOW_SYSTEM; each card gets a fresh launch.
        for ((card, mode) in listOf(R.id.cardDark to 2, R.id.cardLight to 1, R.id.cardSystem to -1)) {
            val onboarding = launch(ActivityOnboarding::class.java)
            onboarding.tap(R.id.btnNext)
            onboarding.tap(R.id.btnNext)
            onboarding.tap(card)
            // The default of 0 matches none of the three modes, so a missing save fails.
            assertEquals(mode, prefs().getInt("dark_mode", 0))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }
}
