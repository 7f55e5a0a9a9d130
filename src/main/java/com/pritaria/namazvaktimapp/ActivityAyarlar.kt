/*
 * Settings screen that works on the app's preferences file directly. Each control is first set
 * from its stored value and then given a listener that writes changes back. The notification
 * switch saves a flag, and on Android 12 and later it sends the user to the exact-alarm screen
 * when that permission is missing. The theme spinner maps its position through darkModes to an
 * AppCompat night mode, which is saved and applied only when it differs from the stored one. The
 * language spinner is set up by the onboarding fragment's helper, and the version line comes from
 * BuildConfig.
 */
package com.pritaria.namazvaktimapp

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.materialswitch.MaterialSwitch
import com.pritaria.namazvaktimapp.onboarding.FragmentOnboardingLanguage

/**
 * Ayarlar ekranı: vakit bildirimleri, tema, dil ve uygulama sürümü.
 */
class ActivityAyarlar : AppCompatActivity() {

    /**
     * AppTestSupport's prefs() opens this same file, so the keys written here
     * (notifications_enabled, dark_mode) are the ones the tests preset and read.
     */
    private val PREFS_NAME = "NamazVaktimPrefs"

    /**
     * Index-aligned with the theme spinner's items: system, light, dark.
     */
    private val darkModes = intArrayOf(
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
        AppCompatDelegate.MODE_NIGHT_NO,
        AppCompatDelegate.MODE_NIGHT_YES
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_ayarlar)

        // With edge-to-edge on, the content would draw under the status and navigation bars.
        // Padding the root by the system-bar insets keeps it clear, and returning the insets
        // passes them on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // MainActivity reads this setting each time it schedules alarms, so it takes effect at
        // the next load of the prayer times.
        val switchBildirimler = findViewById<MaterialSwitch>(R.id.switchBildirimler)
        // Reads as off when the key has never been written.
        switchBildirimler.isChecked = prefs.getBoolean("notifications_enabled", false)
        switchBildirimler.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit { putBoolean("notifications_enabled", isChecked) }
            // Without exact alarms AlarmScheduler sets nothing, so the user is sent to allow them.
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !(getSystemService(ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()) {
                Toast.makeText(this, R.string.toast_alarm_izni_gerekli, Toast.LENGTH_LONG).show()
                // The package: URI aims the system screen at this app. The flag was already saved
                // above, so it stays on even if the user declines there.
                startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:$packageName")))
            }
        }

        val spinnerDarkMode = findViewById<Spinner>(R.id.spinnerDarkMode)
        val themes = arrayOf(getString(R.string.tema_sistem), getString(R.string.tema_acik), getString(R.string.tema_koyu))
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, themes)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerDarkMode.adapter = adapter
        // indexOf gives -1 for a stored value outside darkModes, and coerceAtLeast(0) turns that
        // into the system entry. For example, a stored MODE_NIGHT_YES selects index 2, dark.
        spinnerDarkMode.setSelection(darkModes.indexOf(savedDarkMode(prefs)).coerceAtLeast(0))
        spinnerDarkMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner also reports its initial selection, which is the saved mode.
                val mode = darkModes[position]
                // This check keeps the spinner's first report from rewriting the preference and
                // from calling setDefaultNightMode, which can recreate activities.
                if (mode != savedDarkMode(prefs)) {
                    prefs.edit { putInt("dark_mode", mode) }
                    AppCompatDelegate.setDefaultNightMode(mode)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        FragmentOnboardingLanguage.setupLanguageSpinner(findViewById(R.id.spinnerLanguage))

        findViewById<TextView>(R.id.tvVersion).text = getString(R.string.versiyon_bilgisi, BuildConfig.VERSION_NAME)
    }

    /**
     * Keeps the dark_mode key and its default in one place, for both the spinner's start position
     * and the change check.
     */
    private fun savedDarkMode(prefs: SharedPreferences) =
        prefs.getInt("dark_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * The toolbar's up arrow goes through the back dispatcher, so it closes this screen just as
     * the system back does.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
