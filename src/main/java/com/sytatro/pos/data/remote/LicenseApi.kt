package com.sytatro.pos.data.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Every call returns a raw Response<ResponseBody>, so HTTP error statuses do not throw. Callers
 * must check the status and parse the body themselves.
 */
interface LicenseApi {

    /** Versión más reciente publicada de la app. */
    @GET("api/app/version")
    suspend fun appVersion(): Response<ResponseBody>

    /** Avisos publicados para el POS. */
    @GET("api/app/notices")
    suspend fun appNotices(): Response<ResponseBody>

    /** Activación de la licencia en este dispositivo. */
    @POST("api/license/activate")
    suspend fun activate(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /** Revalidación: token en Authorization + cabecera X-License-Protocol. */
    @POST("api/license/validate")
    suspend fun validate(
        @Header("Authorization") bearerToken: String,
        @Header("X-License-Protocol") protocol: Int = 2
    ): Response<ResponseBody>

    /** Lista de clientes referidos por esta licencia. */
    @POST("api/license/referrals")
    suspend fun referrals(
        @Header("Authorization") bearerToken: String
    ): Response<ResponseBody>

    /** Solicitud de una licencia nueva. */
    @POST("api/license/request")
    suspend fun requestLicense(
        @Body body: RequestBody
    ): Response<ResponseBody>
}
