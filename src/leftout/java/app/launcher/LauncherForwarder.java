package app.launcher;

import app.scan2.r9_2;

/** Forwards launches to the registered launcher, failing if none is registered yet. */
public final class LauncherForwarder extends r9_2 {
    public final LinkPicker launcher;

    public LauncherForwarder(LinkPicker activityResultLauncher) {
        this.launcher = activityResultLauncher;
    }

    public final void a(Object input) {
        // Read on every call, so a launcher set after construction is used; until it is set, every
        // call throws.
        final e.e_2 launcher = this.launcher.launcher;
        if (launcher != null) {
            launcher.a(input);
        } else {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
