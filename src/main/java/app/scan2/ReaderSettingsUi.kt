/*
 * Draws the settings row for the default reader and the dialog for picking one, and builds the
 * list of readers to pick from. DefaultReaderSection shows the current choice or a not-set line.
 * READER_CHOICE_NAME draws one pickable choice, and showReaderChooser lists those rows under a
 * clear entry in a dialog. Both rows show addresses through DefaultReaderSummary with their own
 * test tags. pairedOrKnownReaders gives bonded Bluetooth devices followed by the simulated reader,
 * and addReader appends a choice only when isSameReader finds no match.
 */
package app.scan2

import android.bluetooth.BluetoothAdapter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import net.mivalin.elmbridge.R
import app.scan.ReaderChoice
import app.scan.ReaderType
import app.scan2.readerTypeStringRes as readerTypeLabelRes
import app.ui.theme.AddressContainer
import app.ui.theme.MinRowHeight

/**
 * The whole row is one click target, and the text column picks one of three layouts by reader;
 * only a non-null reader shows its address.
 */
@Composable
fun DefaultReaderSection(
    reader: ReaderChoice?,
    onClick: () -> Unit,
) {
    // heightIn and defaultMinSize both use MinRowHeight, and padding comes after clickable, so the
    // padded edge also takes clicks.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = MinRowHeight)
                .defaultMinSize(minHeight = MinRowHeight)
                .testTag("settings-default-reader")
                .clickable(onClick = onClick)
                .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width the icon leaves, keeping the arrow at the
        // row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.set_reader_default),
                style = MaterialTheme.typography.bodyLarge,
            )
            when {
                reader == null ->
                    Text(
                        text = stringResource(R.string.set_reader_not_set),
                        style = MaterialTheme.typography.bodyMedium,
                    )

                // Without a name only the reader type is shown.
                reader.name.isBlank() -> {
                    val summary = stringResource(readerTypeLabelRes(reader))
                    Text(text = summary, style = MaterialTheme.typography.bodyMedium)
                    DefaultReaderSummary(reader.address, "settings-default-address")
                }

                else -> {
                    val summary = stringResource(readerTypeLabelRes(reader))
                    // summary is the reader type label, and set_reader_summary is formatted with
                    // the name first and that label second.
                    Text(
                        text = stringResource(R.string.set_reader_summary, reader.name, summary),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    DefaultReaderSummary(reader.address, "settings-default-address")
                }
            }
        }
        // The arrow is decorative, so it has no content description.
        Icon(imageVector = RowTrailingIcon, contentDescription = null)
    }
}

/**
 * Shows text, here a reader address, inside AddressContainer and tags the Text with tag so tests
 * can find it.
 */
@Composable
fun DefaultReaderSummary(
    text: String,
    tag: String,
) {
    AddressContainer {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.testTag(tag),
        )
    }
}

/**
 * Draws one choice in the chooser. The tag joins kind.name and address, the same pair used as the
 * list key. A named choice shows name, type label, then address.
 */
@Composable
private fun READER_CHOICE_NAME(
    choice: ReaderChoice,
    onClick: () -> Unit,
) {
    val typeLabelRes = readerTypeLabelRes(choice)
    val name = choice.name
    val address = choice.address
    val summary = stringResource(typeLabelRes)
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = MinRowHeight)
                .defaultMinSize(minHeight = MinRowHeight)
                .testTag("set-reader-${choice.kind.name}-$address")
                .clickable(onClick = onClick)
                .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            if (name.isBlank()) {
                DefaultReaderSummary(address, "settings-reader-address-$address")
            } else {
                Text(
                    text = choice.name,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = summary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                DefaultReaderSummary(address, "settings-reader-address-$address")
            }
            // Unnamed readers show the reader type below the address.
            if (name.isBlank()) {
                Text(
                    text = summary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Opens a dialog with the clear entry first and then one row per choice. Picking a row or clear
 * only calls onChoose or onClear, so the dialog stays until the caller stops showing it; back and
 * outside taps call onDismiss.
 */
@Composable
fun showReaderChooser(
    choices: ArrayList<ReaderChoice>,
    onChoose: (ReaderChoice) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Column {
            Text(text = stringResource(R.string.set_reader_dialog_title))
            LazyColumn {
                item {
                    ListItem(
                        headlineContent = {
                            Text(text = stringResource(R.string.set_reader_clear))
                        },
                        modifier = Modifier.clickable(onClick = onClear),
                    )
                }
                // Compose requires item keys to be unique, so no two choices may share a kind name
                // and address.
                items(
                    items = choices,
                    key = { "${it.kind.name}-${it.address}" },
                ) { choice ->
                    READER_CHOICE_NAME(choice, onClick = { onChoose(choice) })
                }
            }
        }
    }
}

/** The arrow at the end of a settings row that opens more. */
val RowTrailingIcon = Icons.AutoMirrored.Filled.KeyboardArrowRight

/** The settings list's name for [DefaultReaderSection]. */
@Composable
fun defaultReaderRow(reader: ReaderChoice?, onClick: () -> Unit) = DefaultReaderSection(reader, onClick)

/**
 * The readers this phone knows: its paired Bluetooth devices (named, or by address), then the
 * simulated reader. Without Bluetooth or its permission only the simulated reader is listed.
 */
fun pairedOrKnownReaders(): List<ReaderChoice> {
    // A device without Bluetooth gives a null adapter and so no paired readers. A
    // SecurityException, thrown when the connect permission is missing, also yields an empty list.
    val paired = try {
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty().map {
            // A null name becomes an empty string, so the row falls back to showing the address.
            ReaderChoice(ReaderType.Bluetooth, it.address, it.name?.trim().orEmpty())
        }
    } catch (e: SecurityException) {
        emptyList()
    }
    // The simulated reader is always appended last, with address "simulated" and a blank name, so
    // the list is never empty.
    return paired + ReaderChoice(ReaderType.Simulated, "simulated", "")
}

/** Adds [reader] unless the list already holds the same kind and address. */
fun addReader(list: MutableList<ReaderChoice>, reader: ReaderChoice) {
    // Scans the whole list with isSameReader; an empty list always receives the reader.
    if (list.none { isSameReader(it, reader) }) list.add(reader)
}
