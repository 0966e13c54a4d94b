/*
 * Holds one stored setting: a key and an optional numeric value.
 */
package app.session

data class Preference(val key: String, val value: Long?)
