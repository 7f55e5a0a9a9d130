/*
 * Holds a surah's number, names and verse count for SurahAdapter.
 */
package com.pritaria.namazvaktimapp

data class SurahInfo(val id: Int, val name: String, val arabicName: String, val ayahCount: Int)
