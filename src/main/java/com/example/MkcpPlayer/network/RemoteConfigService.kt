/*
 * Downloads a JSON envelope through NetworkModule's direct client and decrypts its data field with
 * AES-GCM. It then stores the user id and password found inside in ProxyConfig. Any failure is
 * thrown to the caller: an unsuccessful HTTP status, bad Base64 or JSON, a failed decryption or a
 * missing field. The secrets are applied only as the last step, so a failure leaves the stored
 * ones unchanged.
 */
package com.example.MkcpPlayer.network

import android.util.Base64

import okhttp3.Request

import org.json.JSONObject

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object RemoteConfigService {
    private const val NONCE_SIZE = 16
    private const val TAG_SIZE = 16

    @Throws(Exception::class)
    fun fetchAndApply() {
        val request = Request.Builder()
            .url(buildConfigUrl())
            .get()
            .build()

        NetworkModule.getDirectClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("Unexpected HTTP ${response.code}")
            }
            // A missing body becomes an empty string, which JSONObject rejects with a
            // JSONException.
            val bodyText = response.body?.string().orEmpty()
            val outerJson = JSONObject(bodyText)
            val data = outerJson.optString("data")
            require(data.isNotBlank()) { "Remote config is missing data" }

            val rawConfig = decryptPayload(data)
            val configJson = JSONObject(rawConfig)
            // id takes precedence; uuid is read only when id is absent or blank.
            val userId = configJson.optString("id").ifBlank { configJson.optString("uuid") }
            val finalMaskPassword = configJson.optString("password")
            require(userId.isNotBlank()) { "Remote config is missing id/uuid" }
            require(finalMaskPassword.isNotBlank()) { "Remote config is missing password" }

            ProxyConfig.applyRemoteSecrets(userId, finalMaskPassword)
        }
    }

    /**
     * Trimming on both sides guarantees exactly one slash between base and path.
     */
    private fun buildConfigUrl(): String {
        val baseUrl = ProxyConfig.REMOTE_CONFIG_URL.trimEnd('/')
        val path = ProxyConfig.REMOTE_CONFIG_PATH.trimStart('/')
        return "$baseUrl/$path"
    }

    /**
     * The decoded bytes are laid out as a 16-byte nonce, a 16-byte tag, then the ciphertext, so at
     * least 33 bytes are required. The JCE GCM cipher expects the tag after the ciphertext, hence
     * the reordering. A tag that does not match makes doFinal throw AEADBadTagException.
     */
    private fun decryptPayload(encoded: String): String {
        val packed = Base64.decode(encoded.trim(), Base64.DEFAULT)
        require(packed.size > NONCE_SIZE + TAG_SIZE) { "Encrypted payload is too short" }

        val nonce = packed.copyOfRange(0, NONCE_SIZE)
        val tag = packed.copyOfRange(NONCE_SIZE, NONCE_SIZE + TAG_SIZE)
        val ciphertext = packed.copyOfRange(NONCE_SIZE + TAG_SIZE, packed.size)
        val ciphertextWithTag = ciphertext + tag

        // The key is the raw UTF-8 bytes of the configured string, so those bytes must number 16,
        // 24 or 32, or init throws InvalidKeyException.
        val key = SecretKeySpec(
            ProxyConfig.REMOTE_CONFIG_AES_KEY.toByteArray(Charsets.UTF_8),
            "AES",
        )
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmSpec = GCMParameterSpec(TAG_SIZE * Byte.SIZE_BITS, nonce)
        cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec)

        return String(cipher.doFinal(ciphertextWithTag), Charsets.UTF_8)
    }
}
