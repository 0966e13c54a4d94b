/*
 * Carries the inputs for opening a config: context, name, callback and two flags.
 */
package app.config

import android.content.Context

class OpenConfig(@JvmField val context: Context, @JvmField val name: String?, @JvmField val callback: OpenCallback, @JvmField val allowDataLoss: Boolean, @JvmField val inMemory: Boolean)
