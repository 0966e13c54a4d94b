/*
 * Lists the scan screen's steps, from picking a car to the result, and gives the session a second
 * name for the step type.
 */
package app.scan

/**
 * The scan screen's step. [ScanScreen] draws each by its position: Pick the car, choose the
 * Reader, Connecting, Failed, Reading, then the Result.
 */
enum class ReaderMode {
    Pick,
    Reader,
    Connecting,
    Failed,
    Reading,
    Result,
}

/** The session's name for the step. */
typealias ScanStage = ReaderMode
