package app.scan

import app.garage.ScanTargetInfo
import java.util.concurrent.CancellationException

/**
 * Scan targets repository: network-first with a last-good cache. On success
 * the list is cached and returned; on any failure the cached list is returned
 * instead. A fresh-enough cache short-circuits the fetch; search merges local
 * cached hits with freshly fetched matches, de-duplicated by id.
 */
class ScanRepository(
    private val source: suspend () -> List<ScanTargetInfo>?,
    private val searcher: suspend (String) -> List<ScanTargetInfo>,
    private val remoteById: suspend (Long) -> ScanTargetInfo?,
    private val cache: ScanTargetCache,
) {
    /** Network-first load with last-good cache fallback; never throws. */
    suspend fun loadAll(): List<ScanTargetInfo> {
        val cached = cache.value ?: cache.fetch()
        // A cache saved within FRESH_MS is returned without calling source; an older or missing
        // cache forces a fetch.
        if (cached != null && cache.clock() - cache.savedAt <= FRESH_MS) return cached
        val loaded = try {
            source()
        } catch (e: CancellationException) {
            throw e // coroutine cancellation must propagate (structured concurrency)
        } catch (e: Exception) {
            null
        }
        if (loaded != null) {
            cache.save(loaded)
            return loaded
        }
        // On a failed fetch, return the stale cache if any, else an empty list, so callers never
        // get null.
        return cache.value ?: cache.fetch() ?: emptyList()
    }

    /** Single target by id: cache first, then a remote lookup. */
    suspend fun findById(id: Long): ScanTargetInfo? {
        val cached = cache.value ?: cache.fetch()
        // A cached hit skips the remote lookup even when the cache is stale.
        cached?.firstOrNull { it.id == id }?.let { return it }
        return try {
            remoteById(id)
        } catch (e: CancellationException) {
            throw e // coroutine cancellation must propagate (structured concurrency)
        } catch (e: Exception) {
            null
        }
    }

    /** Network-first load that reports whether the cache was used. */
    suspend fun loadWithSource(): ScanLoadResult {
        // Unlike loadAll, this always calls source first and ignores freshness.
        val list = try {
            source()
        } catch (e: CancellationException) {
            throw e // coroutine cancellation must propagate (structured concurrency)
        } catch (e: Exception) {
            null
        }
        if (list != null) {
            cache.save(list)
            return ScanLoadResult(list, fromCache = false)
        }
        return ScanLoadResult(cache.value ?: cache.fetch(), fromCache = true)
    }

    suspend fun searchScans(query: String): List<ScanTargetInfo> {
        val q = query.trim()
        // A blank or whitespace-only query returns the full list, including the freshness
        // shortcut.
        if (q.isEmpty()) return loadAll()
        // Local matches from the cached snapshot.
        val local = (cache.value ?: cache.fetch() ?: emptyList()).filter { it.matches(q) }
        val remote = try {
            searcher(q)
        } catch (e: CancellationException) {
            throw e // coroutine cancellation must propagate (structured concurrency)
        } catch (e: Exception) {
            // A remote failure degrades to local-only results.
            emptyList()
        }
        // distinctBy keeps the first occurrence, so a cached entry wins over a remote one with the
        // same id.
        return (local + remote).distinctBy { it.id }
    }

    private companion object {
        /**
         * 5 × 60_000 ms = 300_000 ms, five minutes.
         */
        const val FRESH_MS = 5 * 60_000L
    }
}
