package app.session2

import app.garage.ApiMapper

// One pass: asks the auth API to poll and hands back its result.
suspend fun pollLoop() = ApiMapper.authApi().poll()
