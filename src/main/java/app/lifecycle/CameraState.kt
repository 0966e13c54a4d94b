package app.lifecycle

/** What the VIN camera slot shows: nothing yet, the permission rationale, the preview, or off. */
enum class CameraState { Off, Idle, Rationale, Preview, Denied }
