package app.common

import net.mivalin.elmbridge.BridgeApp

/** The application, for the services the bay session reaches through it. */
class AppServices(val app: BridgeApp)
