/*
 * One parsed entry, located by its chapter and verse numbers, holding text.
 */
package com.pritaria.namazvaktimapp.data.model

data class RawAyah(
    val chapter: Int,
    val verse: Int,
    val text: String
)
