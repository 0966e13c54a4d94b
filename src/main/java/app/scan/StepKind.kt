/*
 * Defines a scan's checklist: the ordered steps, the states a step passes through, and the line
 * that pairs a step with its state.
 */
package app.scan

/** The checklist of a scan, in the order the steps run. */
enum class StepKind {
    BLUETOOTH_ON,
    READER_FOUND,
    CAR_IDENTIFIED,
    FAULT_CODES,
    READINESS,
    SIGNALS,
    SAVING,
}

enum class StepState {
    Pending,
    Running,
    Done,
    Skipped,
    Failed,
}

/** One checklist line: a step and how far it got. */
data class ProgLine(val step: StepKind, val state: StepState)

typealias SystemStatus = ProgLine
