/*
 * Releases one stored target in a, chosen by a numeric kind. Each kind casts the target to the
 * type that branch expects. Kinds 0 and 1 act on launcher holders from this package: kind 0 calls
 * b() on a registered launcher or throws if none is set, and kind 1 cancels every callback in a
 * CancelRegistry. The other kinds clear fields, tear down compositions and views, or shut down a
 * camera session. Any kind outside 0 to 8 falls through to the camera case.
 */
package app.launcher;

import androidx.lifecycle.v0_2;

import app.camera.CameraSession;

import d1.q_2;
import d1.y_2;

import d4.t_2;
import d4.v_2;

import f3.p3_2;
import f3.r1_2;

import h9.g1_2;

import j8.p_2;

import java.util.concurrent.CopyOnWriteArrayList;

import l1.i0_2;

import t1.c0_2;

/** Disposal work for an effect; the kind selects how the target is released. */
public final class CleanupTask implements c0_2 {
    /**
     * Selects the branch in a; target must have the type that branch casts to, or a throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public CleanupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a() {
        switch (this.kind) {
            case 0:
                {
                    e.e_2 launcher = ((LinkPicker) this.target).launcher;
                    // unit stays null only when no launcher is registered, which turns that case
                    // into the exception below; a registered launcher is released first.
                    p_2 unit;
                    if (launcher != null) {
                        launcher.b();
                        unit = p_2.a;
                    } else {
                        unit = null;
                    }
                    if (unit == null) {
                        throw new IllegalStateException("Launcher has not been initialized");
                    }
                    return;
                }
            case 1:
                // Iterating a CopyOnWriteArrayList walks a snapshot, so a callback that removes
                // itself during cancel does not disturb the loop.
                for (b.c_2 callback : (CopyOnWriteArrayList<b.c_2>) ((CancelRegistry) this.target).callbacks) {
                    callback.cancel();
                }
                return;
            case 2:
                ((q_2) this.target).d = null;
                return;
            case 3:
                ((d1.c0_2) this.target).c = null;
                return;
            case 4:
                {
                    y_2 snapshot = (y_2) this.target;
                    // The count is read once before the loop, so b() runs exactly that many times;
                    // e.g. a size of 3 gives 3 calls.
                    int size = snapshot.d.h();
                    for (int i = 0; i < size; i++) {
                        snapshot.b();
                    }
                    return;
                }
            case 5:
                {
                    t_2 dialog = (t_2) this.target;
                    dialog.dismiss();
                    d4.q_2 dialogContent = dialog.P;
                    // The composition is disposed only if present, then the reference is cleared
                    // and the view laid out again after the dismiss.
                    p3_2 composition = dialogContent.L;
                    if (composition != null) {
                        composition.a();
                    }
                    dialogContent.L = null;
                    dialogContent.requestLayout();
                    return;
                }
            case 6:
                {
                    v_2 container = (v_2) this.target;
                    p3_2 composition = container.L;
                    if (composition != null) {
                        composition.a();
                    }
                    container.L = null;
                    container.requestLayout();
                    // After the composition is disposed, the container goes through v0_2.k with
                    // null and is then removed from the window manager W immediately.
                    v0_2.k(container, null);
                    container.W.removeViewImmediate(container);
                    return;
                }
            case 7:
                {
                    ((r1_2) this.target).a.invoke();
                    return;
                }
            case 8:
                ((i0_2) this.target).k();
                return;
            default:
                {
                    CameraSession session = (CameraSession) this.target;
                    // completion is read before release; exceptions from shutdown are swallowed,
                    // so the completion check below still runs, and an incomplete completion is
                    // finished with null.
                    g1_2 completion = session.completion;
                    session.release();
                    try {
                        session.executor.shutdown();
                    } catch (Exception ignored) {}
                    if (!completion.M()) {
                        completion.O(null);
                    }
                    return;
                }
        }
    }
}
