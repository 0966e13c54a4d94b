/*
 * A labelled picker: a button that shows the current value opens a list of option buttons, with an
 * optional search box above the list and an optional free-text field below it. The main
 * SelectField keeps only view state (list open, free-text open, search text) and reports
 * everything else out: a pick or typed text goes to onPick, and search text goes to
 * onSearchChange, so the caller owns both the chosen value and the list it passes in. The other
 * two SelectField overloads and tagChooser only rename parameters and forward to it. The
 * filterable overload calls onFilterAction without the search text.
 */
package app.auth.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.ui.theme.Dimens

/**
 * Dropdown with an optional search box and an optional free-text entry. The search box appears
 * only when enabled is true, and enabled defaults to false.
 */
@Composable
fun SelectField(
    label: String,
    value: String,
    options: List<String>,
    onPick: (String) -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    searchHint: String = "",
    onSearchChange: (String) -> Unit = {},
    typeTag: String? = null,
    focusRequester: FocusRequester? = null,
) {
    // All three states are keyed on tag, so a new tag resets them. They also survive recreation
    // through saveable state.
    val (expanded, setExpanded) = rememberSaveable(tag) { mutableStateOf(false) }
    // Open state of the free-text field, kept apart from expanded so the list and the field open
    // and close on their own; only a pick closes both.
    val (typedExpanded, setTypedExpanded) = rememberSaveable(tag) { mutableStateOf(false) }
    // Search text, set only by typing in the search box. A pick or closing the list does not clear
    // it, so reopening the list under the same tag shows the last search.
    val (query, setQuery) = rememberSaveable(tag) { mutableStateOf("") }
    // Order on screen: label, value button, then (while open) search box and options, then the
    // free-text toggle and field.
    Column {
        Text(text = label)
        // The button shows the value, not the label, and toggles the list. With an empty value it
        // shows no text but keeps its minimum height. The focus requester is attached only when
        // one is given.
        OutlinedButton(
            onClick = { setExpanded(!expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.fieldMinHeight)
                .then(
                    if (focusRequester != null) Modifier.focusRequester(focusRequester)
                    else Modifier
                )
                .testTag(tag),
            content = {
                Text(
                    text = value,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            },
        )

        // Nothing below the button is composed while the list is closed, including the search box.
        // An empty options list with search off shows nothing when opened.
        if (expanded) {
            if (enabled) {
                // Options are not filtered here. The query is only forwarded through
                // onSearchChange, so the caller supplies the narrowed list.
                OutlinedTextField(
                    value = query,
                    onValueChange = {
                        setQuery(it)
                        onSearchChange(it)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("$tag-search"),
                    label = {
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = searchHint.ifBlank { label },
                            color = LocalContentColor.current,
                        )
                    },
                    singleLine = true,
                )
            }
            // Options appear in the caller's order with no key or de-duplication; equal entries
            // give equal buttons with the same test tag.
            for (item in options) {
                // Picking closes both the list and the free-text field. Tags replace every
                // character that is not a letter or digit with 'x', so "New York" becomes
                // "$tag-option-NewxYork", and "a-b" and "a b" share one tag.
                TextButton(
                    onClick = {
                        onPick(item)
                        setExpanded(false)
                        setTypedExpanded(false)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.fieldMinHeight)
                        .testTag("$tag-option-${item.map { char ->
                            if (char.isLetterOrDigit()) char else 'x'
                        }.joinToString("")}"),
                    content = {
                        Text(
                            text = item,
                            modifier = Modifier.padding(12.dp),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                )
            }
        }

        // The free-text field exists only when typeTag is given, and its button toggles it.
        if (typeTag != null) {
            // Its text is typeTag itself, and it does not touch expanded, so the list and the
            // free-text field can be open at the same time.
            TextButton(
                onClick = {
                    setTypedExpanded(!typedExpanded)
                },
                modifier = Modifier.testTag("$tag-type"),
                content = {
                    Text(
                        text = typeTag,
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.labelLarge,
                    )
                },
            )
            // The field's label appends " Type" to the field label: a label of "Make" gives "Make
            // Type".
            if (typedExpanded) {
                // Each keystroke goes straight to onPick and the field shows value, so the caller
                // must store the text for it to stick.
                OutlinedTextField(
                    value = value,
                    onValueChange = onPick,
                    label = { Text("$label Type") },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.fieldMinHeight)
                        .padding(bottom = 8.dp)
                        .testTag("$tag-typed")
                )
            }
        }
    }
}

/**
 * The same field under the parameter names the advanced screens pass: [onValueChange] and
 * [testTag], the search box as [filterable] with its title and action, and the free-text entry
 * as [customPlaceholder] or [filterActionNote].
 */
@Composable
fun SelectField(
    label: String,
    value: String,
    options: List<String>,
    onValueChange: (String) -> Unit,
    filterable: Boolean = false,
    testTag: String,
    customPlaceholder: String? = null,
    filterActionTitle: String = "",
    onFilterAction: () -> Unit = {},
    filterActionNote: String? = null,
) = SelectField(
    label, value, options, onValueChange, testTag,
    enabled = filterable, searchHint = filterActionTitle, onSearchChange = { onFilterAction() },
    typeTag = customPlaceholder ?: filterActionNote,
)

/** The same field with its search box as [searchable], and the free-text entry as [notListedLabel]. */
@Composable
fun SelectField(
    label: String,
    value: String,
    options: List<String>,
    onPick: (String) -> Unit,
    tag: String,
    searchable: Boolean = false,
    searchPlaceholder: String = "",
    onSearch: (String) -> Unit = {},
    notListedLabel: String? = null,
) = SelectField(
    label, value, options, onPick, tag,
    enabled = searchable, searchHint = searchPlaceholder, onSearchChange = onSearch, typeTag = notListedLabel,
)

/** The field as a chooser of fixed keys. */
object OptionField {
    // Five positional arguments leave search off and no free-text entry, so this is the plain list
    // whose value is the selected key.
    @Composable
    fun tagChooser(label: String, selectedKey: String, options: List<String>, onChanged: (String) -> Unit, fieldTag: String) =
        SelectField(label, selectedKey, options, onChanged, fieldTag)
}
