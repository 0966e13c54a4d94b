/*
 * Plain holder pairing a required name with a value that may be null.
 */
package app.session

class NameValue(
    val name: String,
    val value: String?
)
