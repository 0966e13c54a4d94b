package app.vehicle

import app.advanced.TimestampFormat
import app.garage.VehicleReport
import app.scan.ActionHandler
import app.ui.NavLabelContent
import app.ui.theme.ExtraColors
import app.ui.theme.LocalExtraColors
import app.ui.theme.renderLabel
import java.time.ZoneId
import java.util.Locale
import net.mivalin.elmbridge.R

object PastScanSection {

    /**
     * Scan dates always show in this fixed zone, whatever the device zone is.
     */
    val muscatZone: ZoneId = ZoneId.of("Asia/Muscat")

    fun renderPastScan(detail: VehicleReport, modifier: f2.q_2, composer: t1.o_2, changed: Int) {
        val faults = detail.faultCount
        val mil = detail.milOn
        composer.S(427217425)
        val restartModifier: f2.q_2
        // 0x30 is always ORed in, so the modifier never forces a rerun here. Only the detail's
        // changed bits and the composer decide whether to skip.
        if (((changed or (if (composer.h(detail)) 4 else 2) or 0x30) and 0x13) == 18 && composer.x()) {
            composer.L()
            // A skipped pass hands the caller's modifier to the restart. A full pass hands over
            // the empty modifier.
            restartModifier = modifier
        } else {
            val extraColors = composer.k(LocalExtraColors) as ExtraColors
            val displayScanTimestamp = TimestampFormat.formatForZone(detail.scanDate, muscatZone)
            var mechanicName: String? = detail.mechanic?.name
            // A blank mechanic name counts as absent, so the mechanic line is hidden.
            if (mechanicName != null && mechanicName.isBlank()) {
                mechanicName = null
            }

            // Tally readiness monitors into (ready, not ready) counts
            val readiness = detail.readiness
            val readinessCounts: Pair<Int, Int>?
            if (readiness != null && !readiness.isEmpty()) {
                var ready = 0
                var notReady = 0
                for (status in readiness.values) {
                    // Normalizing lets "Not Ready", "not-ready" and "NOT_READY" reach one key.
                    // Statuses that match no key count toward neither total.
                    val key = status.trim().lowercase(Locale.ROOT).replace(' ', '_').replace('-', '_')
                    when (key) {
                        "not_completed" -> notReady++
                        "completed" -> ready++
                        "incomplete" -> notReady++
                        "complete" -> ready++
                        "ready" -> ready++
                        "not_ready" -> notReady++
                        "not_complete" -> notReady++
                    }
                }
                // If no status was recognized, the readiness line is left out instead of showing 0
                // and 0. For example, "Complete", "not ready" and "n/a" give (1, 1).
                readinessCounts = if (ready != 0 || notReady != 0) Pair(ready, notReady) else null
            } else {
                readinessCounts = null
            }

            val headerModifier = androidx.compose.ui.platform.a_2.a(f2.n_2.a, "past-scan-header")
            val measurePolicy = b1.s_2.a(b1.j_2.g(4f), f2.b_2.V, composer, 6)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = f2.a_2.c(headerModifier, composer)
            val constructor = e3.i.b
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            t1.d_2.R(measurePolicy, composer, e3.i.e)
            t1.d_2.R(localMap, composer, e3.i.d)
            val setHash = e3.i.f
            if (composer.O || composer.G() != compositeKeyHash) {
                o7.u_2.v(compositeKeyHash, composer, compositeKeyHash, setHash)
            }
            t1.d_2.R(materialized, composer, e3.i.c)

            // Each optional line sits in its own group, opened and closed even when the line is
            // absent, so the later slots keep their positions.
            composer.Q(-678368357)
            if (displayScanTimestamp.length > 0) {
                renderLabel(
                    b2.h_2.b(1208209569, NavLabelContent(displayScanTimestamp, 5), composer),
                    composer, 6,
                )
            }
            composer.p(false)

            composer.Q(-678363330)
            if (mechanicName != null) {
                p1.i4_2.b(
                    o7.ub.b(R.string.hist_mechanic, arrayOf<Any?>(mechanicName), composer),
                    androidx.compose.ui.platform.a_2.a(f2.n_2.a, "past-scan-mechanic"),
                    0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composer, 48, 0, 131068,
                )
            }
            composer.p(false)

            val text = o7.ub.a(if (mil) R.string.hist_mil_on else R.string.hist_mil_off, composer)
            val milColor = if (mil) extraColors.critical else extraColors.normal
            p1.i4_2.b(
                text,
                androidx.compose.ui.platform.a_2.a(f2.n_2.a, "past-scan-mil"),
                milColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                composer, 48, 0, 131064,
            )

            composer.Q(-678350269)
            if (readinessCounts != null) {
                val notReadyCount = readinessCounts.second
                val args = arrayOf<Any?>(formatCount(readinessCounts.first), formatCount(notReadyCount))
                val readinessText = o7.ub.b(R.string.hist_readiness_counts, args, composer)
                // Any not-ready monitor gives the line the warning colour. For example, (5, 0)
                // stays normal and (4, 1) warns.
                val readinessColor = if (notReadyCount > 0) extraColors.warning else extraColors.normal
                p1.i4_2.b(
                    readinessText,
                    androidx.compose.ui.platform.a_2.a(f2.n_2.a, "past-scan-readiness"),
                    readinessColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composer, 48, 0, 131064,
                )
            }
            composer.p(false)

            val faultLabel = o7.ub.b(R.string.hist_fault_count, arrayOf<Any?>(formatCount(faults)), composer)
            // Zero faults uses the normal colour, and one or more uses the critical colour.
            val faultColor = if (faults > 0) extraColors.critical else extraColors.normal
            p1.i4_2.b(
                faultLabel,
                androidx.compose.ui.platform.a_2.a(f2.n_2.a, "past-scan-faults"),
                faultColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                composer, 48, 0, 131064,
            )
            composer.p(true)
            restartModifier = f2.n_2.a
        }
        // The restart reruns this section with the same detail, the chosen modifier and the
        // original changed bits.
        val endRestartGroup = composer.r()
        if (endRestartGroup != null) {
            endRestartGroup.d = ActionHandler(detail, restartModifier, changed, 6)
        }
    }

    /**
     * Locale.US keeps ASCII digits whatever the device locale is, so 12 always becomes "12".
     */
    fun formatCount(count: Int): String {
        return String.format(Locale.US, "%d", count)
    }
}
