/*
 * Outcomes classifyAdapter chooses; a version marker gives Clone before the ELM327 check.
 */
package net.mivalin.elmbridge.obd

enum class AdapterState { Ok, Clone, NoElm, Silent }
