/*
 * Tests ScanRepository with a clock moved by hand and a bay fetcher that can be switched offline,
 * counting each fetch.
 */
package app.scan

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The scan targets' last-good cache: fresh for five minutes, kept when the server can't be reached, and on disk. */
class ScanRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val accord = ScanCar(1, "1HGCM82633A004352", "1234 ABD", "Family car", "Honda", "Accord", "Omar Khalil")

    @Test
    fun theBayIsFetchedAgainAfterFiveMinutesAndTheLastGoodListServesWhenOffline(): Unit = runBlocking {
        // Milliseconds read by ScanStore; only the test moves it.
        var now = 0L
        var fetches = 0
        var online = true
        val file = File(folder.root, "scan-bay.json")
        // Counts every call and returns null to act as unreachable.
        val bay: suspend () -> List<ScanCar>? = { fetches++; if (online) listOf(accord) else null }
        val repo = ScanRepository(bay, { emptyList() }, { null }, ScanStore(file) { now })

        assertEquals(listOf(accord), repo.loadAll())
        // At exactly 300,000 ms the list is still fresh, so there is no second fetch.
        now = 5 * 60_000L
        assertEquals(listOf(accord), repo.loadAll())
        assertEquals("a list five minutes old is still fresh", 1, fetches)

        // One millisecond later the list is stale: the repository fetches again, gets null and
        // keeps serving the last good list.
        now += 1
        online = false
        assertEquals(listOf(accord), repo.loadAll())
        assertEquals(2, fetches)

        // A new repository over the same file holds nothing of its own, so its list can come only
        // from the file, flagged fromCache.
        val afterRestart = ScanRepository(bay, { emptyList() }, { null }, ScanStore(file) { now })
        assertEquals(ScanLoadResult(listOf(accord), fromCache = true), afterRestart.loadWithSource())
    }
}
