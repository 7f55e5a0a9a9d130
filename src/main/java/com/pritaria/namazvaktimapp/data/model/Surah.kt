/*
 * One entry with id and name; textArrayIdxStart and ayahCount default to zero.
 */
package com.pritaria.namazvaktimapp.data.model

data class Surah(
    val id: Int,
    val name: String,
    val textArrayIdxStart: Int = 0,
    val ayahCount: Int = 0
)
