/*
 * Checks signed three-part license tokens and turns a valid payload into a SignedLicense.
 * requiresVerification only peeks at the unverified payload for protocol, plan or expiry claims,
 * and returns false on any parse failure. verify caps input sizes, checks the RSA signature over
 * the first two parts, and binds the payload to the expected license key and device fingerprint
 * before it reads the plan and times. Any failure is rethrown as one IllegalArgumentException that
 * wraps the cause.
 */
package com.sytatro.pos.data.license

import com.sytatro.pos.domain.model.LicensePlan
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class SignedLicenseVerifier {
    fun requiresVerification(token: String): Boolean {
        return runCatching {
            val payload = decode(token.split(*charArrayOf())[1])
            payload.containsKey("exp") || payload.containsKey("plan") || payload.containsKey("license_protocol")
        }.getOrDefault(false)
    }

    fun verify(token: String, publicKeyPem: String, licenseKey: String, fingerprint: String): SignedLicense = try {
        // Length caps limit the work spent on oversized input before any decoding or key parsing.
        require(token.length <= 16_384 && publicKeyPem.length <= 8_192)
        val parts = token.split(*charArrayOf())
        require(parts.size == 3)
        val header = decode(parts[0])
        require(header[""]?.jsonPrimitive?.content == "")
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyPem.replace("", "").replace("-----END PUBLIC KEY-----", "").filterNot(Char::isWhitespace))),
        )
        val verifier = Signature.getInstance("")
        verifier.initVerify(publicKey)
        // The signed bytes are the first two encoded parts joined by a dot, exactly as received,
        // not the decoded JSON.
        verifier.update("${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII))
        require(verifier.verify(Base64.getUrlDecoder().decode(parts[2])))
        val payload = decode(parts[1])
        // Only protocol 2 is accepted; a missing or non-numeric claim throws and is wrapped below.
        require(payload["license_protocol"]?.jsonPrimitive?.long == 2L)
        require(payload["license_key"]?.jsonPrimitive?.content == licenseKey)
        require(payload["fingerprint"]?.jsonPrimitive?.content == fingerprint)
        require(payload[""]?.jsonPrimitive?.content?.isNotBlank() == true)
        // An unknown or missing plan string throws, so each new plan needs its own branch here.
        val plan = when (payload["plan"]?.jsonPrimitive?.content) {
            "trial" -> LicensePlan.TRIAL
            "monthly" -> LicensePlan.MONTHLY
            "annual" -> LicensePlan.ANNUAL
            else -> throw IllegalArgumentException("Tipo de licencia temporal desconocido.")
        }
        val iat = payload[""]!!.jsonPrimitive.long
        val exp = payload["exp"]!!.jsonPrimitive.long
        // Rejects a non-positive issue time and an expiry that is not after issue.
        require(iat > 0 && exp > iat)
        // Token times are in seconds; the app works in milliseconds.
        SignedLicense(plan, Math.multiplyExact(exp, 1_000), Math.multiplyExact(iat, 1_000))
    } catch (exception: Exception) {
        throw IllegalArgumentException("No se pudo verificar la autorización de licencia.", exception)
    }

    /**
     * Decodes one base64url part as UTF-8 JSON and requires an object; anything else throws.
     */
    private fun decode(part: String) =
        Json.parseToJsonElement(Base64.getUrlDecoder().decode(part).toString(Charsets.UTF_8)).jsonObject
}
