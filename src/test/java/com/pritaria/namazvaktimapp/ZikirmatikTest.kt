/*
 * Robolectric tests for ActivityZikirmatik's counter and notes, both kept in the "ZikirmatikPrefs"
 * preferences file. The count is expected in the file after each tap, while the notes are expected
 * only after the activity has been paused, stopped and destroyed, and a new launch must show both
 * again.
 */
package com.pritaria.namazvaktimapp

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZikirmatikTest {

    /**
     * A getter, so each read opens the preferences file again and sees the latest write.
     */
    private val saved get() = app().getSharedPreferences("ZikirmatikPrefs", Context.MODE_PRIVATE)

    @Test
    fun eachTapCountsIsSavedAndVibratesAndResetStartsAgain() {
        val zikirmatik = launch(ActivityZikirmatik::class.java)
        val counter = zikirmatik.findViewById<TextView>(R.id.tvCounter)
        repeat(3) { zikirmatik.findViewById<View>(R.id.btnZikir).performClick() }
        assertEquals("3", counter.text)
        // The count must already be stored after the taps, without leaving the screen.
        assertEquals(3, saved.getInt("zikirCount", 0))
        val vibrator = shadowOf(app().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertTrue(vibrator.isVibrating)
        // Each tap vibrates for 50 ms.
        assertEquals(50L, vibrator.milliseconds)

        // A second instance must read the stored count of 3.
        assertEquals("3", launch(ActivityZikirmatik::class.java).findViewById<TextView>(R.id.tvCounter).text)

        zikirmatik.findViewById<View>(R.id.btnReset).performClick()
        assertEquals("0", counter.text)
        // The default of -1 makes a missing key fail, so reset must store 0.
        assertEquals(0, saved.getInt("zikirCount", -1))
    }

    @Test
    fun theNotesAreSavedOnLeavingAndShownAgain() {
        val controller = Robolectric.buildActivity(ActivityZikirmatik::class.java).setup()
        controller.get().findViewById<EditText>(R.id.etZikirNotes).setText("33 Sübhanallah")
        // Runs the leaving steps of the lifecycle, after which the notes must be stored.
        controller.pause().stop().destroy()
        val again = launch(ActivityZikirmatik::class.java)
        assertEquals("33 Sübhanallah", again.findViewById<EditText>(R.id.etZikirNotes).text.toString())
    }
}
