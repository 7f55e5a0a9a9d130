package com.pritaria.namazvaktimapp

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

/**
 * Uygulamanın ana sınıfı. Uygulama açıldığında ilk olarak bu sınıf çalışır.
 * Kaydedilmiş olan karanlık mod tercihini okuyup uygular.
 */
class NamazVaktimApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val prefs = getSharedPreferences("NamazVaktimPrefs", Context.MODE_PRIVATE)
        val darkMode = prefs.getInt("dark_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // Applied before any activity starts, so the first screen already uses the saved mode. A
        // missing value means follow the system.
        AppCompatDelegate.setDefaultNightMode(darkMode)
    }
}
