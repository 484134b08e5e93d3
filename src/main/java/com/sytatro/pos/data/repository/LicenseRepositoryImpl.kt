/*
 * Holds the device's license state in one StateFlow backed by a secure store, and talks to the
 * license server to activate, revalidate, request licenses, fetch referral stats and check the
 * published app version. Every state that is loaded or refreshed passes through evaluate. It
 * checks signed tokens again against the stored public key and works out the status from the
 * clock. Server replies pass through authorize, which verifies the token and records a server-time
 * anchor before persist writes the store and then the flow. activate and revalidate are serialized
 * by networkMutex, and refreshLocalState and persist hold stateLock.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.license.LicenseClockSnapshot
import com.sytatro.pos.data.license.LicenseTimePolicy
import com.sytatro.pos.data.license.SignedLicenseVerifier
import com.sytatro.pos.data.local.LicenseStateStore
import com.sytatro.pos.data.remote.LicenseApi
import com.sytatro.pos.data.remote.dto.ActivateRequestDto
import com.sytatro.pos.data.remote.dto.ActivateResponseDto
import com.sytatro.pos.data.remote.dto.ApiErrorDto
import com.sytatro.pos.data.remote.dto.AppVersionResponseDto
import com.sytatro.pos.data.remote.dto.DeviceInfoDto
import com.sytatro.pos.data.remote.dto.LicenseRequestDto
import com.sytatro.pos.data.remote.dto.LicenseRequestResponseDto
import com.sytatro.pos.data.remote.dto.ReferralStatsResponseDto
import com.sytatro.pos.data.remote.dto.ValidateResponseDto
import com.sytatro.pos.domain.model.AppUpdateInfo
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.domain.model.LicenseTimeAnchor
import com.sytatro.pos.domain.model.ReferralStats
import com.sytatro.pos.domain.repository.LicenseRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.math.max

/**
 * clockSnapshot is called whenever a fresh reading of wall time, elapsed time and boot count is
 * needed; authorize takes one reading before a request and one after, and compares them.
 */
class LicenseRepositoryImpl(
    private val api: LicenseApi,
    private val secureStore: LicenseStateStore,
    private val fingerprint: String,
    private val deviceInfo: DeviceInfoDto,
    private val clockSnapshot: () -> LicenseClockSnapshot,
) : LicenseRepository {
    /**
     * ignoreUnknownKeys lets responses carry fields the DTOs lack; without it those decodes would
     * fail and parseBody would return null.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val verifier = SignedLicenseVerifier()
    /**
     * Only activate and revalidate take this mutex, so their request, authorize and persist steps
     * never interleave; the other network calls run without it.
     */
    private val networkMutex = Mutex()
    /**
     * Guards the read, evaluate and write sequences in refreshLocalState and persist, so one of
     * them cannot overwrite a state the other set between its read and its write.
     */
    private val stateLock = Any()
    /**
     * The stored state starts out already evaluated, so a stored signed token that fails
     * verification begins as VALIDATION_REQUIRED.
     */
    private val _state = MutableStateFlow(evaluate(secureStore.read()))
    private val stateFlow = _state.asStateFlow()
    override fun observeLicenseState(): StateFlow<LicenseState> = stateFlow

    override suspend fun getCachedState(): LicenseState = refreshLocalState()

    /**
     * Re-evaluates the in-memory state against the current clock. The flow and store are touched
     * only when the result differs. A failed store write is swallowed, so the in-memory state
     * still moves forward.
     */
    override fun refreshLocalState(): LicenseState = synchronized(stateLock) {
        val current = _state.value
        val evaluated = evaluate(current)
        if (evaluated != current) {
            _state.value = evaluated
            runCatching { secureStore.write(evaluated) }
        }
        evaluated
    }

    override suspend fun activate(licenseKey: String, referralCode: String?): AppResult<LicenseState> {
        // The lock is held for the whole request, so a concurrent revalidate cannot persist its
        // result between this request and this persist.
        networkMutex.withLock {
            return try {
            val bodyJson = json.encodeToString(
                ActivateRequestDto.serializer(),
                ActivateRequestDto(
                    license = licenseKey,
                    fingerprint = fingerprint,
                    device = deviceInfo,
                    licenseProtocol = 2,
                    referralCode = referralCode,
                ),
            )
            // Taken before the request, so the anchor's elapsed time marks the earliest moment the
            // server time can apply. authorize rejects the result if the boot count changes by the
            // end.
            val startedAt = clockSnapshot()
            val response = api.activate(bodyJson.toRequestBody(JSON_MEDIA_TYPE))
            if (response.isSuccessful) {
                val body = parseBody(response.body(), ActivateResponseDto.serializer())
                // A missing or unparseable body, success false, or no token all give a generic
                // error and leave the stored state untouched.
                if (body == null || !body.success || body.token == null) {
                    AppResult.Error("Respuesta inesperada del servidor de licencias.")
                } else {
                    // authorize throws on a missing public key or server time, a failed
                    // verification, or a server time outside the license period; the general
                    // Exception branch then returns the require message.
                    val state = authorize(LicenseState(
                        status = LicenseStatus.ACTIVE,
                        licenseKey = licenseKey,
                        customerName = body.customer,
                        token = body.token,
                        lastValidatedAt = System.currentTimeMillis(),
                        referralCode = body.referralCode,
                    ), body.publicKey, body.serverTime, startedAt)
                    // Persisting only after authorize returns means a signed token is stored only
                    // once it has been verified and anchored.
                    persist(state)
                    AppResult.Success(state)
                }
            } else {
                AppResult.Error(mapErrorMessage(response.errorBody(), response.code()))
            }
            } catch (error: CancellationException) {
                throw error
            } catch (error: IOException) {
                AppResult.Error("No hay conexión con el servidor de licencias. " +
                    "Verifica tu Internet e intenta de nuevo.")
            } catch (error: Exception) {
                AppResult.Error(error.message ?: "No se pudo activar la licencia.")
            }
        }
    }

    override suspend fun requestLicense(
        name: String,
        phone: String,
        business: String?,
    ): AppResult<String> = try {
        val bodyJson = json.encodeToString(
            LicenseRequestDto.serializer(),
            LicenseRequestDto(
                name = name,
                phone = phone,
                business = business,
                device = deviceInfo,
                fingerprint = fingerprint,
            ),
        )
        val response = api.requestLicense(bodyJson.toRequestBody(JSON_MEDIA_TYPE))
        when {
            response.isSuccessful -> {
                val body = parseBody(response.body(), LicenseRequestResponseDto.serializer())
                AppResult.Success(body?.message ?: "Solicitud enviada. Te contactaremos por WhatsApp.")
            }
            response.code() == 429 -> AppResult.Error(
                "Ya enviaste una solicitud hace poco. " +
                    "Espera un momento o escríbenos por WhatsApp.",
            )
            response.code() == 422 -> AppResult.Error(
                "Revisa los datos: el nombre y el teléfono son obligatorios.",
            )
            else -> AppResult.Error(
                "No se pudo enviar la solicitud " + "(código ${response.code()}).",
            )
        }
    } catch (error: IOException) {
        AppResult.Error("No hay conexión. Conéctate a Internet para enviar la solicitud.")
    } catch (error: Exception) {
        AppResult.Error(error.message ?: "No se pudo enviar la solicitud.")
    }

    override suspend fun getReferralStats(): AppResult<ReferralStats> {
        // With no token in the current state, the call fails at once and makes no request.
        val token = _state.value.token ?: return AppResult.Error(
            "Activa una licencia para ver tu programa de referidos.",
        )
        return try {
            val response = api.referrals("Bearer $token")
            if (response.isSuccessful) {
                val body = parseBody(response.body(), ReferralStatsResponseDto.serializer())
                val code = body?.referralCode
                if (body == null || !body.success || code == null) {
                    AppResult.Error("Respuesta inesperada del servidor de referidos.")
                } else {
                    // The server's referral code is taken as current; it is stored only when it
                    // differs, so repeated fetches don't rewrite the store.
                    if (code != _state.value.referralCode) {
                        persist(_state.value.copy(referralCode = code))
                    }
                    AppResult.Success(
                        ReferralStats(
                            referralCode = code,
                            totalReferrals = body.totalReferrals,
                            totalEarned = body.totalEarned,
                            pending = body.pending,
                            paid = body.paid,
                            rewardPerReferral = body.rewardPerReferral,
                            currency = body.currency,
                        ),
                    )
                }
            } else {
                AppResult.Error(mapErrorMessage(response.errorBody(), response.code()))
            }
        } catch (error: IOException) {
            AppResult.Error("No hay conexión. Verifica tu Internet e intenta de nuevo.")
        } catch (error: Exception) {
            AppResult.Error(error.message ?: "No se pudieron obtener tus referidos.")
        }
    }

    override suspend fun revalidate(): LicenseState {
        networkMutex.withLock {
            return revalidateLocked()
        }
    }

    /**
     * Called only while networkMutex is held. It refreshes the local state first, so the status
     * already reflects the clock. Without a token, or with a status such as BLOCKED or REVOKED,
     * the state is returned as is. Any exception other than cancellation, offline included, falls
     * back to the locally evaluated state.
     */
    private suspend fun revalidateLocked(): LicenseState {
        val current = refreshLocalState()
        val token = current.token ?: return current
        if (current.status !in setOf(LicenseStatus.ACTIVE, LicenseStatus.EXPIRED, LicenseStatus.VALIDATION_REQUIRED)) return current
        return try {
            val startedAt = clockSnapshot()
            val response = api.validate("Bearer $token")
            if (response.isSuccessful) {
                val body = parseBody(response.body(), ValidateResponseDto.serializer())
                // A body that fails to parse or reports valid false only re-evaluates locally; it
                // does not demote the license.
                if (body?.valid == true) {
                    val refreshedToken = body.token
                    val state = authorize(current.copy(
                        status = LicenseStatus.ACTIVE,
                        token = refreshedToken ?: token,
                        lastValidatedAt = clockSnapshot().wallMillis,
                    ), body.publicKey, body.serverTime, startedAt)
                    // If the current license is temporal, the refreshed one must be too. If not,
                    // the require throws into the catch below, which returns the local state
                    // without persisting.
                    require(!current.isTemporal || state.isTemporal)
                    persist(state)
                    state
                } else {
                    refreshLocalState()
                }
            } else {
                // Server error codes map to a status. An unknown code or an unreadable body leaves
                // the state as the local refresh gives it.
                val message = parseErrorCode(response.errorBody())
                val status = when (message) {
                    "LICENSE_EXPIRED" -> LicenseStatus.EXPIRED
                    "LICENSE_BLOCKED" -> LicenseStatus.BLOCKED
                    "LICENSE_REVOKED", "LICENSE_NOT_FOUND",
                    "FINGERPRINT_MISMATCH", "TOKEN_SUPERSEDED" -> LicenseStatus.REVOKED
                    "LICENSE_PROTOCOL_REQUIRED" -> LicenseStatus.VALIDATION_REQUIRED
                    else -> null
                }
                // The mapped status is written directly to the flow and the store. A store failure
                // is ignored, like in refreshLocalState.
                if (status == null) refreshLocalState() else
                refreshLocalState().copy(status = status).also {
                    _state.value = it
                    runCatching { secureStore.write(it) }
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            refreshLocalState()
        }
    }

    /**
     * Non-temporal tokens that the verifier says need no verification pass through unchanged.
     * Otherwise the store must be secure, and the token must verify against the given public key,
     * the license key and this device's fingerprint. serverTime is in seconds. multiplyExact
     * throws on overflow, and the result must fall in the half-open range from issuedAt to
     * expiresAt.
     */
    private fun authorize(
        state: LicenseState,
        publicKey: String?,
        serverTime: Long?,
        requestStarted: LicenseClockSnapshot,
    ): LicenseState {
        val token = requireNotNull(state.token)
        if (!state.isTemporal && !verifier.requiresVerification(token)) return state
        require(secureStore.isSecure) { "No se pudo proteger la licencia. Reinicia y vuelve a comprobar." }
        val license = verifier.verify(
            token = token,
            publicKeyPem = requireNotNull(publicKey),
            licenseKey = requireNotNull(state.licenseKey),
            fingerprint = fingerprint,
        )
        val serverMillis = Math.multiplyExact(requireNotNull(serverTime), 1_000L)
        require(serverMillis in license.issuedAtMillis until license.expiresAtMillis)
        val endedAt = clockSnapshot()
        // A reboot during the request would break the link between elapsed time and server time,
        // so the boot count must match at start and end.
        require(endedAt.bootCount >= 0 && endedAt.bootCount == requestStarted.bootCount)
        // A previous anchor from the same boot keeps server time from moving backwards.
        val anchor = state.timeAnchor.takeIf {
            it != null &&
                it.bootCount == requestStarted.bootCount &&
                requestStarted.elapsedMillis >= it.elapsedMillis
        }
        // The anchor is carried forward by the elapsed time. With anchor serverMillis 1,000,000 at
        // elapsed 5,000 and a request started at elapsed 65,000, the projection is 1,060,000. A
        // reported server time of 1,030,000 is therefore raised to 1,060,000, and addExact throws
        // on overflow.
        val monotonicAnchor = if (anchor == null) serverMillis else max(
            serverMillis,
            Math.addExact(anchor.serverMillis, requestStarted.elapsedMillis - anchor.elapsedMillis),
        )
        // The anchor pairs the chosen server time with the start reading (elapsed, wall, boot), so
        // LicenseTimePolicy can later project the time forward.
        val evaluated = state.copy(
            plan = license.plan,
            expiresAtMillis = license.expiresAtMillis,
            verificationKey = publicKey,
            timeAnchor = LicenseTimeAnchor(
                monotonicAnchor,
                requestStarted.elapsedMillis,
                requestStarted.wallMillis,
                requestStarted.bootCount,
            ),
        )
        // The final check must find the new state ACTIVE at the end reading; otherwise the caller
        // gets this message as an exception.
        require(LicenseTimePolicy.evaluate(evaluated, endedAt) == LicenseStatus.ACTIVE) {
            "La autorización necesita una nueva comprobación. Conecta el teléfono y vuelve a intentarlo."
        }
        return evaluated
    }

    /**
     * Offline counterpart of authorize. It checks the stored token again with the stored
     * verificationKey and requires its plan and expiry to match the stored fields. The status then
     * comes from LicenseTimePolicy at the current clock. Any failure gives VALIDATION_REQUIRED,
     * which revalidate may later clear.
     */
    private fun evaluate(state: LicenseState): LicenseState {
        val token = state.token ?: return state
        if (!state.isTemporal && !verifier.requiresVerification(token)) return state
        if (state.status !in setOf(LicenseStatus.ACTIVE, LicenseStatus.EXPIRED, LicenseStatus.VALIDATION_REQUIRED)) return state
        return runCatching {
            require(secureStore.isSecure)
            val verified = verifier.verify(
                token = token,
                publicKeyPem = requireNotNull(state.verificationKey),
                licenseKey = requireNotNull(state.licenseKey),
                fingerprint = fingerprint,
            )
            require(verified.plan == state.plan && verified.expiresAtMillis == requireNotNull(state.expiresAtMillis))
            state.copy(status = LicenseTimePolicy.evaluate(state, clockSnapshot()))
        }.getOrElse { state.copy(status = LicenseStatus.VALIDATION_REQUIRED) }
    }

    /**
     * Errors collapse to null, so callers cannot tell a failed check from no published version.
     */
    override suspend fun getPublishedVersion(): AppUpdateInfo? {
        val result = consultarVersionPublicada()
        return (result as? AppResult.Success)?.data
    }

    /**
     * Failures of the call itself and of the response both become Error. A blank version gives
     * Success(null), meaning nothing is published.
     */
    override suspend fun consultarVersionPublicada(): AppResult<AppUpdateInfo?> {
        val response = try {
            api.appVersion()
        } catch (e: Exception) {
            return AppResult.Error(e.message ?: "Sin conexión.")
        }
        return try {
            if (!response.isSuccessful) {
                AppResult.Error("El servidor respondió ${response.code()}.")
            } else {
                val body = parseBody(response.body(), AppVersionResponseDto.serializer())
                    ?: return AppResult.Error("No se entendió la respuesta del servidor.")
                AppResult.Success(
                    if (body.version.isBlank()) null
                    else AppUpdateInfo(body.version, body.notes, body.downloadUrl),
                )
            }
        } catch (e: Exception) {
            AppResult.Error(e.message ?: "Sin conexión.")
        }
    }

    /**
     * The store is written before the flow. If the write throws, the flow keeps the old state and
     * the exception reaches the caller.
     */
    private fun persist(state: LicenseState) = synchronized(stateLock) {
        secureStore.write(state)
        _state.value = state
    }

    /**
     * Known server error codes get fixed messages; anything else, including an unreadable body,
     * falls back to a message with the HTTP code.
     */
    private fun mapErrorMessage(errorBody: ResponseBody?, httpCode: Int): String = when (parseErrorCode(errorBody)) {
        "LICENSE_NOT_FOUND" -> "El código de licencia no existe."
        "LICENSE_BLOCKED" -> "Esta licencia está bloqueada. Contacta al distribuidor."
        "LICENSE_ALREADY_ACTIVE" -> "Esta licencia ya está activa en otro dispositivo."
        "LICENSE_EXPIRED" -> "Esta licencia ha vencido. Contacta al distribuidor para renovarla."
        "LICENSE_PROTOCOL_REQUIRED" -> "Actualiza SytaTro para utilizar esta licencia temporal."
        "LICENSE_REVOKED" -> "Esta licencia fue revocada. Contacta al distribuidor."
        "TOO_MANY_REQUESTS" -> "Demasiados intentos. Espera un momento e inténtalo de nuevo."
        "VALIDATION_ERROR" -> "Datos de activación inválidos."
        else -> "No se pudo activar la licencia (código $httpCode)."
    }

    /**
     * A failure to read or decode the body gives null instead of throwing. The body can be read
     * only once, so each response is parsed a single time.
     */
    private fun <T> parseBody(
        body: ResponseBody?,
        serializer: KSerializer<T>,
    ): T? {
        val rawBody = runCatching { body?.string() }.getOrNull() ?: return null
        return runCatching { json.decodeFromString(serializer, rawBody) }.getOrNull()
    }

    /**
     * Reads only the error field of ApiErrorDto; an empty body or a decode failure gives null,
     * which the callers treat as an unknown code.
     */
    private fun parseErrorCode(errorBody: ResponseBody?): String? {
        val rawBody = runCatching { errorBody?.string() }.getOrNull() ?: return null
        return runCatching { json.decodeFromString(ApiErrorDto.serializer(), rawBody).error }.getOrNull()
    }
}

/**
 * Media type used for every JSON request body built in this class.
 */
private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
