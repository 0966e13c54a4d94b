/*
 * Bundles an integer tag with two untyped slots, primary and secondary, whose contents are set by
 * whichever constructor built the object. Each method casts those slots to the types it needs, so
 * a method works only on an instance built by the matching constructor. The session methods turn a
 * PinStatusState into JSON, encrypt it with AES/GCM under a key from the ActionSink in secondary,
 * and store it as Base64 through the holder in primary; read reverses this for the plain session
 * entry. The word-boundary methods walk a BreakIterator over the text in primary and skip
 * boundaries that touch whitespace.
 */
package app.session

import android.content.SharedPreferences
import androidx.lifecycle.c1_2
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase_Impl
import app.auth.PinStatusState
import app.auth.SessionStore
import app.auth.screens.PinStatusParser
import app.data.RecordSource
import app.db.Processor
import app.db.WorkSpecId
import app.events.EventContext
import app.executor.TaskExecutor
import app.geometry.Bound
import app.keys.ActionSink
import app.ops.StoreOperation
import app.requests.UpdateRequest
import app.state.MainContentLambda
import app.state.StateFactory
import app.state.StatePolicies
import app.store.EventStoreImpl
import app.sync.Executable
import app.tasks.TaskCompletion
import app.tasks.TaskHandle
import app.tasks.TaskKey
import app.text.BoundaryCursor
import app.ui.ViewState
import app.upload.Uploader
import app.util.buildString2
import app.wordbreak.WordBreaker
import app.work.StartWorkRunnable
import java.text.BreakIterator
import java.util.Base64
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import net.mivalin.elmbridge.json.Json

/**
 * tag is fixed by each constructor's delegation and is read only by toString to pick an output
 * format.
 */
class TaggedHolder(
    val tag: Int
) : TaskCompletion, Executable, WordBreaker, SessionStore {

    /**
     * What each slot holds depends on the constructor, and every method that reads one casts it,
     * so calling a method meant for another constructor's layout throws ClassCastException.
     */
    var primary: Any? = null
    var secondary: Any? = null

    /**
     * General form: the caller picks the tag and must supply slot values that match the methods it
     * will call, such as an Uploader and an EventContext for execute.
     */
    constructor(
        primary: Any?,
        tag: Int,
        secondary: Any?
    ) : this(tag) {
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Pairs a key with its owner so that onComplete can drop that key from the owner's payload
     * map.
     */
    constructor(
        taskHolder: TaskHolder,
        taskKey: TaskKey
    ) : this(0x2) {
        secondary = taskHolder
        primary = taskKey
    }

    /**
     * Starts an empty list of entries; toString with tag 0x3 prints them after the owner's simple
     * class name.
     */
    constructor(
        owner: Any?
    ) : this(0x3) {
        secondary = owner
        primary = arrayListOf<String>()
    }

    /**
     * Keeps the database for getDependentWorkIds, which casts primary back to WorkDatabase_Impl.
     */
    constructor(database: WorkDatabase_Impl) : this(0x0) {
        primary = database
        secondary = SessionQuery(database, 0)
    }

    constructor(
        source: RecordSource,
        state: ViewState
    ) : this(0x4) {
        primary = source
        secondary = StateFactory.create(state, StatePolicies.DEFAULT)
    }

    /**
     * Holds what startWork needs: the processor goes into each StartWorkRunnable, and the executor
     * runs it.
     */
    constructor(
        processor: Processor,
        executor: TaskExecutor
    ) : this(0xe) {
        primary = processor
        secondary = executor
    }

    /**
     * Both maps start empty and iterate in insertion order.
     */
    constructor() : this(0x7) {
        primary = LinkedHashMap<Any, Any>()
        secondary = LinkedHashMap<Any, Any>()
    }

    /**
     * Copies both lists into primitive arrays sized by ints. floats must have at least as many
     * items, or the copy throws IndexOutOfBoundsException, and any extra floats are ignored. For
     * example, ints [10, 20] with floats [0.0, 1.0] give primary [10, 20] and secondary [0.0,
     * 1.0].
     */
    constructor(
        ints: ArrayList<Int>,
        floats: ArrayList<Float>
    ) : this(0x6) {
        val s = ints.size
        var idx = 0
        primary = IntArray(s)
        secondary = FloatArray(s)
        loop@ while (true) {
            if (idx >= s) break@loop
            val colorArray = primary as IntArray
            colorArray[idx] = ints[idx]
            val floatArray = secondary as FloatArray
            floatArray[idx] = floats[idx]
            ++idx
        }
    }

    /**
     * Two values get the positions 0.0 and 1.0.
     */
    constructor(i: Int, j: Int) : this(0x6) {
        primary = intArrayOf(i, j)
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three values get the positions 0.0, 0.5 and 1.0, so the middle one sits halfway.
     */
    constructor(i: Int, j: Int, k: Int) : this(0x6) {
        primary = intArrayOf(i, j, k)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * Keeps only the request; primary stays null.
     */
    constructor(request: UpdateRequest) : this(0xb) {
        secondary = request
        primary = null
    }

    /**
     * Writes null under the bio key only, while clear does the same for both keys.
     */
    override fun clearSessionBio() {
        (primary as app.holder.TaggedHolder).putString2("session_bio", null)
    }

    /**
     * The bio copy uses its own key alias and asks for a key that requires authentication, unlike
     * saveSession.
     */
    override fun saveBio(x: PinStatusState) {
        encryptAndStore("session_bio", "autora.session.bio.v1", requireAuth = true, x)
    }

    /**
     * Steps back one boundary at a time until it reaches one whose character is not whitespace,
     * and returns -1 when no earlier boundary exists. With boundaries 0, 2, 3 and 5, as in "ab
     * cd", index 3 first reaches 2, which is a space, and then returns 0.
     */
    override fun findPrecedingWordStart(index: Int): Int {
        var idx = index
        do {
            val boundaryCursor = secondary as BoundaryCursor
            boundaryCursor.seek(idx)
            idx = (boundaryCursor.iterator as BreakIterator).preceding(idx)
            if (idx == -1) return -1
        } while (Character.isWhitespace((primary as CharSequence)[idx]))
        return idx
    }

    /**
     * Steps forward until it reaches a boundary whose preceding character is not whitespace, so a
     * boundary just after a space is skipped. In "ab cd", index 2 first reaches 3, which follows
     * the space, and then returns 5. A result of -1 means there is no later boundary.
     */
    override fun findFollowingWordEnd(index: Int): Int {
        var idx = index
        do {
            val boundaryCursor = secondary as BoundaryCursor
            boundaryCursor.seek(idx)
            idx = (boundaryCursor.iterator as BreakIterator).following(idx)
            if (idx == -1) return -1
        } while (Character.isWhitespace((primary as CharSequence)[idx - 1]))
        return idx
    }

    /**
     * Works like findFollowingWordEnd but tests the character at the boundary, so it stops where a
     * word starts. Reaching the end of the text returns -1, which also keeps primaryText[idx] in
     * range. In "ab cd", index 0 skips 2 and returns 3.
     */
    override fun findNextWordStart(index: Int): Int {
        val primaryText = primary as CharSequence
        var idx = index
        do {
            val boundaryCursor = secondary as BoundaryCursor
            boundaryCursor.seek(idx)
            idx = (boundaryCursor.iterator as BreakIterator).following(idx)
            if (idx == -1 || idx == primaryText.length) {
                return -1
            }
        } while (Character.isWhitespace(primaryText[idx]))
        return idx
    }

    /**
     * Backward counterpart of findFollowingWordEnd. A boundary of 0 returns -1, because there is
     * no character before it to test. In "ab cd", index 5 skips 3 and returns 2.
     */
    override fun findPrecedingWordEnd(index: Int): Int {
        var idx = index
        do {
            val boundaryCursor = secondary as BoundaryCursor
            boundaryCursor.seek(idx)
            idx = (boundaryCursor.iterator as BreakIterator).preceding(idx)
            if (idx == -1 || idx == 0) return -1
        } while (Character.isWhitespace((primary as CharSequence)[idx - 1]))
        return idx
    }

    /**
     * Writes null for both stored entries through the holder in primary.
     */
    override fun clear() {
        val c = primary as app.holder.TaggedHolder
        c.putString2("session", null)
        c.putString2("session_bio", null)
    }

    /**
     * The value goes through Kotlin's toString, so a null value is added as key=null.
     */
    fun addQueryParam(key: String, value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val list = primary as ArrayList<String>
        list.add(
            buildString2(
                key,
                "=",
                value.toString()
            )
        )
    }

    /**
     * Wraps this event context in a StoreOperation tagged 0xa and returns the store's result as an
     * Iterable, or null.
     */
    override fun execute(): Any? {
        val uploader = primary as Uploader
        val context = secondary as EventContext
        val store = uploader.eventStore as EventStoreImpl
        return store.perform(StoreOperation(store, 0xa, context)) as Iterable<*>?
    }

    /**
     * Marks the AtomicBoolean and cancels the ScheduledFuture with interruption; a null primary
     * skips this. primary is cleared afterwards, so a repeated call does nothing more.
     */
    fun cancelScheduled() {
        val wi = primary as c1_2?
        wi?.let { w ->
            (w.L as AtomicBoolean).set(true)
            (w.K as ScheduledFuture<*>).cancel(true)
        }
        primary = null
    }

    /**
     * Returns the work_spec_id of every dependency row whose prerequisite_id matches, in cursor
     * order.
     */
    fun getDependentWorkIds(prerequisiteId: String): ArrayList<String> {
        val acquire = RoomSQLiteQuery.acquire(
            "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?",
            0x1
        )
        // Binding indexes start at 1, matching the single ? placeholder declared in acquire.
        acquire.bindString(0x1, prerequisiteId)
        val workDatabase = primary as WorkDatabase_Impl
        // Room's check that this blocking query is not run inside a suspending transaction.
        workDatabase.assertNotSuspendingTransaction()
        val query = DBUtil.query(workDatabase, acquire, false, null)
        return try {
            // The cursor's row count presizes the list.
            val arrayList = ArrayList<String>(query.count)
            while (query.moveToNext()) {
                arrayList.add(query.getString(0))
            }
            arrayList
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Reads the current value held by the MainContentLambda in secondary.
     */
    fun getState(): ViewState {
        val mcl = secondary as MainContentLambda
        return mcl.value as ViewState
    }

    /**
     * Hands the start to the executor instead of running it on the caller's thread; false and
     * foreground pass straight into StartWorkRunnable.
     */
    fun startWork(workSpecId: WorkSpecId, foreground: Int) {
        val executor = secondary as TaskExecutor
        executor.execute(
            StartWorkRunnable(
                primary as Processor,
                workSpecId,
                false,
                foreground
            )
        )
    }

    /**
     * Turns the listed session fields into JSON, encrypts the UTF-8 bytes with AES/GCM under the
     * key for alias, and stores the IV plus ciphertext as Base64 under prefKey.
     */
    fun encryptAndStore(prefKey: String, alias: String, requireAuth: Boolean, u: PinStatusState) {
        val data = mapOf(
            "token" to u.token,
            "deviceId" to u.deviceId,
            "userId" to u.user.id,
            "name" to u.user.name,
            "email" to u.user.email,
            "role" to u.user.role,
            "expiresAt" to u.expiresAt,
            "mustChange" to u.mustChange,
            "pinSet" to u.pinSet,
            "biometric" to u.biometric,
            "pinLength" to u.pinLength
        )
        val jsonBytes = Json.encode(data).toByteArray(Charsets.UTF_8)
        val key = (secondary as ActionSink).getKey(alias, requireAuth)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the cipher creates a fresh one on each call, and the next line reads
        // it back from cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val iv = cipher.iv
        val ciphertext = cipher.doFinal(jsonBytes)
        // The IV is stored in front of the ciphertext; read() splits it off again.
        val result = iv + ciphertext
        (primary as app.holder.TaggedHolder).putString2(
            prefKey,
            Base64.getEncoder().encodeToString(result)
        )
    }

    /**
     * Removes this holder's key from the owning TaskHolder's payload map once the task completes.
     */
    override fun onComplete(taskHandle: TaskHandle) {
        val taskHolder = secondary as TaskHolder
        @Suppress("UNCHECKED_CAST")
        val payload = taskHolder.payload as MutableMap<TaskKey, *>
        payload.remove(primary as TaskKey)
    }

    /**
     * Returns null when nothing is stored under session, and also when any step of decoding,
     * decryption or parsing throws.
     */
    override fun read(): PinStatusState? {
        val sp = (primary as app.holder.TaggedHolder).value as SharedPreferences
        val raw = sp.getString("session", null) ?: return null
        return try {
            val key = (secondary as ActionSink).getKey("autora.session.v1", false)
            val decoded = Base64.getDecoder().decode(raw)
            // The stored bytes must be longer than the 12-byte IV, which leaves at least one byte
            // after it.
            require(decoded.size > 12)
            val iv = decoded.copyOfRange(0, 12)
            val cipherBytes = decoded.copyOfRange(12, decoded.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // 128 is the GCM tag length in bits. doFinal throws if the tag does not match, and the
            // catch turns that into null.
            cipher.init(
                Cipher.DECRYPT_MODE,
                key,
                GCMParameterSpec(128, iv)
            )
            val plain = cipher.doFinal(cipherBytes)
            PinStatusParser.parse(String(plain, Charsets.UTF_8))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Tag 0xa prints both bounds. Tag 0x3 prints the owner's simple class name and the entries
     * joined by ", ", for example Foo{a=1, b=2}, or Foo{} when the list is empty. Any other tag
     * uses the default.
     */
    override fun toString(): String {
        return when (tag) {
            0xa -> {
                "Bounds{lower=" + (primary as Bound?) + " upper=" + (secondary as Bound?) + "}"
            }

            0x3 -> {
                val sb = StringBuilder(100)
                sb.append(secondary!!.javaClass.simpleName).append('{')
                @Suppress("UNCHECKED_CAST")
                val list = primary as ArrayList<String>
                val size = list.size
                var idx = 0
                while (idx < size) {
                    sb.append(list[idx])
                    if (idx < size - 1) {
                        sb.append(", ")
                    }
                    ++idx
                }
                sb.append('}').toString()
            }

            else -> super.toString()
        }
    }

    /**
     * Uses the key alias that needs no authentication, the same alias that read decrypts with.
     */
    override fun saveSession(u: PinStatusState) {
        encryptAndStore("session", "autora.session.v1", requireAuth = false, u)
    }
}
