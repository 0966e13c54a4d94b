/*
 * Runs each camera frame through an ML Kit barcode scanner (Code 39, Code 128, Data Matrix, QR)
 * and then through Latin text recognition, and passes the collected strings to the callback stored
 * by acquire. shutdown clears that callback and closes both clients.
 */
package app.lifecycle

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * ML Kit barcode and text recognition frame source: each camera frame is turned into a list of
 * raw strings that is handed to the subscribed callback.
 */
class BarcodeAnalyzer : ResourceProvider, ImageAnalysis.Analyzer {
    private val scanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_CODE_39,
                Barcode.FORMAT_CODE_128,
                Barcode.FORMAT_DATA_MATRIX,
                Barcode.FORMAT_QR_CODE,
            )
            .build(),
    )
    private val textRecognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Volatile because acquire and shutdown write it while the completion listeners, on another
     * thread, read it.
     */
    @Volatile
    @JvmField
    internal var callback: CameraStateCallback? = null

    override fun acquire(cb: CameraStateCallback?): AutoCloseable {
        callback = cb
        return Releaser(this)
    }

    override fun shutdown() {
        callback = null
        scanner.close()
        textRecognizer.close()
    }

    @ExperimentalGetImage
    override fun analyze(image: ImageProxy) {
        // A frame without a media image is closed at once so the next one can arrive, and no
        // callback fires for it.
        val media = image.image ?: run { image.close(); return }
        val input = InputImage.fromMediaImage(media, image.imageInfo.rotationDegrees)
        scanner.process(input).addOnCompleteListener { barcodes ->
            val raws = mutableListOf<String>()
            // Barcode values come first in the list; a failed scan or a null rawValue adds
            // nothing, and text recognition still runs either way.
            if (barcodes.isSuccessful) barcodes.result.mapNotNullTo(raws) { it.rawValue }
            textRecognizer.process(input).addOnCompleteListener { text ->
                if (text.isSuccessful) {
                    text.result.textBlocks.flatMapTo(raws) { block -> block.lines.map { it.text } }
                }
                callback?.invoke(raws)
                // Closing only here, after both tasks finish, holds back further frames until this
                // one is fully processed.
                image.close()
            }
        }
    }
}
