/*
 * Shows a scrollable list of surahs parsed from a bundled JSON asset and opens the detail screen
 * for the one tapped. onCreate pads the root view for edge-to-edge drawing, sets up the toolbar
 * and fills the RecyclerView from loadSurahs. The adapter's click callback passes the chosen
 * surah's id and name as intent extras to ActivitySurahDetail, which reads them back under the
 * same keys.
 */
package com.pritaria.namazvaktimapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class ActivityQuranList : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_quran_list)

        // Pads the root view by the system bar insets, since edge-to-edge drawing would otherwise
        // put the list under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val rvSurahs = findViewById<RecyclerView>(R.id.rvSurahs)
        rvSurahs.layoutManager = LinearLayoutManager(this)

        val surahs = loadSurahs()
        rvSurahs.adapter = SurahAdapter(surahs) { surahId, surahName ->
            val intent = Intent(this, ActivitySurahDetail::class.java)
            // These extra keys must match the ones ActivitySurahDetail reads with getIntExtra and
            // getStringExtra.
            intent.putExtra("SURAH_ID", surahId)
            intent.putExtra("SURAH_NAME", surahName)
            startActivity(intent)
        }
    }

    /**
     * Runs on the main thread. On any exception the stack trace is printed and whatever was parsed
     * so far is returned, so an unreadable asset yields an empty list rather than a crash.
     */
    private fun loadSurahs(): List<SurahInfo> {
        val surahList = mutableListOf<SurahInfo>()
        try {
            val inputStream = assets.open("quran_info.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val jsonStr = String(buffer, Charsets.UTF_8)
            val jsonObj = JSONObject(jsonStr)
            val chaptersArray = jsonObj.getJSONArray("chapters")
            for (i in 0 until chaptersArray.length()) {
                val chapterObj = chaptersArray.getJSONObject(i)
                val versesArray = chapterObj.getJSONArray("verses")
                surahList.add(
                    SurahInfo(
                        id = chapterObj.getInt("chapter"),
                        name = chapterObj.getString("name"),
                        arabicName = chapterObj.getString("arabicname"),
                        ayahCount = versesArray.length()
                    )
                )
            }
        } catch (e: Exception) { e.printStackTrace() }
        return surahList
    }

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
