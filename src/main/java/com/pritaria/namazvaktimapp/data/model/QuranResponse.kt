/*
 * Gson parse target whose quran key holds the flat RawAyah list.
 */
package com.pritaria.namazvaktimapp.data.model

data class QuranResponse(
    val quran: List<RawAyah>
)
