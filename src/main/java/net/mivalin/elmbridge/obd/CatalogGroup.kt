/*
 * Pairs a path with its text lines; equality compares both by value.
 */
package net.mivalin.elmbridge.obd

data class CatalogGroup(val path: String, val lines: List<String>)
