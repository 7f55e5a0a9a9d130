/*
 * Robolectric tests for the surah list and the surah detail screen. Detail screens load their
 * verses while progressBar is visible, so openSurah and the tap test wait until it is GONE before
 * reading rows. Rows are read through row, which scrolls to a position so its view holder exists.
 * The English test changes the resource qualifiers to expect the English translation in the third
 * text.
 */
package com.pritaria.namazvaktimapp

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class QuranTest {

    /**
     * The texts of the row at that position, scrolled to.
     */
    private fun RecyclerView.row(position: Int): List<String> {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view first.
        scrollToPosition(position)
        idleFor(100)
        return findViewHolderForAdapterPosition(position)!!.itemView.shownTexts()
    }

    private fun openSurah(id: Int): Pair<AppCompatActivity, RecyclerView> {
        // SURAH_NAME is always "Al-Fatihah" here; only SURAH_ID selects the verses.
        val intent = Intent(app(), ActivitySurahDetail::class.java).putExtra("SURAH_ID", id).putExtra("SURAH_NAME", "Al-Fatihah")
        val detail = launch(ActivitySurahDetail::class.java, intent)
        waitUntil("the verses") { detail.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        return detail to detail.findViewById(R.id.rvAyahs)
    }

    @Test
    fun theListShowsThe114SurahsWithTheirVerseCountsAndATapOpensOne() {
        val list = launch(ActivityQuranList::class.java)
        val surahs = list.findViewById<RecyclerView>(R.id.rvSurahs)
        // The list holds 114 rows, one for each surah.
        assertEquals(114, surahs.adapter!!.itemCount)
        assertEquals(listOf("1", "Al-Fatihah (الفاتحة)", "7 ayet"), surahs.row(0))
        assertEquals(listOf("114", "An-Nas (الناس)", "6 ayet"), surahs.row(113))

        // Row 113's holder exists because row(113) just scrolled to it.
        surahs.findViewHolderForAdapterPosition(113)!!.itemView.performClick()
        val detail = startedActivity(ActivitySurahDetail::class.java)
        waitUntil("the verses") { detail.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals("An-Nas Suresi", detail.supportActionBar!!.title)
        assertEquals(6, detail.findViewById<RecyclerView>(R.id.rvAyahs).adapter!!.itemCount)
    }

    @Test
    fun theSurahShowsItsVersesWithTheTurkishTranslation() {
        val (_, verses) = openSurah(1)
        assertEquals(7, verses.adapter!!.itemCount)
        // The first three texts of the row are taken as its number, the Arabic text and the
        // translation.
        val (number, arabic, translation) = verses.row(0)
        assertEquals("1", number)
        // The first verse must have four words, each character either a space or in the Arabic
        // block U+0600–U+06FF.
        assertTrue(arabic.split(" ").size == 4 && arabic.all { it == ' ' || it in '\u0600'..'\u06FF' })
        assertEquals("Rahman ve Rahim olan Allah'ın adıyla", translation)
    }

    @Test
    @Config(qualifiers = "+en")
    fun inEnglishTheSurahShowsTheEnglishTranslation() {
        val (_, verses) = openSurah(1)
        assertEquals("In the name of Allah, the Entirely Merciful, the Especially Merciful", verses.row(0)[2])
    }

    @Test
    fun aSurahThatDoesNotExistGivesAnEmptyList() {
        // 115 is past the last surah; the screen must stay open with a visible, empty list.
        val (detail, verses) = openSurah(115)
        assertEquals(0, verses.adapter!!.itemCount)
        assertEquals(View.VISIBLE, verses.visibility)
        assertEquals(false, detail.isFinishing)
    }
}
