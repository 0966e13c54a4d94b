/*
 * Prepares a picked photo for a saved scan, and shares a scan result as text. attachScanPhoto
 * reads and shrinks the image through scanPhotoJpeg off the main thread, Base64-encodes the JPEG
 * and uploads it. scanPhotoJpeg opens the image twice: first for its size, then for a subsampled
 * decode, before it scales and compresses the result.
 */
package app.scan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import app.garage.ApiMapper
import app.garage.Success
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Attaches the picked image to a scan saved on the server; false when it can't be read or the upload fails. */
suspend fun attachScanPhoto(context: Context, saved: SavedServerScanId, uri: Uri): Boolean {
    // Reading and decoding run on the IO dispatcher. An unreadable image returns false without
    // calling the server.
    val jpeg = withContext(Dispatchers.IO) { scanPhotoJpeg(context, uri) } ?: return false
    // NO_WRAP keeps the Base64 text on a single line with no line breaks.
    val photo = Base64.encodeToString(jpeg, Base64.NO_WRAP)
    // Any API result other than Success returns false.
    return ApiMapper.api().attachPhoto(saved.serverScanId, photo) is Success
}

/** The image at [uri] as a JPEG (quality 80) whose longer side is at most 1280 px; null when it can't be read. */
fun scanPhotoJpeg(context: Context, uri: Uri): ByteArray? {
    // Read only the dimensions first so a sample size can be picked before decoding.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A failed open, or a stream that cannot be opened, yields null instead of
    // throwing.
    val stream = context.contentResolver.runCatching { openInputStream(uri) }.getOrNull() ?: return null
    // use closes the first stream after the bounds pass. The decode then needs a fresh stream,
    // because this one has been consumed.
    stream.use {
        BitmapFactory.decodeStream(it, null, bounds)
    }
    // Zero or negative bounds mean the data could not be read as an image.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    // Double the sample size while both sides are still above 2560 px.
    var sample = 1
    // Example: 6000x4000 px gives sample 2, since 3000x2000 no longer has both sides
    // above 2560; the decode is then about 3000x2000.
    while (bounds.outWidth / sample > 2560 && bounds.outHeight / sample > 2560) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    // Reopening can fail too, and a decode that returns null also makes the function return null.
    val source = context.contentResolver.runCatching { openInputStream(uri) }.getOrNull()?.use {
        BitmapFactory.decodeStream(it, null, options)
    } ?: return null
    // Scale down so the longer side is at most 1280 px.
    val scaled = 1280f / maxOf(source.width, source.height).toFloat()
    // Example: a 3000x2000 decode gives scaled 0.4267 and a 1280x853 bitmap. An image whose longer
    // side is already 1280 px or less is kept as it is.
    val bitmap = if (scaled < 1f) {
        // coerceAtLeast(1) keeps a very thin image from getting a zero side: 6000x3 px scales to
        // 1280x0, which becomes 1280x1.
        val scaledWidth = (source.width * scaled).toInt().coerceAtLeast(1)
        val scaledHeight = (source.height * scaled).toInt().coerceAtLeast(1)
        Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
    } else source
    val out = ByteArrayOutputStream()
    // Both bitmaps are recycled only after compress has read them, because recycling frees their
    // pixels.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
    // When no scaling happened, bitmap and source are the same object, so only source
    // is recycled and never twice.
    if (bitmap !== source) bitmap.recycle()
    source.recycle()
    return out.toByteArray()
}

/** Shares the result as plain text: the car, the check engine light, then one line per fault. */
fun shareScanResult(context: Context, vehicle: String, mil: String?, lines: List<Pair<String, String>>) {
    // Example: vehicle "Golf", mil "MIL on" and one pair ("P0301", "Misfire") give three lines. A
    // null mil leaves its line out.
    val text = buildString {
        append(vehicle)
        mil?.let { append('\n').append(it) }
        for ((code, description) in lines) append('\n').append(code).append(" — ").append(description)
    }
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // A null title gives the chooser its default heading. context should be an Activity, since no
    // FLAG_ACTIVITY_NEW_TASK is added to the intent.
    context.startActivity(Intent.createChooser(send, null))
}
