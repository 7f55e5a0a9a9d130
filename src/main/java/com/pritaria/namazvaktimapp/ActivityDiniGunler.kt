/*
 * Builds and shows a date-sorted list of upcoming DiniGun entries in a RecyclerView. onCreate asks
 * getDiniGunlerForYear for the current and next Gregorian year, drops entries dated before today,
 * sorts the rest by date and passes them to DiniGunlerAdapter. getDiniGunlerForYear returns fixed
 * lists for 2026, 2027 and 2028. For any other year it converts fixed Hijri month/day pairs to
 * LocalDate through HijrahChronology and keeps those that fall in the requested year. Every label
 * comes from getString, so the method must run on a created Activity context, as it does from
 * onCreate.
 */
package com.pritaria.namazvaktimapp

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.chrono.HijrahChronology
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField

class ActivityDiniGunler : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_dini_gunler)

        // Pads the root content view by the system bar insets, because enableEdgeToEdge lets the
        // layout draw under the status and navigation bars. The insets are returned unconsumed, so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The up arrow shown here is handled by onSupportNavigateUp below.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // RecyclerView
        val rvDiniGunler = findViewById<RecyclerView>(R.id.rvDiniGunler)
        rvDiniGunler.layoutManager = LinearLayoutManager(this)

        // --- TARİH HESAPLAMA ---
        // Bu yıl ve gelecek yılın günlerinden bugün ve sonrası, tarihe göre sıralı
        val bugun = LocalDate.now()
        // Two Gregorian years are fetched so the list still has upcoming entries late in the year.
        // For example, if today is 2026-12-20, nothing from 2026 survives the filter, and the list
        // is filled from 2027.
        val buYil = bugun.year

        // The filter keeps today's entries because of isEqual, so it works as "not before today".
        // If today is 2026-03-20, the 2026-03-20 entry stays and 2026-03-19 is dropped. sortedBy
        // is needed because the computed branch adds entries grouped by Hijri year, not in date
        // order. The sort is stable, so entries with the same date, such as the two on 2026-12-10,
        // keep their source order.
        val diniGunlerListesi = listOf(buYil, buYil + 1)
            .flatMap { yil -> getDiniGunlerForYear(yil) }
            .filter { it.tarih.isAfter(bugun) || it.tarih.isEqual(bugun) }
            .sortedBy { it.tarih }

        // The list is computed once per onCreate. It is not recalculated if the date changes while
        // the activity stays open.
        val adapter = DiniGunlerAdapter(diniGunlerListesi)
        rvDiniGunler.adapter = adapter
    }

    /**
     * Routes the toolbar up arrow through the back dispatcher, so it behaves like the system back
     * action. Returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    // --- TARİH HESAPLAMA MOTORU (YILLARA GÖRE) ---
    private fun getDiniGunlerForYear(miladiYil: Int): List<DiniGun> {
        // 1. YIL ÖZEL: 2026 HESAPLAMALARI
        if (miladiYil == 2026) {
            // The fixed branches list every day of both bayrams, including arefe and the later
            // days. The computed branch below produces only the first day of each. Dates here are
            // used as written, with no Hijri conversion.
            return listOf(
                // Kandiller
                DiniGun(getString(R.string.mirac_kandili), LocalDate.of(2026, 1, 15)),
                DiniGun(getString(R.string.berat_kandili), LocalDate.of(2026, 2, 2)),
                DiniGun(getString(R.string.ramazan_baslangici), LocalDate.of(2026, 2, 19)),
                DiniGun(getString(R.string.kadir_gecesi), LocalDate.of(2026, 3, 16)),

                // Ramazan Bayramı 2026 (20 Mart)
                DiniGun(getString(R.string.ramazan_bayrami_arefesi), LocalDate.of(2026, 3, 19)),
                DiniGun(getString(R.string.ramazan_bayrami_1_gun), LocalDate.of(2026, 3, 20)),
                DiniGun(getString(R.string.ramazan_bayrami_2_gun), LocalDate.of(2026, 3, 21)),
                DiniGun(getString(R.string.ramazan_bayrami_3_gun), LocalDate.of(2026, 3, 22)),

                // Kurban Bayramı 2026 (27 Mayıs)
                DiniGun(getString(R.string.kurban_bayrami_arefesi), LocalDate.of(2026, 5, 26)),
                DiniGun(getString(R.string.kurban_bayrami_1_gun), LocalDate.of(2026, 5, 27)),
                DiniGun(getString(R.string.kurban_bayrami_2_gun), LocalDate.of(2026, 5, 28)),
                DiniGun(getString(R.string.kurban_bayrami_3_gun), LocalDate.of(2026, 5, 29)),
                DiniGun(getString(R.string.kurban_bayrami_4_gun), LocalDate.of(2026, 5, 30)),

                // Diğerleri (2026)
                DiniGun(getString(R.string.hicri_yilbasi), LocalDate.of(2026, 6, 16)),
                DiniGun(getString(R.string.asure_gunu), LocalDate.of(2026, 6, 25)),
                DiniGun(getString(R.string.mevlid_kandili), LocalDate.of(2026, 8, 24)),

                // Üç Aylar 2026 (10 Aralık)
                DiniGun(getString(R.string.uc_aylarin_baslangici), LocalDate.of(2026, 12, 10)),
                DiniGun(getString(R.string.regaip_kandili), LocalDate.of(2026, 12, 10))
            )
        }

        // 2. YIL ÖZEL: 2027 HESAPLAMALARI
        if (miladiYil == 2027) {
            // The 2027 list has a second entry under the separate key mirac_kandili_2, dated late
            // in the same Gregorian year.
            return listOf(
                // Kandiller 2027
                DiniGun(getString(R.string.mirac_kandili), LocalDate.of(2027, 1, 4)),
                DiniGun(getString(R.string.berat_kandili), LocalDate.of(2027, 1, 22)),
                DiniGun(getString(R.string.ramazan_baslangici), LocalDate.of(2027, 2, 8)),

                DiniGun(getString(R.string.kadir_gecesi), LocalDate.of(2027, 3, 5)),

                // Ramazan Bayramı 2027 (9 Mart)
                DiniGun(getString(R.string.ramazan_bayrami_arefesi), LocalDate.of(2027, 3, 8)),
                DiniGun(getString(R.string.ramazan_bayrami_1_gun), LocalDate.of(2027, 3, 9)),
                DiniGun(getString(R.string.ramazan_bayrami_2_gun), LocalDate.of(2027, 3, 10)),
                DiniGun(getString(R.string.ramazan_bayrami_3_gun), LocalDate.of(2027, 3, 11)),

                // Kurban Bayramı 2027 (16 Mayıs)
                DiniGun(getString(R.string.kurban_bayrami_arefesi), LocalDate.of(2027, 5, 15)),
                DiniGun(getString(R.string.kurban_bayrami_1_gun), LocalDate.of(2027, 5, 16)),
                DiniGun(getString(R.string.kurban_bayrami_2_gun), LocalDate.of(2027, 5, 17)),
                DiniGun(getString(R.string.kurban_bayrami_3_gun), LocalDate.of(2027, 5, 18)),
                DiniGun(getString(R.string.kurban_bayrami_4_gun), LocalDate.of(2027, 5, 19)),

                // Diğerleri (2027)
                DiniGun(getString(R.string.hicri_yilbasi), LocalDate.of(2027, 6, 6)),
                DiniGun(getString(R.string.asure_gunu), LocalDate.of(2027, 6, 15)),
                DiniGun(getString(R.string.mevlid_kandili), LocalDate.of(2027, 8, 13)),

                // Üç Aylar (Regaip) 2027
                DiniGun(getString(R.string.uc_aylarin_baslangici), LocalDate.of(2027, 11, 28)),
                DiniGun(getString(R.string.regaip_kandili), LocalDate.of(2027, 12, 2)),

                // Mirac Kandilinin Tekrarı (Aralık 2027'nin sonları)
                DiniGun(getString(R.string.mirac_kandili_2), LocalDate.of(2027, 12, 23))
            )
        }

        // 3. YIL ÖZEL: 2028 HESAPLAMALARI
        if (miladiYil == 2028) {
            // The 2028 list has no mirac_kandili entry at its start. Its mirac_kandili comes in
            // December, and its second berat uses the separate key berat_kandili_2.
            return listOf(
                // Kandiller 2028
                DiniGun(getString(R.string.berat_kandili), LocalDate.of(2028, 1, 11)),
                DiniGun(getString(R.string.ramazan_baslangici), LocalDate.of(2028, 1, 28)),

                // Ramazan Bayramı 2028 (26 Şubat)
                DiniGun(getString(R.string.kadir_gecesi), LocalDate.of(2028, 2, 22)), // Kadir gecesi
                DiniGun(getString(R.string.ramazan_bayrami_arefesi), LocalDate.of(2028, 2, 25)),
                DiniGun(getString(R.string.ramazan_bayrami_1_gun), LocalDate.of(2028, 2, 26)),
                DiniGun(getString(R.string.ramazan_bayrami_2_gun), LocalDate.of(2028, 2, 27)),
                DiniGun(getString(R.string.ramazan_bayrami_3_gun), LocalDate.of(2028, 2, 28)),

                // Kurban Bayramı 2028 (5 Mayıs)
                DiniGun(getString(R.string.kurban_bayrami_arefesi), LocalDate.of(2028, 5, 4)),
                DiniGun(getString(R.string.kurban_bayrami_1_gun), LocalDate.of(2028, 5, 5)),
                DiniGun(getString(R.string.kurban_bayrami_2_gun), LocalDate.of(2028, 5, 6)),
                DiniGun(getString(R.string.kurban_bayrami_3_gun), LocalDate.of(2028, 5, 7)),
                DiniGun(getString(R.string.kurban_bayrami_4_gun), LocalDate.of(2028, 5, 8)),

                // Diğerleri (2028)
                DiniGun(getString(R.string.hicri_yilbasi), LocalDate.of(2028, 5, 25)),
                DiniGun(getString(R.string.asure_gunu), LocalDate.of(2028, 6, 3)),
                DiniGun(getString(R.string.mevlid_kandili), LocalDate.of(2028, 8, 2)),

                // Üç Aylar 2028 (17 Kasım)
                DiniGun(getString(R.string.uc_aylarin_baslangici), LocalDate.of(2028, 11, 17)),
                DiniGun(getString(R.string.regaip_kandili), LocalDate.of(2028, 11, 23)),

                // Mirac ve Berat Tekrarı (Aralık 2028'in sonları)
                DiniGun(getString(R.string.mirac_kandili), LocalDate.of(2028, 12, 13)),
                DiniGun(getString(R.string.berat_kandili_2), LocalDate.of(2028, 12, 30))
            )
        }

        // --- HİCRİ TAKVİMLE HESAPLAMA (DİĞER TÜM YILLAR İÇİN) ---
        val list = ArrayList<DiniGun>()

        // HijrahChronology supports only a limited range of years. Dates outside that range throw
        // DateTimeException. The catch prints the stack trace, and the method returns whatever
        // entries were added before the failure, which may be an empty list.
        try {
            // A Hijri year is about 11 days shorter than a Gregorian one, so 1 January and 31
            // December usually fall in different Hijri years. These two bounds cover every Hijri
            // year that overlaps miladiYil.
            val hicriYilGiris = HijrahChronology.INSTANCE.date(LocalDate.of(miladiYil, 1, 1)).get(ChronoField.YEAR)
            val hicriYilCikis = HijrahChronology.INSTANCE.date(LocalDate.of(miladiYil, 12, 31)).get(ChronoField.YEAR)

            // The range runs one year past hicriYilCikis. Dates that land outside miladiYil are
            // dropped by the year checks below.
            for (hYil in hicriYilGiris..(hicriYilCikis + 1)) {
                // ÜÇ AYLAR
                val ucAylar = HijrahDate.of(hYil, 7, 1)
                // LocalDate.from converts the Hijri date to the same day on the ISO calendar. The
                // loop then walks forward to the first Thursday on or after 1 Rajab-month (month
                // 7). It takes at most six steps: if month 7 begins on a Monday, regaip ends three
                // days later.
                var regaip = LocalDate.from(ucAylar)
                // Perşembe gününe git
                while (regaip.dayOfWeek != DayOfWeek.THURSDAY) {
                    regaip = regaip.plusDays(1)
                }

                // 26. Gün Mirac Kandili
                val mirac = LocalDate.from(HijrahDate.of(hYil, 7, 26))

                // DİĞERLERİ
                val berat = LocalDate.from(HijrahDate.of(hYil, 8, 14))
                val ramazan = LocalDate.from(HijrahDate.of(hYil, 9, 1))
                val kadir = LocalDate.from(HijrahDate.of(hYil, 9, 26))
                val ramazanBayrami = LocalDate.from(HijrahDate.of(hYil, 10, 1))
                val kurbanBayrami = LocalDate.from(HijrahDate.of(hYil, 12, 10))

                val hicriYilbasi = LocalDate.from(HijrahDate.of(hYil, 1, 1))
                val asure = LocalDate.from(HijrahDate.of(hYil, 1, 10))
                val mevlid = LocalDate.from(HijrahDate.of(hYil, 3, 11))

                // Each date is kept only if its Gregorian year equals miladiYil, because a single
                // Hijri year straddles two Gregorian years. Two consecutive Hijri years can both
                // put the same occasion in one Gregorian year. Both are then added, under the same
                // label but on different dates.
                if (regaip.year == miladiYil) list.add(DiniGun(getString(R.string.regaip_kandili), regaip))
                if (mirac.year == miladiYil) list.add(DiniGun(getString(R.string.mirac_kandili), mirac))
                if (berat.year == miladiYil) list.add(DiniGun(getString(R.string.berat_kandili), berat))
                if (ramazan.year == miladiYil) list.add(DiniGun(getString(R.string.ramazan_baslangici), ramazan))
                if (kadir.year == miladiYil) list.add(DiniGun(getString(R.string.kadir_gecesi), kadir))
                if (ramazanBayrami.year == miladiYil) list.add(DiniGun(getString(R.string.ramazan_bayrami_1_gun), ramazanBayrami))
                if (kurbanBayrami.year == miladiYil) list.add(DiniGun(getString(R.string.kurban_bayrami_1_gun), kurbanBayrami))
                if (hicriYilbasi.year == miladiYil) list.add(DiniGun(getString(R.string.hicri_yilbasi), hicriYilbasi))
                if (asure.year == miladiYil) list.add(DiniGun(getString(R.string.asure_gunu), asure))
                if (mevlid.year == miladiYil) list.add(DiniGun(getString(R.string.mevlid_kandili), mevlid))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The key joins adi with tarih's ISO text, so only entries with the same label and the
        // same date collapse into one. The same label on two different dates stays as two entries.
        return list.distinctBy { it.adi + it.tarih }
    }
}
