/*
 * Plain data holder pairing arabicText with translationText for one numbered entry.
 */
package com.pritaria.namazvaktimapp.data.model

data class Ayah(
    val id: Int,
    val verseNumber: Int,
    val arabicText: String,
    val translationText: String
)
