/*
 * Shows every verse of one surah, pairing the Arabic text with a translation chosen from the
 * device language. onCreate reads the surah id and name sent by ActivityQuranList, sets the title
 * and calls loadAyahsAsync. loadAyahsAsync hides the list behind a progress bar and parses two
 * whole-Quran JSON assets on the IO dispatcher. It then collects the verses of that chapter and
 * switches to the main thread to show them in an AyahAdapter. loadJSONFromAsset supplies each
 * asset's text, or an empty string if the read fails.
 */
package com.pritaria.namazvaktimapp

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritaria.namazvaktimapp.data.model.Ayah
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale

class ActivitySurahDetail : AppCompatActivity() {

    /**
     * Overwritten in onCreate before loading starts; the loader compares each verse's chapter
     * against it.
     */
    private var surahId = 1
    /**
     * Assigned in onCreate before loadAyahsAsync runs, which touches both views.
     */
    lateinit var rvAyahs: RecyclerView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_surah_detail)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra falls back to surah 1.
        surahId = intent.getIntExtra("SURAH_ID", 1)
        val surahName = intent.getStringExtra("SURAH_NAME") ?: "Surah"
        // For example, a name of "X" gives the title "X Suresi".
        supportActionBar?.title = "$surahName Suresi"

        rvAyahs = findViewById(R.id.rvAyahs)
        rvAyahs.layoutManager = LinearLayoutManager(this)
        progressBar = findViewById(R.id.progressBar)

        loadAyahsAsync()
    }

    private fun loadAyahsAsync() {
        progressBar.visibility = View.VISIBLE
        rvAyahs.visibility = View.GONE

        // Reading and parsing both large assets happens off the main thread, and lifecycleScope
        // cancels the work if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val ayahList = mutableListOf<Ayah>()
            try {
                val jsonStr = loadJSONFromAsset("quran_ara.json")
                val jsonObj = JSONObject(jsonStr)
                val quranArr = jsonObj.getJSONArray("quran")

                // Only the language part of the locale matters. For example, "en" picks
                // quran_en.json, while any unlisted language such as "de" falls back to
                // quran_tur.json. "id" and "in" are both accepted because Java can report
                // Indonesian under either code.
                val languageCode = Locale.getDefault().language
                val translationFile = when (languageCode) {
                    "ar" -> "quran_ara.json"
                    "en" -> "quran_en.json"
                    "ur" -> "quran_ur.json"
                    "id", "in" -> "quran_in.json"
                    "fr" -> "quran_fr.json"
                    else -> "quran_tur.json"
                }
                val translationStr = loadJSONFromAsset(translationFile)
                val translationObj = JSONObject(translationStr)
                val translationQuranArr = translationObj.getJSONArray("quran")

                // Verses are ordered by chapter; stop once past the requested surah
                var found = false
                for (i in 0 until quranArr.length()) {
                    val obj = quranArr.getJSONObject(i)
                    val chapter = obj.getInt("chapter")

                    // The translation is fetched by the same index i, so both files must list
                    // verses in the same order with at least as many entries.
                    if (chapter == surahId) {
                        found = true
                        ayahList.add(
                            Ayah(
                                id = i,
                                verseNumber = obj.getInt("verse"),
                                arabicText = obj.getString("text"),
                                translationText = translationQuranArr.getJSONObject(i).getString("text")
                            )
                        )
                    } else if (found && chapter != surahId) {
                        break
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }

            // Views may only be changed on the main thread, hence the switch before touching them.
            withContext(Dispatchers.Main) {
                progressBar.visibility = View.GONE
                rvAyahs.visibility = View.VISIBLE
                rvAyahs.adapter = AyahAdapter(ayahList)
            }
        }
    }

    /**
     * Returns an empty string when the asset cannot be opened or read, so callers' JSON parsing
     * then throws inside their own try block.
     */
    private fun loadJSONFromAsset(filename: String): String {
        var json = ""
        try {
            val inputStream = assets.open(filename)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: Exception) { ex.printStackTrace() }
        return json
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
