/*
 * Builds a new ReaderViewModel on every call by passing its seven stored values in constructor
 * order; the creation extras passed in are not read.
 */
package app.scan

import androidx.lifecycle.viewmodel.CreationExtras as ViewModelBuilder
import app.scan.ScanRepository as CapturedLambda

class ViewModelFactory(
    val source: LinkPicker,
    val repository: TransportConnector,
    val id2: CapturedLambda,
    val store: ConnectionMemory,
    val factory: ResultSaver,
    val sources: Long?,
    val options: List<ReaderChoice>
) : Function1<ViewModelBuilder, Any?> {

    override fun invoke(builder: ViewModelBuilder): Any? {
        return ReaderViewModel(
            source,
            repository,
            id2,
            store,
            factory,
            sources,
            options
        )
    }
}
