/*
 * Hands back the parent of the given ViewParent when invoked.
 */
package app.viewparent

import android.view.ViewParent

class ParentGetter : Function1<ViewParent, Any?> {
    companion object { val PARENT_GETTER = ParentGetter() }
    override fun invoke(p: ViewParent): Any? = p.getParent()
}
