package com.pritaria.namazvaktimapp.data.model

import com.google.gson.annotations.SerializedName

data class Vakit(
    @SerializedName("HicriTarihKisa")
    val hicriTarihKisa: String,
    @SerializedName("HicriTarihUzun")
    val hicriTarihUzun: String,
    @SerializedName("AyinSekliURL")
    val ayinSekliURL: String,
    @SerializedName("MiladiTarihKisa")
    val miladiTarihKisa: String,
    @SerializedName("MiladiTarihKisaIso8601")
    val miladiTarihKisaIso8601: String,
    @SerializedName("MiladiTarihUzun")
    val miladiTarihUzun: String,
    @SerializedName("MiladiTarihUzunIso8601")
    val miladiTarihUzunIso8601: String,
    @SerializedName("GreenwichOrtalamaZamani")
    val greenwichOrtalamaZamani: Double, // Bu alan sayısal (Double) olarak geliyor
    @SerializedName("Aksam")
    val aksam: String, // Akşam Vakti
    @SerializedName("Gunes")
    val gunes: String, // Güneş Doğuş Saati
    @SerializedName("GunesBatis")
    val gunesBatis: String, // Güneş Batış Saati
    @SerializedName("GunesDogus")
    val gunesDogus: String, // Güneş Doğuş/Çıkış Saati
    @SerializedName("Ikindi")
    val ikindi: String, // İkindi Namazı Vakti
    @SerializedName("Imsak")
    val imsak: String, // İmsak Vakti
    @SerializedName("KibleSaati")
    val kibleSaati: String, // Kıble Saati
    @SerializedName("Ogle")
    val ogle: String, // Öğle Namazı Vakti
    @SerializedName("Yatsi")
    val yatsi: String // Yatsı Namazı Vakti
)
