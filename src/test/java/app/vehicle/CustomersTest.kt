/*
 * Covers the customer list, its paging, adding, offline saves, the detail page and edits.
 * Everything runs through the UI after setUp has signed in and seen customer-1 listed. Extra data
 * is seeded with ApiMapper calls under runBlocking on the test thread. Offline cases stop
 * driver.server partway through, and tearDown's driver.stop stops it again. Customers are found by
 * tags of the form customer-<id>, so the checks rest on the ids the server assigns.
 */
package app.vehicle

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.garage.ApiMapper
import app.garage.Success
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The customer jobs from the app's start, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class CustomersTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val driver = AppDriver(rule)

    @Before
    fun setUp() {
        driver.start()
        driver.signInWithoutPin()
        // customer-1 being listed means sign-in has finished and the list has loaded.
        driver.waitFor("customer-1")
    }

    @After
    fun tearDown() = driver.stop()

    @Test
    fun theListSearchesAndShowsFromTheCacheWithTheServerStopped() {
        // A search that matches nobody says so, not that there are no customers yet.
        rule.onNodeWithTag("customers-search").performTextInput("Nobody")
        // no-matches is the empty-search state, distinct from an empty list.
        driver.waitFor("no-matches")
        rule.onNodeWithTag("customers-search").performTextReplacement("Huda")
        // The new query hides customer-1 and shows customer-2, so the server search ran.
        driver.gone("customer-1")
        driver.waitFor("customer-2")
        driver.server.stop()
        // The server can't answer the new search; the customers the list kept answer it.
        rule.onNodeWithTag("customers-search").performTextReplacement("Karim")
        // Only customers the list already kept can answer this, so customer-3 must have loaded
        // earlier.
        driver.waitFor("customer-3")
        driver.gone("customer-2")
    }

    @Test
    fun theNextPageLoadsAtTheEndOfTheList() {
        // 27 matches: the server's pages hold 25, newest first.
        runBlocking {
            // Each customer gets a distinct phone: 05500001 followed by 10 to 36. With three
            // customers already present, the new ones take ids 4 to 30.
            repeat(27) { ApiMapper.searchApi().createCustomer("Zed Page $it", "05500001${10 + it}", "", "", null) }
        }
        rule.onNodeWithTag("customers-search").performTextInput("Zed Page")
        // customer-30 is the newest and so heads the first page, which holds 30 down to 6.
        driver.waitFor("customer-30")
        val list = rule.onNode(hasScrollToNodeAction())
        // customer-6 is the last row of the first page, and scrolling to it reaches the end of the
        // list.
        list.performScrollToNode(hasTestTag("customer-6"))
        // customer-4 can only appear once page two loads. performScrollToNode throws until the
        // node exists, so runCatching makes it a check that can be retried for up to 5 s.
        rule.waitUntil(5_000) { runCatching { list.performScrollToNode(hasTestTag("customer-4")) }.isSuccess }
    }

    @Test
    fun addedCustomersShowTheServersPhoneErrorAndAppearInTheList() {
        driver.click("customers-add")
        driver.waitFor("add-customer-form")
        rule.onNodeWithTag("field-name").performTextInput("Lina Haddad")
        // 7 digits pass the form's check; the server wants 8 to 15.
        rule.onNodeWithTag("field-phone").performTextInput("5512345")
        driver.click("save-only")
        driver.waitFor("error-phone")
        // Ten digits fall inside the server's range, so this save reaches the detail page.
        rule.onNodeWithTag("field-phone").performTextReplacement("0551234567")
        driver.click("save-only")
        driver.waitFor("customer-detail")
        // substring = false needs a node whose text is exactly the name.
        driver.waitForText("Lina Haddad", substring = false)

        driver.click("detail-back")
        driver.click("customers-add")
        rule.onNodeWithTag("field-name").performTextInput("Sami Nour")
        rule.onNodeWithTag("field-phone").performTextInput("0557654321")
        // This button saves and then opens the add-vehicle form.
        driver.click("save-and-vehicle")
        driver.waitFor("add-vehicle-form")

        // The form replaced the add screen, so back is the list.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        driver.waitFor("customer-4")
        // The two customers added above take ids 4 and 5.
        driver.waitFor("customer-5")
    }

    @Test
    fun aSaveTheServerNeverGetsShowsTheOfflineNotice() {
        driver.click("customers-add")
        rule.onNodeWithTag("field-name").performTextInput("Nadia Fares")
        // The server stops after typing but before saving, so the save never reaches it and the
        // offline notice must appear.
        driver.server.stop()
        driver.click("save-only")
        driver.waitFor("add-offline")
    }

    @Test
    fun theDetailShowsTheVehiclesCallsAddsAPlateAndOpensOne() {
        val spare = runBlocking {
            // Creates a vehicle for customer 1 with a VIN, nickname, make and model. The cast to
            // Success fails the test if the call did not succeed.
            ApiMapper.searchApi().createVehicle(1, "4T1BF1FK0CU123456", null, "Spare", "Toyota", "Camry", null, null, null, null, null)
        } as Success
        driver.click("customer-1")
        driver.waitFor("customer-detail")
        driver.waitFor("vehicle-1")
        // The add-plate tag carries the new vehicle's id, taken from the server's reply.
        driver.click("add-plate-${spare.value.id}")
        rule.onNodeWithTag("plate-field").performTextInput("77 XYZ")
        driver.click("plate-save")
        driver.waitForText("77 XYZ")
        driver.click("call")
        // nextStartedActivity returns the next intent the activity started. The call button must
        // start a dial intent with the phone as a tel: URI, spaces kept.
        val dial = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+966 50 123 4567", dial.data.toString())
        driver.click("open-vehicle-1")
        driver.waitFor("vehicle-history")
    }

    @Test
    fun anEditIsSavedAndShown() {
        driver.click("customer-2")
        driver.click("edit-customer")
        driver.waitFor("edit-customer-form")
        // The edit form fills from a load, so the test waits until the field holds the current
        // name. Only then is the text replaced.
        rule.waitUntil(5_000) { runCatching { rule.onNode(hasTestTag("edit-field-name") and hasText("Huda Saleh")).assertExists() }.isSuccess }
        rule.onNodeWithTag("edit-field-name").performTextReplacement("Huda Saleh Amin")
        driver.click("edit-customer-save")
        driver.waitFor("customer-detail")
        driver.waitForText("Huda Saleh Amin", substring = false)
    }
}
