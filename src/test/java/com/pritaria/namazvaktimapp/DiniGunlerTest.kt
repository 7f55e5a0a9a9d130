/*
 * Checks the religious-days screen and the yearly computation behind it. The first test binds
 * every row and checks the order, the range and the days-left text against today. The other two
 * call the private getDiniGunlerForYear through reflection. One uses a year that takes its days
 * from the Hijri calendar; the other uses 2026–2028 and compares each named day with its Hijri
 * month and day, allowing one day either way.
 */
package com.pritaria.namazvaktimapp

import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiniGunlerTest {

    /**
     * Reflection finds the private method by its name and Int parameter, so renaming it or
     * changing its signature fails only at run time, with NoSuchMethodException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun ActivityDiniGunler.daysOf(year: Int) = ActivityDiniGunler::class.java
        .getDeclaredMethod("getDiniGunlerForYear", Int::class.java)
        .also { it.isAccessible = true }
        .invoke(this, year) as List<DiniGun>

    @Test
    fun theListHoldsTheComingDaysOfThisYearAndNextInDateOrderWithTheDaysLeft() {
        val rows = launch(ActivityDiniGunler::class.java).findViewById<RecyclerView>(R.id.rvDiniGunler)
            .boundRows(R.id.tvDiniGunAdi, R.id.tvTarih, R.id.tvKalanGun)
        val today = LocalDate.now()
        // The date column is parsed with Turkish month names, the way the rows show it in the
        // default configuration.
        val dates = rows.map { LocalDate.parse(it[1], DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale("tr"))) }
        assertEquals(dates.sorted(), dates)
        // Every date is today or later and falls no later than next year.
        assertTrue(dates.all { !it.isBefore(today) && it.year <= today.year + 1 })
        // Next year's Kurban Bayramı must be listed, which shows the list runs into the following
        // year.
        assertTrue(rows.any { it[0] == "Kurban Bayramı 1. Gün" && dates[rows.indexOf(it)].year == today.year + 1 })
        rows.zip(dates).forEach { (row, date) ->
            val left = ChronoUnit.DAYS.between(today, date)
            // Zero days left reads Bugün; otherwise the count is shown, so a date three days away
            // must read "3 gün kaldı".
            assertEquals(if (left == 0L) "Bugün" else "$left gün kaldı", row[2])
        }
    }

    @Test
    fun aYearWithoutItsOwnListTakesTheHijriCalendar() {
        // Ramazan Başlangıcı falls twice in 2030 because the Hijri year is shorter than the
        // Gregorian one; the filter keeps both.
        val days = launch(ActivityDiniGunler::class.java).daysOf(2030)
        assertEquals(
            listOf(LocalDate.of(2030, 1, 5), LocalDate.of(2030, 12, 26)),
            days.filter { it.adi == "Ramazan Başlangıcı" }.map { it.tarih }.sorted()
        )
        assertTrue(days.contains(DiniGun("Ramazan Bayramı 1. Gün", LocalDate.of(2030, 2, 4))))
        assertTrue(days.contains(DiniGun("Kurban Bayramı 1. Gün", LocalDate.of(2030, 4, 13))))
        assertTrue(days.all { it.tarih.year == 2030 })
    }

    @Test
    fun theYearsWithTheirOwnListKeepTheHijriDaysWithinADay() {
        val activity = launch(ActivityDiniGunler::class.java)
        // the Hijri month and day of each day that the calendar's path lists as well
        val hijri = mapOf(
            "Miraç Kandili" to (7 to 26), "Berat Kandili" to (8 to 14), "Ramazan Başlangıcı" to (9 to 1),
            "Kadir Gecesi" to (9 to 26), "Ramazan Bayramı 1. Gün" to (10 to 1), "Kurban Bayramı 1. Gün" to (12 to 10),
            "Hicri Yılbaşı" to (1 to 1), "Aşure Günü" to (1 to 10), "Mevlid Kandili" to (3 to 11)
        )
        // Names missing from the map are skipped by the continue below.
        for (year in 2026..2028) for (day in activity.daysOf(year)) {
            val (month, dayOfMonth) = hijri[day.adi] ?: continue
            // The listed day's Hijri date is moved to the expected month and day within the same
            // Hijri year and converted back. The listed date may differ from it by at most one
            // day.
            val hijriDay = LocalDate.from(HijrahDate.from(day.tarih).with(ChronoField.MONTH_OF_YEAR, month.toLong())
                .with(ChronoField.DAY_OF_MONTH, dayOfMonth.toLong()))
            assertTrue("${day.adi} ${day.tarih}", abs(ChronoUnit.DAYS.between(hijriDay, day.tarih)) <= 1)
        }
    }
}
