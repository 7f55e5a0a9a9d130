/*
 * Shows the language step of the walkthrough, whose only work is filling its spinner through
 * setupLanguageSpinner. That function keeps two parallel arrays, display names and language codes
 * matched by index. It preselects the entry for the current per-app locale. When the user picks a
 * different entry, it sets the application locales through AppCompatDelegate, and an empty code
 * clears them so the system locale applies.
 */
package com.pritaria.namazvaktimapp.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import com.pritaria.namazvaktimapp.R
import java.util.Locale

class FragmentOnboardingLanguage : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_language, container, false)
        setupLanguageSpinner(view.findViewById(R.id.spinnerLanguageOnboarding))
        return view
    }

    companion object {
        /**
         * Fills the spinner with the app's languages, selects the current one and applies a new
         * choice. The settings screen offers the same list through it.
         */
        fun setupLanguageSpinner(spinnerLanguage: Spinner) {
            val languages = arrayOf(
                spinnerLanguage.context.getString(R.string.system_default),
                "Türkçe",
                "English",
                "العربية",
                "Indonesia",
                "اردو",
                "Français"
            )
            // Must keep the same length and order as languages. Index 0, the system default entry,
            // pairs with the empty code.
            val languageCodes = arrayOf("", "tr", "en", "ar", "in", "ur", "fr")

            val adapter = ArrayAdapter(spinnerLanguage.context, android.R.layout.simple_spinner_item, languages)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerLanguage.adapter = adapter

            // Preselect the current app language
            val currentLocales = AppCompatDelegate.getApplicationLocales()
            // Takes only the language of the first app locale, so a locale of tr-TR yields tr and
            // index 1. With no app locales set it is empty and matches index 0. A language not in
            // the list gives -1 and leaves the spinner's selection untouched.
            val currentLang = if (!currentLocales.isEmpty) currentLocales[0]?.language ?: "" else ""
            val index = languageCodes.indexOf(currentLang)
            if (index >= 0) {
                spinnerLanguage.setSelection(index)
            }

            spinnerLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val selectedCode = languageCodes[position]
                    // The spinner reports its preselected item once it is laid out. Comparing
                    // against currentLang stops that first callback from setting the same locales
                    // again.
                    if (selectedCode != currentLang) {
                        val localeList = if (selectedCode.isEmpty()) {
                            LocaleListCompat.getEmptyLocaleList()
                        } else {
                            LocaleListCompat.create(Locale(selectedCode))
                        }
                        AppCompatDelegate.setApplicationLocales(localeList)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
