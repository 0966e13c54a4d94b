/*
 * Implements PhotoApi by forwarding every call, with its arguments unchanged, to whatever client
 * ApiMapper.instance.api() returns at call time, so no client is held here and a swapped client is
 * used from the next call.
 */
package net.mivalin.elmbridge.data.sync

import app.garage.ApiMapper
import app.garage.PhotoApi

/**
 * Scan endpoints that forward each call to the client currently held by [ApiMapper].
 */
internal object CurrentScanApi : PhotoApi {

    override suspend fun upload(vehicleId: Long, idempotencyKey: String, payloadJson: String) =
        ApiMapper.instance.api().upload(vehicleId, idempotencyKey, payloadJson)

    override suspend fun attachPhoto(scanId: Long, photoBase64: String) =
        ApiMapper.instance.api().attachPhoto(scanId, photoBase64)

    override suspend fun bayToday() = ApiMapper.instance.api().bayToday()

    override suspend fun history(vehicleId: Long, page: Int, perPage: Int) =
        ApiMapper.instance.api().history(vehicleId, page, perPage)

    override suspend fun scan(id: Long) = ApiMapper.instance.api().scan(id)
}
