/*
 * Loads the bundled tables from the app's assets into the shared Dtc, ExpectedSensors,
 * SignalPackStore and VinTables objects, then checks that each one answers a lookup. VinTables.wmi
 * must be set and the vds table loaded before modelFor can name a model from a VIN. decodeVehicle,
 * by contrast, takes the WMI prefixes as an argument.
 */
package net.mivalin.elmbridge.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import net.mivalin.elmbridge.obd.Dtc
import net.mivalin.elmbridge.obd.ExpectedSensors
import net.mivalin.elmbridge.obd.VinTables
import net.mivalin.elmbridge.obd.decodeVehicle
import net.mivalin.elmbridge.obd.wmiPrefixes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The tables BridgeApp.onCreate loads, read from the app's packed assets the way it reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BundledTablesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Reads a whole asset as text and closes the stream afterwards.
     */
    private fun asset(name: String) = ctx.assets.open(name).bufferedReader().use { it.readText() }

    @Test
    fun shippedTablesDecodeAVinACodeAndFindASignalPack() {
        Dtc.loadSpecific(asset("dtc_specific.json"))
        ExpectedSensors.load(asset("obdb-catalog.json"))
        SignalPackStore.install(ctx)
        val wmi = wmiPrefixes(asset("wmi.json"))
        VinTables.wmi = wmi
        VinTables.loadVds(asset("vds.json"))

        // Lookups ignore case: "p0420" finds the same entry as its upper-case form.
        assertEquals("Catalyst system efficiency below threshold, bank 1", Dtc.describe("p0420"))
        assertEquals("Oxygen sensor heater circuit, bank 1 sensor 2", Dtc.describe("P0141"))
        // The make comes from the WMI prefixes, and the year 2018 is read from the VIN itself.
        val car = decodeVehicle("4T1B11HK9JU514260", wmi, 2025)!!
        assertEquals("Toyota", car.make)
        assertEquals(2018, car.year)
        assertEquals("Camry", VinTables.modelFor(car.vin))
        assertTrue(SignalPackStore.entries().isNotEmpty())
        // pick still finds the model's pack for a year other than the decoded one.
        assertEquals("Camry", SignalPackStore.pick("Toyota", "Camry", 2019)!!.model)
        // A manufacturer table describes its own codes.
        Dtc.loadSpecific("""{"P1349": "Valve timing system, bank 1"}""")
        assertEquals("Valve timing system, bank 1", Dtc.describe("P1349"))
    }
}
