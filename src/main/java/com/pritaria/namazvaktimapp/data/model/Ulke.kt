/*
 * Gson maps the keys UlkeAdi, UlkeAdiEn and UlkeID onto these fields; getUlkeler returns these,
 * and ulkeID feeds getSehirler.
 */
package com.pritaria.namazvaktimapp.data.model

import com.google.gson.annotations.SerializedName

data class Ulke(
    @SerializedName("UlkeAdi")
    val ulkeAdi: String,
    @SerializedName("UlkeAdiEn")
    val ulkeAdiEn: String,
    @SerializedName("UlkeID")
    val ulkeID: String
)
