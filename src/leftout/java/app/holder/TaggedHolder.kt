/*
 * Wraps one value behind many interfaces, and the integer tag fixed at construction decides what
 * that value is and which overrides apply. Each override casts the value to the type it expects,
 * so calling a method that belongs to another tag fails with a cast error. Constructors either
 * store a caller's object or build one from their arguments, and some of them nest a second holder
 * as the value. The map helpers add, remove and removeValue keep one element per key until a
 * second, different element arrives, and then they switch to a c0_2 collection.
 */
package app.holder

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.media.Image
import android.os.Build
import android.os.Looper
import android.util.SparseArray
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import app.auth.PinEffectKey
import app.auth.PinStatusState
import app.session.SessionStore
import app.support.ActionSink
import app.geometry.path.t1_2
import app.launcher.k_2
import app.session.n_2
import app.session.u_2
import net.mivalin.elmbridge.MainActivity
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import app.scan2.oe
import app.auth.screens.f2_2
import t.j_2
import t0.c0_2
import t0.m_2
import t1.a1_2
import t1.d2_2
import t1.o0_2
import t6.e_2
import t6.g_2
import u.d_2
import v0.n0_2
import v7.f
import animation.a0_2
import animation.o_2
import animation.p_2
import animation.u1_2
import y2.q_2
import y2.r_2
import z.r0_2

/**
 * Holds one of several behaviours, selected by [opacity]; [value] is the
 * object that behaviour works on.
 */
class TaggedHolder : e_2,
        p6.b_2,
        PinEffectKey,
        f,
        v7.e_2,
        v7.c_2,
        p_2,
        u1_2,
        b0.u1_2,
        e0.c_2 {
    @JvmField
    val opacity: Int

    @JvmField
    var value: Any? = null

    constructor(opacity: Int, value: Any?) {
        this.opacity = opacity
        this.value = value
    }

    /**
     * The flag is ignored, so the value stays null until something assigns it.
     */
    constructor(opacity: Int, flag: Boolean) {
        this.opacity = opacity
    }

    constructor(opacity: Int) {
        this.opacity = opacity
        // Tags without a listed branch get a SparseArray with initial capacity 10.
        value = when (opacity) {
            11 -> t0.z_2()
            14 -> CountDownLatch(1)
            17 -> v.a_2.a.i(SmallDisplaySizeQuirk::class.java)
            18 -> v.a_2.a.i(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            26 -> m_2(null)
            27 -> oe.a(Looper.getMainLooper())
            else -> SparseArray<Any>(10)
        }
    }

    constructor(source: z3.b_2) {
        opacity = 9
        value = r1.a_2(n0_2.a, source)
    }

    constructor(modes: IntArray, positions: FloatArray, controlPoints: Array<FloatArray>) {
        opacity = 20
        // There is one segment between each pair of neighbouring positions, so for example four
        // positions give three segments.
        val segmentCount = positions.size - 1
        val segments = arrayOfNulls<Array<w0.q_2?>>(segmentCount)
        var lastArcMode = 1
        var mode = 1
        for (index in 0 until segmentCount) {
            // Unknown mode values keep the mode of the previous segment;
            // mode 3 alternates between 1 and 2.
            when (modes[index]) {
                0 -> mode = 3
                1 -> {
                    lastArcMode = 1
                    mode = lastArcMode
                }
                2 -> {
                    lastArcMode = 2
                    mode = lastArcMode
                }
                3 -> {
                    lastArcMode = if (lastArcMode != 1) 1 else 2
                    mode = lastArcMode
                }
                4 -> mode = 4
                5 -> mode = 5
            }
            val points = controlPoints[index]
            // This rounds half the array size up, so for example five floats give three arcs.
            val count = points.size / 2 + points.size % 2
            val arcs = arrayOfNulls<w0.q_2>(count)
            for (pointIndex in 0 until count) {
                val offset = pointIndex * 2
                // Each arc joins a segment's control points to the matching points of the
                // following segment, which makes controlPoints hold at least one more entry than
                // there are segments.
                val next = index + 1
                val startPoints = controlPoints[index]
                val endPoints = controlPoints[next]
                arcs[pointIndex] = w0.q_2(
                    mode,
                    positions[index],
                    positions[next],
                    startPoints[offset],
                    startPoints[offset + 1],
                    endPoints[offset],
                    endPoints[offset + 1]
                )
            }
            segments[index] = arcs
        }
        value = segments
    }

    constructor(quirks: t1_2, opacity: Int) {
        this.opacity = opacity
        // Tag 19 keeps the quirk object itself, while every other tag keeps only the quirk's field
        // a, or null when the quirk is absent.
        value = when (opacity) {
            19 -> quirks.i(CaptureSessionOnClosedNotCalledQuirk::class.java)
            else -> {
                val quirk = quirks.i(AeFpsRangeLegacyQuirk::class.java)
                if (quirk == null) {
                    null
                } else {
                    quirk.a
                }
            }
        }
    }

    constructor(source: MainActivity) {
        opacity = 5
        val sharedPrefs = source.getSharedPreferences(
            "autora_session",
            Context.MODE_PRIVATE
        )
        // The preferences are wrapped in a tag-6 holder, which is the value that putString
        // expects.
        val preferences = TaggedHolder(6, sharedPrefs)
        val sink = ActionSink(22)
        value = SessionStore(preferences, 13, sink)
    }

    constructor(first: Float, second: Float, threshold: o_2?) {
        opacity = 23
        // Without a threshold this falls back to a tag-21 holder, whose get returns a0_2 built
        // with a fixed 0.01f.
        val animations: p_2 = if (threshold != null) t1_2(first, second, threshold) else TaggedHolder(first, second)
        value = n_2(animations)
    }

    constructor(first: Float, second: Float) {
        opacity = 21
        value = a0_2(first, second, 0.01f)
    }

    override fun clearSessionBio() {
        (value as SessionStore).clearSessionBio()
    }

    /**
     * This differs from saveSession only in its storage key, its label string and the true flag
     * passed to encryptAndStore.
     */
    override fun saveSessionBio(material: PinStatusState) {
        (value as SessionStore).encryptAndStore("session_bio", "autora.session.bio.v1", true, material)
    }

    override fun D(time: Long, initial: o_2, target: o_2, velocity: o_2): o_2 {
        return (value as n_2).D(time, initial, target, velocity)
    }

    /**
     * A key gets one element at first, and a second, non-identical element converts the entry into
     * a c0_2 holding both.
     */
    fun add(key: Any?, element: Any?) {
        val map = value as t0.z_2
        val index = map.d(key)
        val absent = index < 0
        // A negative index means the key is absent, so there is no existing entry to merge with.
        val existing = if (absent) null else map.c[index]
        var stored = element
        if (existing != null) {
            if (existing is c0_2) {
                existing.a(element)
                stored = existing
            } else if (existing !== element) {
                val set = c0_2()
                set.a(existing)
                set.a(element)
                stored = set
            } else {
                stored = existing
            }
        }
        if (absent) {
            // A negative index holds the free slot as its bitwise complement, so for example -4
            // becomes slot 3.
            val slot = index.inv()
            map.b[slot] = key
            map.c[slot] = stored
            return
        }
        map.c[index] = stored
    }

    fun getBuffer(): ByteBuffer = (value as Image.Plane).buffer

    fun loadState(): d2_2 {
        val emojiCompat = x4.j_2.a()
        if (emojiCompat.b() == 1) {
            return v3.j_2(true)
        }
        val state: a1_2 = t1.d_2.K(false, o0_2.O)
        emojiCompat.g(v3.f(state, this))
        return state
    }

    fun getPixelStride(): Int = (value as Image.Plane).pixelStride

    fun getRowStride(): Int = (value as Image.Plane).rowStride

    /**
     * For each pointer in the event, this pairs the current sample with the state kept from the
     * previous call, and then updates that state for the next call.
     */
    fun produce(event: u_2, coordinates: f3.x): k_2 {
        val previous = value as m_2
        val pointers = event.K as List<*>
        val changes = m_2(pointers.size)
        val size = pointers.size
        for (i in 0 until size) {
            val data = pointers[i] as r_2
            val id = data.a
            // This looks up the pointer id among the stored keys, and a negative result means the
            // pointer was not seen before.
            val index = u0.a_2.b(previous.K, previous.M, id)
            var stored: Any? = null
            if (index >= 0) {
                stored = previous.L[index]
                // This sentinel marks a removed entry, so it counts as no previous state.
                if (stored === t0.n_2.a) {
                    stored = null
                }
            }
            val old = stored as q_2?
            val previousTime: Long
            val previousPosition: Long
            val previousDown: Boolean
            // A new pointer uses its own current time and position as its previous values and is
            // treated as not previously down.
            if (old == null) {
                previousTime = data.b
                previousPosition = data.d
                previousDown = false
            } else {
                previousTime = old.a
                previousDown = old.c
                // The stored position is converted through coordinates before it is used as the
                // previous position.
                previousPosition = coordinates.B(old.b)
            }
            changes.c(
                id,
                y2.p_2(
                    id, data.b, data.d, data.e, data.f, previousTime, previousPosition, previousDown,
                    data.g, data.i, data.j, data.k
                )
            )
            val down = data.e
            // Only pointers that are down keep state, and lifted pointers are dropped so the next
            // call sees them as new.
            if (down) {
                previous.c(id, q_2(data.b, data.c, down))
            } else {
                previous.d(id)
            }
        }
        return k_2(changes, event)
    }

    /**
     * commit writes synchronously, and its success result is discarded.
     */
    fun putString(key: String, text: String) {
        (value as SharedPreferences).edit().putString(key, text).commit()
    }

    /**
     * This returns true only when the element was actually removed, and it deletes the key once a
     * collection becomes empty or a single matching element is removed.
     */
    fun remove(key: Any?, element: Any?): Boolean {
        val map = value as t0.z_2
        val existing = map.e(key) ?: return false
        if (existing is c0_2) {
            val removed = existing.j(element)
            if (removed && existing.g()) {
                map.g(key)
            }
            return removed
        }
        // Unlike add, a single stored element is matched here with equals, not identity.
        if (existing == element) {
            map.g(key)
            return true
        }
        return false
    }

    /* Walks the map's metadata groups of eight slots and drops every slot
       whose value is, or becomes, empty after removing the element. */
    fun removeValue(element: Any?) {
        val map = value as t0.z_2
        val metadata = map.a
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var group = 0
            while (true) {
                var word = metadata[group]
                // For each byte, the test keeps bit 7 only when bit 7 is set and bit 0 is clear,
                // so the group is scanned unless every one of its eight bytes has that pattern.
                if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                    // The group at lastIndex gets 7 and earlier groups get 8, so with lastIndex 2,
                    // group 0 gives 8 and group 2 gives 7.
                    val groupSize = 8 - ((group - lastIndex).inv() ushr 31)
                    for (slotInGroup in 0 until groupSize) {
                        // Only bytes below 128 are treated as occupied slots, and their values are
                        // examined.
                        if ((word and 0xffL) < 128L) {
                            val slot = (group shl 3) + slotInGroup
                            val stored = map.c[slot]
                            val emptied: Boolean
                            // A collection loses the element and is dropped only if it ends up
                            // empty, while a single value is dropped only when it is the same
                            // object.
                            if (stored is c0_2) {
                                stored.j(element)
                                emptied = stored.g()
                            } else {
                                emptied = stored === element
                            }
                            if (emptied) {
                                map.h(slot)
                            }
                        }
                        word = word shr 8
                    }
                    if (groupSize != 8) {
                        return
                    }
                }
                if (group == lastIndex) {
                    return
                }
                group++
            }
        }
    }

    override fun a(): Boolean {
        value as n_2
        return false
    }

    override fun apply(o: Any?): Any? {
        // Rows are grouped by the long in column 0, and each row adds a t6.f built from columns 1
        // and 2 to that id's set, which is created on first use.
        val map = value as HashMap<Long, MutableSet<t6.f>>
        val cursor = o as Cursor
        while (cursor.moveToNext()) {
            val eventId = cursor.getLong(0)
            val events = map[eventId] ?: HashSet<t6.f>().also { map[eventId] = it }
            events.add(
                t6.f(cursor.getString(1), cursor.getString(2))
            )
        }
        // The map is filled in place, and the return value is always null.
        return null
    }

    override fun clear() {
        (value as SessionStore).clear()
    }

    override fun g(o: Any?) {
        // Tag 13 reaches through a nested holder, tag 14 releases the latch, and every other tag
        // does nothing.
        when (opacity) {
            13 -> ((value as TaggedHolder).value as v7.j_2).a.j()
            14 -> (value as CountDownLatch).countDown()
        }
    }

    override fun get(): Any? {
        when (opacity) {
            // Tag 3 expects its value to be another holder whose get yields the t6.j_2 used below.
            3 -> {
                val firstSink = ActionSink(27)
                val secondSink = ActionSink(26)
                val schemaManager = (value as TaggedHolder).get() as t6.j_2
                val config = t6.a_2.f
                return g_2(firstSink, secondSink, config, schemaManager)
            }
            else -> {
                val context = (value as i8.a_2).get() as Context
                return t6.j_2(4, context, "com.google.android.datatransport.events")
            }
        }
    }

    override fun k(initial: o_2, target: o_2, velocity: o_2): Long {
        return (value as n_2).k(initial, target, velocity)
    }

    override fun onFailure(exception: Exception) {
        (value as CountDownLatch).countDown()
    }

    override fun r(): b0.l0_2 = value as b0.l0_2

    override fun read(): PinStatusState? = (value as SessionStore).read()

    override fun s(initial: o_2, target: o_2, velocity: o_2): o_2 {
        return (value as n_2).s(initial, target, velocity)
    }

    override fun u() {
        (value as CountDownLatch).countDown()
    }

    /**
     * Any error closes the stored r0_2, whatever the throwable is.
     */
    override fun v(error: Throwable) {
        (value as r0_2).close()
    }

    override fun y(time: Long, initial: o_2, target: o_2, velocity: o_2): o_2 {
        return (value as n_2).y(time, initial, target, velocity)
    }

    override fun saveSession(material: PinStatusState) {
        (value as SessionStore).encryptAndStore("session", "autora.session.v1", false, material)
    }

    /**
     * The index argument is not used, and the same stored object is returned for every index.
     */
    override fun get(index: Int): w0.z_2 = when (opacity) {
        21 -> {
            value as a0_2
        }
        else -> value as w0.z_2
    }

    companion object {
        @JvmStatic
        fun fromCharacteristics(characteristics: j_2): TaggedHolder {
            val sdkInt = Build.VERSION.SDK_INT
            var result: TaggedHolder? = null
            // Dynamic range profiles are read only on API 33 and above, and only when the
            // characteristic is present.
            if (sdkInt >= 33) {
                val profiles = characteristics.a(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?
                if (profiles != null) {
                    f2_2.e(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        sdkInt >= 33
                    )
                    result = TaggedHolder(7, u.c_2(profiles))
                }
            }
            if (result == null) {
                // When the API level is too low or no profiles are reported, the shared d_2.a
                // instance is returned instead of a new holder.
                return d_2.a
            }
            return result
        }
    }
}
