package app.vehicle

import app.garage.CustomerDetail

/** UI state for the Edit customer sub-screen. */
data class EditCustomerUiState(
    /** True while the customer is loading. */
    val loading: Boolean = true,
    /** True when the load failed. */
    val loadError: Boolean = false,
    val name: String = "",
    val phone: String = "",
    val notes: String = "",
    // The values as loaded, compared against the edited ones in [hasChanges].
    val baselineName: String = "",
    val baselinePhone: String = "",
    val baselineNotes: String = "",
    val saving: Boolean = false,
    val fieldErrors: Map<String, List<String>> = emptyMap(),
    /** Set after a successful save. */
    val saved: CustomerDetail? = null,
    /** True when the device is offline. */
    val offline: Boolean = false,
) {
    /**
     * Whether the edited fields differ from the baseline. Name and notes compare trimmed; phones compare
     * normalized when both normalize, else as typed.
     */
    val hasChanges: Boolean
        get() {
            val phoneNow = PhoneNormalizer.validatePhone(phone)
            val phoneBefore = PhoneNormalizer.validatePhone(baselinePhone)
            // If either phone fails validation, the raw strings are compared instead. A phone that
            // stays invalid and untouched therefore reads as unchanged, but any edit to it reads
            // as changed, even added spaces.
            val phoneChanged = if (phoneNow != null && phoneBefore != null) phoneNow != phoneBefore else phone != baselinePhone
            // Because of the trimming, edits that only add or remove surrounding whitespace leave
            // hasChanges false.
            return name.trim() != baselineName.trim() ||
                phoneChanged ||
                notes.trim() != baselineNotes.trim()
        }

    /** The field errors under the name the edit form reads. */
    val validationErrors: Map<String, List<String>> get() = fieldErrors
}
