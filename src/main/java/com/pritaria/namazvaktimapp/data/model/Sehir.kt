/*
 * Gson maps the keys SehirAdi, SehirAdiEn and SehirID onto these fields; sehirID is what
 * getIlceler takes.
 */
package com.pritaria.namazvaktimapp.data.model

import com.google.gson.annotations.SerializedName

data class Sehir(
    @SerializedName("SehirAdi")
    val sehirAdi: String,
    @SerializedName("SehirAdiEn")
    val sehirAdiEn: String,
    @SerializedName("SehirID")
    val sehirID: String
)
