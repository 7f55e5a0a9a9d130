package com.pritaria.namazvaktimapp.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.pritaria.namazvaktimapp.R

/**
 * "Nasıl Görünmek İstiyorsun?" seçimini sunan onboarding sayfası.
 * Kullanıcı tema seçtiğinde tercihi kaydeder ve uygular.
 */
class FragmentOnboardingTheme : Fragment() {

    // Kullanıcının o anki tema seçimi
    // MODE_NIGHT_NO = Açık, MODE_NIGHT_YES = Koyu, MODE_NIGHT_FOLLOW_SYSTEM = Sistem
    private var selectedMode: Int = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_theme, container, false)

        val cardLight: LinearLayout = view.findViewById(R.id.cardLight)
        val cardDark: LinearLayout = view.findViewById(R.id.cardDark)
        val cardSystem: LinearLayout = view.findViewById(R.id.cardSystem)

        val checkLight: ImageView = view.findViewById(R.id.checkLight)
        val checkDark: ImageView = view.findViewById(R.id.checkDark)
        val checkSystem: ImageView = view.findViewById(R.id.checkSystem)

        // This file name and the dark_mode key must match wherever the stored theme is read.
        val prefs = requireActivity().getSharedPreferences("NamazVaktimPrefs", Context.MODE_PRIVATE)
        // With no stored value, MODE_NIGHT_FOLLOW_SYSTEM is assumed. The choice is re-read here
        // every time the view is created, not taken from saved state.
        selectedMode = prefs.getInt("dark_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        // İlk durumu güncelle
        updateSelection(selectedMode, cardLight, cardDark, cardSystem, checkLight, checkDark, checkSystem)

        cardLight.setOnClickListener {
            selectTheme(AppCompatDelegate.MODE_NIGHT_NO, prefs, cardLight, cardDark, cardSystem, checkLight, checkDark, checkSystem)
        }

        cardDark.setOnClickListener {
            selectTheme(AppCompatDelegate.MODE_NIGHT_YES, prefs, cardLight, cardDark, cardSystem, checkLight, checkDark, checkSystem)
        }

        cardSystem.setOnClickListener {
            selectTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, prefs, cardLight, cardDark, cardSystem, checkLight, checkDark, checkSystem)
        }

        return view
    }

    /**
     * Yeni bir tema seçildiğinde:
     * - Tercihi SharedPreferences'a kaydet
     * - Kartlar arası seçimi güncelle
     * - setDefaultNightMode ile temayı uygula
     */
    private fun selectTheme(
        mode: Int,
        prefs: SharedPreferences,
        cardLight: LinearLayout,
        cardDark: LinearLayout,
        cardSystem: LinearLayout,
        checkLight: ImageView,
        checkDark: ImageView,
        checkSystem: ImageView
    ) {
        // Tapping the already selected card returns early, so the preference is not rewritten and
        // the night mode is not set again.
        if (selectedMode == mode) return // Zaten seçiliyse hiçbir şey yapma

        selectedMode = mode

        // Tercihi kalıcı olarak kaydet
        prefs.edit().putInt("dark_mode", mode).apply()

        // Seçimi görsel olarak güncelle
        updateSelection(mode, cardLight, cardDark, cardSystem, checkLight, checkDark, checkSystem)

        // Hafif bir gecikmeyle temayı uygula
        cardLight.postDelayed({
            // The mode is passed through unchanged. Changing the mode can recreate
            // the activity, and the 200 ms delay lets most of the 250 ms check animation play
            // first.
            AppCompatDelegate.setDefaultNightMode(mode)
        }, 200)
    }

    /**
     * Seçilen temanın kartını seçili arka planla işaretle, diğerlerini sıfırla.
     */
    private fun updateSelection(
        mode: Int,
        cardLight: LinearLayout,
        cardDark: LinearLayout,
        cardSystem: LinearLayout,
        checkLight: ImageView,
        checkDark: ImageView,
        checkSystem: ImageView
    ) {
        // Tüm kart arka planlarını sıfırla
        cardLight.setBackgroundResource(R.drawable.bg_theme_card)
        cardDark.setBackgroundResource(R.drawable.bg_theme_card)
        cardSystem.setBackgroundResource(R.drawable.bg_theme_card)

        // Tüm check ikonlarını gizle
        checkLight.visibility = View.GONE
        checkDark.visibility = View.GONE
        checkSystem.visibility = View.GONE

        // Seçilen temayı belirgin göster
        when (mode) {
            AppCompatDelegate.MODE_NIGHT_NO -> {
                cardLight.setBackgroundResource(R.drawable.bg_theme_card_selected)
                checkLight.visibility = View.VISIBLE
                animateCheck(checkLight)
            }
            AppCompatDelegate.MODE_NIGHT_YES -> {
                cardDark.setBackgroundResource(R.drawable.bg_theme_card_selected)
                checkDark.visibility = View.VISIBLE
                animateCheck(checkDark)
            }
            else -> {
                // Any value other than MODE_NIGHT_NO or MODE_NIGHT_YES, including an unexpected
                // stored one, highlights the System card, while selectedMode keeps the raw value.
                cardSystem.setBackgroundResource(R.drawable.bg_theme_card_selected)
                checkSystem.visibility = View.VISIBLE
                animateCheck(checkSystem)
            }
        }
    }

    /**
     * Check ikonunu yumuşak bir scale + fade animasyonuyla göster.
     */
    private fun animateCheck(checkView: ImageView) {
        // Starting from zero scale and alpha makes the check animate in even on the first
        // selection.
        checkView.scaleX = 0f
        checkView.scaleY = 0f
        checkView.alpha = 0f
        checkView.animate()
            .scaleX(1f).scaleY(1f)
            .alpha(1f)
            .setDuration(250)
            .start()
    }
}
