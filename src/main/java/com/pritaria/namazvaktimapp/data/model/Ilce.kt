/*
 * Gson maps the API's capitalised keys IlceAdi, IlceAdiEn and IlceID onto these fields; ilceID is
 * what getVakitler takes.
 */
package com.pritaria.namazvaktimapp.data.model

import com.google.gson.annotations.SerializedName

data class Ilce(
    @SerializedName("IlceAdi")
    val ilceAdi: String,
    @SerializedName("IlceAdiEn")
    val ilceAdiEn: String,
    @SerializedName("IlceID")
    val ilceID: String
)
