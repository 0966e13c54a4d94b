/*
 * Saves and loads the signed-in session as an AES-GCM-encrypted JSON map in private shared
 * preferences. write and persist both go through encryptAndStore, which turns the session into a
 * map, encrypts it under a key fetched by key, and stores Base64 of the IV followed by the
 * ciphertext. read reverses this for "session" only and turns any failure into null. Keys are
 * cached by alias under a lock and are made on first use, either in the Android keystore or in the
 * private key prefs when the platform has no keystore provider. Because a ciphertext can only be
 * read with the key it was made with, a key is never replaced once it exists.
 */
package scan

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.auth.SessionStore
import app.auth.StoredSession
import app.garage.UserSummary
import app.session2.pollTimer
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.mivalin.elmbridge.json.Json

/**
 * The signed-in session, kept in the prefs "autora_session" encrypted with AES-GCM: "session" under
 * the keystore key "autora.session.v1", and a copy under "session_bio" with "autora.session.bio.v1",
 * a key that asks for the user's authentication. Stored as Base64(IV, then ciphertext and tag).
 *
 * The keys live in the Android keystore. Where the platform has no "AndroidKeyStore" provider (a
 * JVM host such as Robolectric), each key is made once and kept in the app's private prefs
 * "autora_session_keys" instead, so the session is still stored encrypted.
 */
class SessionReader(context: Context) : SessionStore {
    /**
     * Holds the encrypted values "session" and "session_bio".
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("autora_session", Context.MODE_PRIVATE)
    /**
     * Used only by heldKey, on platforms where KeyStore.getInstance fails.
     */
    private val heldKeys: SharedPreferences =
        context.getSharedPreferences("autora_session_keys", Context.MODE_PRIVATE)
    /** The keys this reader has used, by alias. */
    private val keys = HashMap<String, SecretKey>()

    /** Only "session" is read, with the key that needs no authentication; any failure reads as none. */
    override fun read(): StoredSession? {
        // With no stored value, it returns null without fetching a key.
        val raw = prefs.getString("session", null) ?: return null
        return try {
            val decoded = Base64.getDecoder().decode(raw)
            // The value must hold more than the 12-byte IV. A shorter one throws and is read as no
            // session.
            require(decoded.size > IV_SIZE)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The IV is taken from the first IV_SIZE bytes with a 128-bit tag, which must match
            // the layout written by encryptAndStore.
            cipher.init(Cipher.DECRYPT_MODE, key(SESSION_KEY, false), GCMParameterSpec(128, decoded, 0, IV_SIZE))
            // GCM checks the tag here. A changed value, or one made under a different key, throws
            // and so reads as none.
            val plain = cipher.doFinal(decoded, IV_SIZE, decoded.size - IV_SIZE)
            // If the JSON is not an object, the cast throws and the result is null.
            parse(Json.parse(String(plain, Charsets.UTF_8)) as Map<*, *>)
        } catch (e: Exception) {
            // Failures are turned into null without removing the stored value, so a later write
            // replaces it.
            null
        }
    }

    /**
     * Stores under the key that needs no user authentication, so read can decrypt it at any time.
     */
    override fun write(session: StoredSession) = encryptAndStore("session", SESSION_KEY, false, session)

    /**
     * Stores under the key that needs user authentication. read never decrypts "session_bio".
     */
    override fun persist(session: StoredSession) = encryptAndStore("session_bio", BIO_KEY, true, session)

    /** Removes both the plain and the biometric session. */
    override fun clear() {
        // Only the values are removed; the keys in the keystore or in heldKeys stay in place for
        // the next save.
        prefs.edit().remove("session").remove("session_bio").apply()
    }

    /** The background check that the stored session still stands (see AuthTimer). */
    suspend fun poll() = pollTimer(this)

    private fun encryptAndStore(prefKey: String, alias: String, requireAuth: Boolean, session: StoredSession) {
        // These names must match the ones parse reads; renaming one side alone loses that field on
        // the next read.
        val data = mapOf(
            "token" to session.token,
            "deviceId" to session.deviceId,
            "userId" to session.user.id,
            "name" to session.user.name,
            "email" to session.user.email,
            "role" to session.user.role,
            "expiresAt" to session.expiresAt,
            "mustChange" to session.mustChangePassword,
            "pinSet" to session.hasPin,
            "biometric" to session.biometricEnabled,
            "pinLength" to session.pinLength,
        )
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No parameters: the cipher picks a fresh IV on every save.
        cipher.init(Cipher.ENCRYPT_MODE, key(alias, requireAuth))
        // Writes the IV first and then the ciphertext with its tag, in the layout read expects.
        val stored = cipher.iv + cipher.doFinal(Json.encode(data).toByteArray(Charsets.UTF_8))
        // apply writes asynchronously; the in-memory prefs already hold the new value for a read
        // that follows.
        prefs.edit().putString(prefKey, Base64.getEncoder().encodeToString(stored)).apply()
    }

    /**
     * Missing fields fall back to empty strings, user id 0, false flags and a pin length of 4.
     * Numbers may come back as any Number type, so they are converted with toLong and toInt.
     */
    private fun parse(map: Map<*, *>): StoredSession = StoredSession(
        map["token"]?.toString() ?: "",
        map["deviceId"]?.toString() ?: "",
        UserSummary(
            (map["userId"] as? Number)?.toLong() ?: 0L,
            map["name"]?.toString() ?: "",
            map["email"]?.toString() ?: "",
            map["role"]?.toString() ?: "",
        ),
        map["expiresAt"]?.toString() ?: "",
        map["mustChange"] == true,
        map["pinSet"] == true,
        map["biometric"] == true,
        (map["pinLength"] as? Number)?.toInt() ?: 4,
    )

    /** The AES key under [alias], looked up or made once per reader: a key never changes once made. */
    private fun key(alias: String, requireAuth: Boolean): SecretKey =
        synchronized(keys) { keys.getOrPut(alias) { findOrMakeKey(alias, requireAuth) } }

    /** The key under [alias] in the keystore (or, without one, [heldKey]), made on first use. */
    private fun findOrMakeKey(alias: String, requireAuth: Boolean): SecretKey {
        // Any failure to get or load the keystore provider is treated as having no keystore.
        val keyStore = try {
            KeyStore.getInstance(KEYSTORE).apply { load(null) }
        } catch (e: Exception) {
            null
        }
        if (keyStore == null) return heldKey(alias)
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        // This path runs only when the alias is not yet in the keystore. The key is made inside
        // the keystore under that alias, so later calls find it there.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        // GCM with no padding matches TRANSFORMATION. For the bio alias the key needs user
        // authentication before use.
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(requireAuth)
                .build()
        )
        return generator.generateKey()
    }

    /** Only where the platform has no keystore: a key the app keeps in its own private prefs. */
    private fun heldKey(alias: String): SecretKey {
        // A key that was already saved is rebuilt from its stored bytes, so sessions saved earlier
        // can still be decrypted.
        heldKeys.getString(alias, null)?.let { return SecretKeySpec(Base64.getDecoder().decode(it), "AES") }
        // A new 256-bit AES key is made only when no key is stored for this alias.
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        // commit writes synchronously, so the key is stored before any session encrypted with it
        // is saved.
        heldKeys.edit().putString(alias, Base64.getEncoder().encodeToString(key.encoded)).commit()
        return key
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * The GCM IV length in bytes, used by read to split the stored value.
         */
        const val IV_SIZE = 12
        const val SESSION_KEY = "autora.session.v1"
        const val BIO_KEY = "autora.session.bio.v1"
    }
}
