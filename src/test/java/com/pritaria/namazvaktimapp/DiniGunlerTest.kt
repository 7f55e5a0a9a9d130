package com.pritaria.namazvaktimapp

import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiniGunlerTest {

    @Test
    fun theListHoldsTheComingDaysOfThisYearAndNextInDateOrderWithTheDaysLeft() {
        val rows = launch(ActivityDiniGunler::class.java).findViewById<RecyclerView>(R.id.rvDiniGunler)
            .boundRows(R.id.tvDiniGunAdi, R.id.tvTarih, R.id.tvKalanGun)
        val today = LocalDate.now()
        val dates = rows.map { LocalDate.parse(it[1], DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale("tr"))) }
        assertEquals(dates.sorted(), dates)
        assertTrue(dates.all { !it.isBefore(today) && it.year <= today.year + 1 })
        assertTrue(rows.any { it[0] == "Kurban Bayramı 1. Gün" && dates[rows.indexOf(it)].year == today.year + 1 })
        rows.zip(dates).forEach { (row, date) ->
            val left = ChronoUnit.DAYS.between(today, date)
            assertEquals(if (left == 0L) "Bugün" else "$left gün kaldı", row[2])
        }
    }

    @Test
    fun aYearWithoutItsOwnListTakesTheHijriCalendar() {
        val activity = launch(ActivityDiniGunler::class.java)
        val forYear = ActivityDiniGunler::class.java.getDeclaredMethod("getDinGunsForYear", Int::class.java)
        forYear.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val days = forYear.invoke(activity, 2030) as List<DiniGun>
        assertEquals(
            listOf(LocalDate.of(2030, 1, 5), LocalDate.of(2030, 12, 26)),
            days.filter { it.adi == "Ramazan Başlangıcı" }.map { it.tarih }.sorted()
        )
        assertTrue(days.contains(DiniGun("Ramazan Bayramı 1. Gün", LocalDate.of(2030, 2, 4))))
        assertTrue(days.contains(DiniGun("Kurban Bayramı 1. Gün", LocalDate.of(2030, 4, 13))))
        assertTrue(days.all { it.tarih.year == 2030 })
    }
}
