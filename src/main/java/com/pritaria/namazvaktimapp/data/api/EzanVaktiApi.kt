/*
 * Declares suspending Retrofit GET endpoints for a drill-down where the ID from each returned
 * level fills the next call's path: ulkeler, then sehirler, then ilceler, then vakitler.
 */
package com.pritaria.namazvaktimapp.data.api

import com.pritaria.namazvaktimapp.data.model.Ilce
import com.pritaria.namazvaktimapp.data.model.Sehir
import com.pritaria.namazvaktimapp.data.model.Ulke
import com.pritaria.namazvaktimapp.data.model.Vakit

import retrofit2.http.GET
import retrofit2.http.Path

interface EzanVaktiApi {
    @GET("ulkeler")
    suspend fun getUlkeler(): List<Ulke>

    /**
     * Retrofit URL-encodes the ulkeId string into the relative path.
     */
    @GET("sehirler/{ulke}")
    suspend fun getSehirler(@Path("ulke") ulkeId: String): List<Sehir>

    @GET("ilceler/{sehir}")
    suspend fun getIlceler(@Path("sehir") sehirId: String): List<Ilce>

    @GET("vakitler/{ilce}")
    suspend fun getVakitler(@Path("ilce") ilceId: String): List<Vakit>
}
