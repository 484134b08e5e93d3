package com.sytatro.pos.data.remote

import com.sytatro.pos.BuildConfig
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object NetworkModule {
    /**
     * Each call builds a new client and Retrofit instance. Connect, read and write each time out
     * after 15 seconds.
     */
    fun provideLicenseApi(): LicenseApi =
        Retrofit.Builder()
            // La propiedad del sistema sytatro.api.url apunta la app a otro servidor (p. ej. el
            // sustituto local de stubs/); sin ella se usa la URL de BuildConfig.
            .baseUrl(System.getProperty("sytatro.api.url") ?: BuildConfig.LICENSE_API_BASE_URL)
            .client(
                OkHttpClient.Builder()
                    // IPv4 primero: se ordenan las direcciones IPv4 al frente.
                    .dns(Ipv4FirstDns)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()
            )
            .build()
            .create(LicenseApi::class.java)

    /**
     * Sorting on a boolean puts IPv4 first. The sort is stable, so the system order is kept within
     * each family.
     */
    private object Ipv4FirstDns : Dns {
        override fun lookup(hostname: String): List<InetAddress> =
            Dns.SYSTEM.lookup(hostname)
                .sortedByDescending { it is Inet4Address }
    }
}
