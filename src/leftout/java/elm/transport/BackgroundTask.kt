package elm.transport

import android.os.Trace
import app.auth.screens.MetadataReader
import app.auth.screens.TraceNames
import app.scan2.FontBuffers
import app.session.SessionEngine
import app.ui.ActionDispatcher
import emoji.InputMode
import fonts.TypefaceLoader
import pipeline.FrameQueue
import pipeline.Stage
import results.PendingResult
import tasks.Cancellable

/**
 * The action code picks the type arg is cast to; a mismatched arg throws ClassCastException.
 */
class BackgroundTask(val action: Int, val arg: Any?) : Runnable {
    override fun run() {
        val action = action
        val arg = arg
        when (action) {
            // Reader loop for a StreamTransport: runs until end of stream or any read error.
            // Either way the finally marks the buffer closed.
            0 -> {
                val buffer = ByteArray(1024)
                val promptBuffer = (arg as StreamTransport).buffer
                try {
                    while (true) {
                        val count = (arg as StreamTransport).input.read(buffer)
                        if (count < 0) break
                        // Copied because the read buffer is reused on the next pass; empty reads
                        // add nothing.
                        if (count > 0) promptBuffer.append(buffer.copyOf(count))
                    }
                } catch (_: Exception) {
                } finally {
                    promptBuffer.markClosed()
                }
            }

            1 -> {
                val fontRequestEmojiCompatConfig = arg as InputMode
                synchronized(fontRequestEmojiCompatConfig.lock) {
                    // No callback means nothing to deliver, so the load is skipped entirely.
                    if (fontRequestEmojiCompatConfig.callback == null) return
                }
                try {
                    val fontInfo = fontRequestEmojiCompatConfig.fetchFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(fontRequestEmojiCompatConfig.lock) {}
                    }
                    // Any non-zero code goes to onFailed through the catch below.
                    if (resultCode != 0) throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    val sessionEngine =
                        try {
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                            val context = fontRequestEmojiCompatConfig.context
                            val fontInfos = arrayOf(fontInfo)
                            // Each beginSection is ended in a finally, so trace sections stay
                            // paired even when a step throws.
                            Trace.beginSection(TraceNames.section("TypefaceCompat.createFromFontInfo"))
                            val buildTypeface =
                                try {
                                    TypefaceLoader.impl.createTypeface(context, fontInfos, 0)
                                } finally {
                                    Trace.endSection()
                                }
                            val fontsFromFontInfo =
                                FontBuffers.mapFont(fontRequestEmojiCompatConfig.context, fontInfo.source)
                            // Both the typeface and the mapped font are required.
                            if (fontsFromFontInfo == null || buildTypeface == null) throw RuntimeException("Unable to open file.")
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                val create = MetadataReader.read(fontsFromFontInfo)
                                SessionEngine(buildTypeface, create)
                            } finally {
                                Trace.endSection()
                            }
                        } finally {
                            Trace.endSection()
                        }
                    // The callback is read under the same lock as the check above and may be null
                    // by now.
                    synchronized(fontRequestEmojiCompatConfig.lock) {
                        fontRequestEmojiCompatConfig.callback?.onLoaded(sessionEngine)
                    }
                    fontRequestEmojiCompatConfig.finish()
                } catch (e: Throwable) {
                    synchronized(fontRequestEmojiCompatConfig.lock) {
                        fontRequestEmojiCompatConfig.callback?.onFailed(e)
                    }
                    fontRequestEmojiCompatConfig.finish()
                }
            }

            2 -> {
                // A null arg is allowed and does nothing.
                val cancellable = arg as Cancellable?
                if (cancellable != null) cancellable.cancel(null)
            }

            3 -> {
                val publishSubject = arg as PendingResult
                val completer = publishSubject.completer
                // Cleared after completing, so running this again does not complete twice.
                if (completer != null) {
                    completer.complete(null)
                    publishSubject.completer = null
                }
            }

            4 -> {
                val queue = arg as FrameQueue
                synchronized(queue.lock) {
                    queue.scheduled = null
                    // Taken and cleared under the lock, so each pending value is processed once.
                    val view = queue.pending
                    if (view != null) {
                        queue.pending = null
                        queue.process(view)
                    }
                }
            }

            5 -> {
                (arg as Stage).refresh()
            }

            else -> {
                (arg as ActionDispatcher).invoke()
            }
        }
    }
}
