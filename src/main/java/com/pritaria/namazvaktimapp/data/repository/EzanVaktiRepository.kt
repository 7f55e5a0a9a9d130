/*
 * Each lookup is forwarded unchanged to the api, with no caching or reshaping. Callers walk the
 * chain of country, then city, then district, then times, passing each level's ID into the next
 * call.
 */
package com.pritaria.namazvaktimapp.data.repository

import com.pritaria.namazvaktimapp.data.api.EzanVaktiApi
import com.pritaria.namazvaktimapp.data.model.Ilce
import com.pritaria.namazvaktimapp.data.model.Sehir
import com.pritaria.namazvaktimapp.data.model.Ulke
import com.pritaria.namazvaktimapp.data.model.Vakit

class EzanVaktiRepository(private val api: EzanVaktiApi) {
    suspend fun getUlkeler(): List<Ulke> = api.getUlkeler()

    suspend fun getSehirler(ulkeId: String): List<Sehir> = api.getSehirler(ulkeId)

    suspend fun getIlceler(sehirId: String): List<Ilce> = api.getIlceler(sehirId)

    suspend fun getVakitler(ilceId: String): List<Vakit> = api.getVakitler(ilceId)
}
