/*
 * Counts taps and keeps a free-text note, persisting both in one private SharedPreferences file.
 * onCreate binds the views and restores the saved count and note. Each tap on the main button then
 * increments the count, redraws it, saves it at once and vibrates briefly, while reset sets the
 * count to zero and saves it. The note is written only in onPause, so edits are stored whenever
 * the screen leaves the foreground.
 */
package com.pritaria.namazvaktimapp

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class ActivityZikirmatik : AppCompatActivity() {

    private lateinit var tvCounter: TextView
    private lateinit var btnZikir: Button
    private lateinit var btnReset: ImageButton
    private lateinit var etZikirNotes: EditText

    /**
     * Holds the in-memory count that is shown on screen; it is mirrored to preferences after every
     * change.
     */
    private var count = 0

    /**
     * The file name and keys are shared by saving and loading; renaming them would leave
     * previously stored values unread.
     */
    private val PREFS_NAME = "ZikirmatikPrefs"
    private val COUNT_KEY = "zikirCount"
    private val NOTES_KEY = "zikirNotes"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_zikirmatik)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tvCounter = findViewById(R.id.tvCounter)
        btnZikir = findViewById(R.id.btnZikir)
        btnReset = findViewById(R.id.btnReset)
        etZikirNotes = findViewById(R.id.etZikirNotes)

        // Must come after the views are bound, since it writes into tvCounter and etZikirNotes.
        loadCountAndNotes()

        btnZikir.setOnClickListener {
            count++
            updateCounterText()
            // Saving on every tap keeps the count even if the process dies before onPause.
            saveCount()
            vibratePhone()
        }

        btnReset.setOnClickListener {
            count = 0
            updateCounterText()
            saveCount()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun updateCounterText() { tvCounter.text = "$count" }
    private fun saveCount() {
        // The core-ktx edit block applies asynchronously by default, so taps do not wait on disk
        // writes.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit { putInt(COUNT_KEY, count) }
    }
    private fun loadCountAndNotes() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        count = prefs.getInt(COUNT_KEY, 0)
        updateCounterText()
        // Shows an empty note when none has been saved yet.
        etZikirNotes.setText(prefs.getString(NOTES_KEY, ""))
    }
    override fun onPause() {
        super.onPause()
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit { putString(NOTES_KEY, etZikirNotes.text.toString()) }
    }
    private fun vibratePhone() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // On API 26 and above a 50 ms one-shot effect at default amplitude is used; older versions
        // call vibrate with the same 50 ms duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        else vibrator.vibrate(50)
    }
}
