package app.bay

/** The workshop bay session (BridgeApp.bay) under the name the auth flow takes it by. */
typealias ServiceBay = app.session2.ScanSession
