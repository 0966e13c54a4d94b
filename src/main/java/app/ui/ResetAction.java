/*
 * Callback tied to a SessionViewModel: action 0 restores the session, and every other action value
 * takes the default branch, which reads signOutGate into a local and returns Unit.
 */
package app.ui;

import app.auth.SessionViewModel;
import app.auth.SignOutGate;
import app.functions.ActionCallback;
import kotlin.Unit;

public final class ResetAction implements ActionCallback {
    public final int action;
    public final SessionViewModel sessionViewModel;

    public ResetAction(SessionViewModel sessionViewModel, int action) {
        this.action = action;
        this.sessionViewModel = sessionViewModel;
    }

    @Override // app.functions.ActionCallback
    public final Object invoke() {
        switch (this.action) {
            case 0:
                this.sessionViewModel.restoreSession();
                break;
            default: {
                SignOutGate signOutGate = this.sessionViewModel.signOutGate;
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
