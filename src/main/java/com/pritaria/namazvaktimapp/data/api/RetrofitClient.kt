package com.pritaria.namazvaktimapp.data.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit requires the trailing slash so the relative endpoint paths resolve beneath it. The
     * system property ezanvakti.base_url, when set, points the app at another server.
     */
    private val BASE_URL = System.getProperty("ezanvakti.base_url") ?: "https://ezanvakti.emushaf.net/"

    /**
     * Connect, read and write each time out after 15 seconds.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Built once, on first access.
     */
    val api: EzanVaktiApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EzanVaktiApi::class.java)
    }
}
