/*
 * Adapts one untyped `delegate` object to many callback interfaces: image-reader calls, menu
 * presenter and cascading-menu callbacks, future completion, a parcel-based remote call,
 * profile-install results and an HTTP upload. Each method casts `delegate` to the type its job
 * needs and forwards to it, so the object passed in must match the methods a caller uses, or the
 * cast throws ClassCastException. `kind` changes behaviour only in `onResult`. Some constructors
 * create the delegate themselves: a set, a connection pool or a thread pool. Image frames leave
 * through `wrapImage`, and `addListener` routes reader events back through a `Dispatcher` so
 * listeners receive this adapter.
 */
package app.camera

import android.os.Parcel
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.MenuItem
import android.view.Surface

import androidx.appcompat.widget.ActionMenuView
import androidx.profileinstaller.ProfileInstallReceiver

import app.geometry.path.DataObserver
import app.geometry.path.HttpResponse
import app.geometry.path.ImageAvailableListener
import app.geometry.path.ImageReaderHandle
import app.geometry.path.Tags

import app.rpc.RemoteInvocation

import app.scan.ConnectionPoolImpl

import app.launcher.ImageReaderImpl

import c5.ControllerHost

import c7.RequestData

import app.descriptor.EncodeError

import e0.AsyncTransform
import e0.ChainedFuture
import e0.FutureList
import e0.FutureUtils

import e4.FutureCompleter
import e4.FutureResolver

import e7.ServiceClient
import e7.ServiceProxy

import e8.EncoderConfig
import e8.JsonEncoder

import f0.InfoWrapper
import f0.SelectionAdjuster

import fa.WorkerThreadFactory

import h1.HandleKind

import ha.TaskScheduler

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import k.CascadingMenu
import k.MenuEntry
import k.MenuHoverListener
import k.MenuInfo
import k.MenuModel
import k.PresenterCallback
import k.SubMenuModel
import k.SubmenuRunnable

import l.ActionMenuController
import l.MenuCallbacks
import l.StateListener
import l.ToolbarMenuCallback

import l1.SelectionController

import l2.OffsetValues
import l2.SizeValues

import l6.TransportBackend

import m5.InstallCallback

import m6.LogRequest
import m6.LogResponse

import m7.BaseProxy
import m7.ParcelCodec

import n0.ImageMetadata

import n3.TextRanges

import o.Transform

import app.scan2.SizePacking

import app.auth.screens.Checks
import app.auth.screens.DebugLog
import app.auth.screens.LogWriter

import q4.ValueConsumer

import t3.TextValue

import v7.TaskSource

import z.ImageFrame
import z.SettableImage

import z3.TextUnitTypes
import z3.TextUnits

import app.callbacks.FutureResult

open class CompositeAdapter : ImageReaderHandle,
    DataObserver, FutureResolver, AsyncTransform, RemoteInvocation,
    StateListener, PresenterCallback, MenuHoverListener, MenuCallbacks, InstallCallback {

    /**
     * Read only by `onResult` (5 selects the chained-future branch). The thread-pool constructor
     * sets it to 15, and the single-int constructor checks for 17.
     */
    @JvmField
    val kind: Int

    /**
     * Its runtime type must match the interface method being called. The constructor taking a flag
     * leaves it null, so any forwarding method then fails at its cast.
     */
    @JvmField
    var delegate: Any? = null

    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    companion object {
        /**
         * Returns null for a null frame. Otherwise it pairs the frame with a Size taken from its
         * own width and height, and with metadata made of empty tags and the frame's timestamp.
         */
        @JvmStatic
        fun wrapImage(image: ImageFrame?): SettableImage? {
            if (image == null) {
                return null
            }
            val emptyTags = Tags.EMPTY
            return SettableImage(
                image, Size(image.getWidth(), image.getHeight()),
                InfoWrapper(
                    ImageMetadata(
                        null,
                        emptyTags, image.getImageInfo().getTimestamp()
                    )
                )
            )
        }
    }

    /**
     * Shrinks the size from `r()` by the summed horizontal and vertical insets, passes it to `F`,
     * then shifts the transform by (left, top). Example: width 100 with left 10 and right 20 gives
     * width 70, and the origin moves 10 right.
     */
    fun adjustRect(left: Float, top: Float, right: Float, bottom: Float) {
        val selectableState = delegate as androidx.lifecycle.c1_2
        val transform = selectableState.j()
        val newRect = SizePacking.pack(
            SizeValues.width(selectableState.r()) - (right + left),
            SizeValues.height(selectableState.r()) - (bottom + top)
        )

        // Runs before `F` and the translation, so insets larger than the size throw
        // IllegalArgumentException and leave the state untouched. Example: width 100 with left +
        // right = 120 gives -20 and fails.
        require(SizeValues.width(newRect) >= 0f &&
                SizeValues.height(newRect) >= 0f) {
            "Width and height must be greater than or equal to zero"
        }
        selectableState.F(newRect)
        transform.translate(left, top)
    }

    /**
     * Forwards to the host controller so queued actions run now instead of later.
     */
    fun flushOutput() {
        (delegate as ControllerHost).controller.executePendingActions()
    }

    open fun onReset() {
    }

    /**
     * Translates to the pivot, rotates, then translates back, so the pivot stays fixed. Rotating
     * without the surrounding translations would turn about the origin instead. The pivot is a
     * packed Long read through OffsetValues.
     */
    fun rotateAround(degrees: Float, pivot: Long) {
        val selectableState = delegate as androidx.lifecycle.c1_2
        val transform = selectableState.j()
        transform.translate(
            OffsetValues.x(pivot),
            OffsetValues.y(pivot)
        )
        transform.rotate(degrees)
        transform.translate(
            (-OffsetValues.x(pivot)), (-OffsetValues.y(pivot))
        )
    }

    /**
     * Uses the same translate, transform, translate-back pattern as rotation, so the point at
     * `center` keeps its position while everything else scales away from it.
     */
    fun scaleAround(scaleX: Float, scaleY: Float, center: Long) {
        val selectableState = delegate as androidx.lifecycle.c1_2
        val transform = selectableState.j()
        transform.translate(
            OffsetValues.x(center),
            OffsetValues.y(center))
        transform.scale(scaleX, scaleY)
        transform.translate(
            (-OffsetValues.x(center)),
            (-OffsetValues.y(center))
        )
    }

    fun translateBy(dx: Float, dy: Float) {
        val selectableState = delegate as androidx.lifecycle.c1_2
        selectableState.j().translate(
            dx, dy)
    }

    /**
     * Applies the selection update with both of its boolean options forced to false. The handle
     * becomes Cursor when TextRanges reports the returned range as collapsed, and Selection
     * otherwise.
     */
    fun selectAtPosition(position: TextValue, offset: Long, t: Boolean, f: SelectionAdjuster) {
        val cb = delegate as SelectionController

        cb.setHandleState(
            if (TextRanges.isCollapsed(
                    SelectionController.updateSelection(
                        cb, position, offset, t, false,
                        f, false)
                ))
                HandleKind.Cursor
            else
                HandleKind.Selection
        )
    }

    /**
     * This and the other image-reader overrides forward straight to an ImageReaderImpl delegate.
     */
    override fun getWidth(): Int {
        return (delegate as ImageReaderImpl).getWidth()
    }

    /**
     * Writes the interface token and then the request into a pooled Parcel, and sends it with
     * transaction code 1 and no reply parcel. The finally block recycles the parcel even if
     * `transact` throws. In that case `setResult` is never reached and the task is left
     * uncompleted.
     */
    override fun accept(t: Any?, u: Any?) {
        val client: com.google.android.gms.common.internal.a_2 = t as ServiceClient
        val taskSource = u as TaskSource
        val proxy: BaseProxy = client.q() as ServiceProxy
        val requestData = delegate as RequestData
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        ParcelCodec.writeParcelable(parcel, requestData)
        try {
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        taskSource.setResult(null)
    }

    /**
     * The transform runs synchronously, so an exception it throws escapes before any future is
     * built.
     */
    override fun apply(t: Any?): FutureResult {
        return FutureUtils.immediateFuture((delegate as Transform).apply(t))
    }

    override fun getHeight(): Int {
        return (delegate as ImageReaderImpl).getHeight()
    }

    /**
     * For a submenu, the whole parent hierarchy is closed from its root before the callback is
     * told. The callback is optional.
     */
    override fun onMenuModeChange(menu: MenuModel, allClosed: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (delegate as ActionMenuController).callback
        callback?.onMenuModeChange(menu, allClosed)
    }

    override fun close() {
        (delegate as ImageReaderImpl).close()
    }

    /**
     * Clears every pending callback on the handler, then finds this menu among the showing menus
     * by identity. It schedules a SubmenuRunnable 200 ms ahead on the uptime clock and passes the
     * next showing menu, or null when this menu is the last one.
     */
    override fun postOpenSubmenu(
        menu: MenuModel,
        item: MenuEntry
    ) {
        val tracker = delegate as CascadingMenu
        val handler = tracker.handler
        handler.removeCallbacksAndMessages(null)
        val list = tracker.showingMenus
        val j = list.size
        var i = 0
        // Linear identity search. Running off the end sets the sentinel -1, so a menu that is not
        // showing schedules nothing.
        while (true) {
            if (i >= j) {
                i = -1
                break
            }
            if (menu === list[i].menu) {
                break
            }
            i++
        }
        if (i == -1) {
            return
        }
        val childMenu: MenuInfo?
        val nextIndex = i + 1
        childMenu = if (nextIndex < list.size) list[nextIndex] else null

        // `menu` is the message token, which lets `cancelSubmenu` remove just this menu's pending
        // runnable.
        handler.postAtTime(
            SubmenuRunnable(this, childMenu, item, menu),
            menu, SystemClock.uptimeMillis() + 200L
        )
    }

    override fun onMenuDismissed(i: Int) {
    }

    /**
     * Removes only callbacks posted with `base` as their token, which undoes what
     * `postOpenSubmenu` scheduled for that menu.
     */
    override fun cancelSubmenu(base: MenuModel, spec: MenuItem) {
        val actionMenuPresenterBack = delegate as CascadingMenu
        actionMenuPresenterBack.handler.removeCallbacksAndMessages(base)
    }

    override fun getImageInfo(): SettableImage? {
        return wrapImage((delegate as ImageReaderImpl).getImageInfo())
    }

    override fun getSurface(): Surface? {
        return (delegate as ImageReaderImpl).getSurface()
    }

    override fun getSensorRotation(): Int {
        return (delegate as ImageReaderImpl).getSensorRotation()
    }

    override fun release() {
        (delegate as ImageReaderImpl).release()
    }

    /**
     * Wraps the listener in a kind-0 Dispatcher whose target is this adapter, so the listener is
     * handed the adapter rather than the raw reader.
     */
    override fun addListener(listener: ImageAvailableListener?, executor: Executor?) {
        (delegate as ImageReaderImpl).addListener(
            Dispatcher(
                this, 0, listener
            ), executor
        )
    }

    /**
     * Declines when asked about the controller's own menu. Otherwise the optional callback
     * decides, and the answer is false when there is none.
     */
    override fun tryOpenSubmenu(subMenu: MenuModel): Boolean {
        val tracker = delegate as ActionMenuController
        if (subMenu === tracker.menu) {
            return false
        }
        val menuDispatcher = tracker.callback
        if (menuDispatcher != null) {
            return menuDispatcher.tryOpenSubmenu(subMenu)
        }
        return false
    }

    override fun logCompressedWarning() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Returns true at the first provider whose `onItemSelected` is true. It returns false when
     * `l0` is null or no provider accepts.
     */
    override fun hasSubmenuAccess(menu: MenuModel, item: MenuItem): Boolean {
        val actionMenuPresenter = (delegate as ActionMenuView).l0
        if (actionMenuPresenter != null) {
            for (provider in (actionMenuPresenter as ToolbarMenuCallback).toolbar.s0.L) {
                if (provider.provider.onItemSelected()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Maps known result codes to their names, and any other code, including 9, to an empty string.
     * Codes 6 to 8 are logged as errors with `data` cast to Throwable, so there it must be a
     * Throwable or null. Every code is then stored as the receiver's result code.
     */
    override fun onInstallResult(responseCode: Int, data: Any?) {
        val name = when (responseCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (responseCode != 6 && responseCode != 7 && responseCode != 8) {
            Log.d("ProfileInstaller", name)
        } else {
            Log.e("ProfileInstaller", name, data as Throwable?)
        }
        val receiver = delegate as ProfileInstallReceiver
        receiver.setResultCode(responseCode)
    }

    override fun onPresentationChanged(oldSelectionType: Int) {
    }

    override fun onError(p0: Throwable) {
        LogWriter.error("ObserverToConsumerAdapter", "Unexpected error in Observable", p0)
    }

    /**
     * Either branch lets the completer be attached only once, guarded by `checkState`, and returns
     * a label describing the future.
     */
    override fun onResult(t: FutureCompleter): Any? {
        when (kind) {
            5 -> {
                val chain = delegate as ChainedFuture
                Checks.checkState("The result can only set once!", chain.completer == null)
                chain.completer = t
                return "FutureChain[" + chain + "]"
            }
            else -> {
                val futureList = delegate as FutureList
                Checks.checkState("The result can only set once!", futureList.completer == null)
                futureList.completer = t
                return "ListFuture[" + this + "]"
            }
        }
    }

    override fun getFormat(): Int {
        return (delegate as ImageReaderImpl).getFormat()
    }

    override fun getSnapshotInfo(): SettableImage? {
        return wrapImage(
            (delegate as ImageReaderImpl).getSnapshotInfo()
        )
    }

    override fun onScroll(dx: Int, dy: Float) {
    }

    /**
     * Forwards only when `g0` is set and otherwise does nothing.
     */
    override fun notifyMenuChanged(p1: MenuModel) {
        val o0Var = (delegate as ActionMenuView).g0
        if (o0Var != null) {
            o0Var.notifyMenuChanged(p1)
        }
    }

    override fun consume(t: Any?) {
        (delegate as ValueConsumer).accept(t)
    }

    /**
     * Sends `request.L` as gzip-compressed JSON in a POST and maps the outcome to an HttpResponse.
     * Connection failures give 500, write or encoding failures give 400, redirects give their code
     * plus the Location URL, and 200 adds the wait time parsed from the body. Any other status is
     * returned with no URL and a zero wait.
     */
    @Throws(IOException::class)
    fun postRequest(
        request: androidx.lifecycle.c1_2
    ): HttpResponse {
        val target = delegate as TransportBackend
        val url = request.K as URL
        DebugLog.log("CctTransportBackend", url, "Making request to: %s")
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.setConnectTimeout(30000)
        urlConnection.setReadTimeout(target.readTimeout)
        urlConnection.setDoOutput(true)
        // Redirects are not followed automatically, so 301, 302 and 307 reach the check below and
        // the caller decides what to do.
        urlConnection.setInstanceFollowRedirects(false)
        urlConnection.setRequestMethod("POST")
        urlConnection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        urlConnection.setRequestProperty("Content-Encoding", "gzip")
        urlConnection.setRequestProperty("Content-Type", "application/json")
        urlConnection.setRequestProperty("Accept-Encoding", "gzip")
        // The key header is sent only when `request.M` is non-null.
        val apiKey = request.M as String?
        if (apiKey != null) {
            urlConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested `use` blocks close the gzip stream before the connection stream, so the
            // gzip trailer is written. The writer is flushed first so buffered characters reach
            // the gzip stream at all.
            urlConnection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOs ->
                    val cdn = target.encoder
                    val requestBody = request.L as LogRequest
                    val writer = BufferedWriter(OutputStreamWriter(gzipOs))
                    val config = cdn.delegate as EncoderConfig
                    val encoder = JsonEncoder(
                        writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls
                    )
                    encoder.add(requestBody)
                    encoder.finish()
                    encoder.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: EncodeError) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime.".plus("CctTransportBackend"), "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        }
        // Runs outside the try, so an IOException while reading the status propagates to the
        // caller instead of being mapped.
        val responseCode = urlConnection.getResponseCode()
        Log.i("TransportRuntime.".plus("CctTransportBackend"), StringHelpers.prefixed(responseCode, "Status Code: "))
        Log.i("TransportRuntime.".plus("CctTransportBackend"), "Content-Type: " +
                urlConnection.getHeaderField("Content-Type"))
        Log.i("TransportRuntime.".plus("CctTransportBackend"), "Content-Encoding: " +
                urlConnection.getHeaderField("Content-Encoding"))
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val header = urlConnection.getHeaderField("Location")
            return HttpResponse(responseCode, URL(header), 0L)
        }
        if (responseCode != 200) {
            return HttpResponse(responseCode, null, 0L)
        }
        // The body is decompressed only when the response declares gzip encoding. Both streams are
        // closed by `use` even when parsing throws.
        urlConnection.getInputStream().use { stream ->
            val inpStream =
                if ("gzip" == urlConnection.getHeaderField("Content-Encoding"))
                    GZIPInputStream(stream)
                else
                    stream

            inpStream.use {
                return HttpResponse(
                    responseCode, null, LogResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis)
            }
        }
    }

    fun writeByte(b: Byte) {
        (delegate as Parcel).writeByte(b)
    }

    fun writeFloat(value: Float) {
        (delegate as Parcel).writeFloat(value)
    }

    // Writes a type tag, then the value unless the type tag is zero
    fun writeTextUnit(packed: Long) {
        // The type is compared against three constants: the zero type, and two others that map to
        // tags 1 and 2.
        val type = TextUnits.type(packed)
        val isZeroType = TextUnitTypes.same(type, 0L)
        // The tag stays 0 for the zero type and for any type equal to neither constant.
        var tag = 0
        if (!isZeroType) {
            if (TextUnitTypes.same(type, 4294967296L)) {
                tag = 1
            } else if (TextUnitTypes.same(type, 8589934592L)) {
                tag = 2
            }
        }
        writeByte(tag.toByte())
        if (!TextUnitTypes.same(TextUnits.type(packed), 0L)) {
            writeFloat(TextUnits.value(packed))
        }
    }

    /**
     * `flag` is not stored and `delegate` stays null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 17 gets an insertion-ordered LinkedHashSet. Every other kind gets a connection pool on
     * the shared scheduler.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> {
                delegate = LinkedHashSet<Any?>()
            }
            else -> delegate = ConnectionPoolImpl(TaskScheduler.SHARED)
        }
    }

    /**
     * Zero core threads, an unbounded maximum and a SynchronousQueue mean each task is handed
     * straight to an idle thread or to a new one. Threads idle for 60 seconds exit.
     */
    constructor(threadFactory: WorkerThreadFactory) {
        kind = 15
        delegate = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory)
    }
}
