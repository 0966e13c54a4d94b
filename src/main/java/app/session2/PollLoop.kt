package app.session2

import app.garage.ApiMapper

// One pass: asks the auth API to poll (sync, which DelegatingPinApi watches) and hands back its result.
suspend fun pollLoop() = ApiMapper.authApi().sync()
