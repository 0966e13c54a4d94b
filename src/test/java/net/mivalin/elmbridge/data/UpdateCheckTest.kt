/*
 * Points the update feed at a WorkshopServer through the "elmbridge.updateFeed" system property,
 * which is set before each test and cleared after. It then checks UpdateBook, UpdateFeed,
 * formatSize and the release-notice comparison. UpdateBook keeps the last release it fetched, so a
 * new UpdateBook still returns that release from cached once the server is gone.
 */
package net.mivalin.elmbridge.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.WorkshopServer

/** The about screens' checks against the stand-in server: the update feed and the release check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateCheckTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = WorkshopServer()
    private lateinit var url: String

    @Before
    fun start() {
        url = server.start()
        System.setProperty("elmbridge.updateFeed", "$url/downloads/version.json")
    }

    @After
    fun stop() {
        System.clearProperty("elmbridge.updateFeed")
        server.stop()
    }

    @Test
    fun feedOffersTheNewerBuildAndKeepsItWhenTheServerIsGone(): Unit = runBlocking {
        val release = UpdateBook(ctx).refresh()!!
        assertEquals("1.6.12", release.version)
        // Build 31 is older than the feed's release, so newer returns true.
        assertTrue(UpdateFeed.newer(31, release))
        assertTrue(release.url.startsWith("$url/downloads/"))
        assertEquals("${release.sizeBytes} B", formatSize(release.sizeBytes))
        // compareRelease reports the newer version together with build 32, taken from the server's
        // notice.
        assertEquals(ReleaseLook.Newer("1.6.12", 32), compareRelease(31, fetchReleaseNotice(url)))

        server.stop()
        val later = UpdateBook(ctx)
        // With the server stopped, refresh returns null instead of throwing.
        assertNull(later.refresh())
        assertEquals(release, later.cached())
    }
}
