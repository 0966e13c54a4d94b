/*
 * Bundles the arguments for one of four screen functions so they can be run later through invoke;
 * kind picks the call and how first and second are cast. Each branch takes the composer from the
 * first invoke argument and ignores the second. It then sets bit 1 on the stored flags, passes the
 * result through t1.d_2.U and forwards everything to ScanResultKt.saveStatus, HubScreen.showBody,
 * AuthScreens.LabeledAction or AuthScreens.EntryPanel.
 */
package app.scan;

import app.advanced.AdvancedVehicle;
import app.advanced.HubScreen;
import app.auth.screens.AuthScreens;
import app.session2.HubSession;

public final class ComposableWrapperLambda implements x8.e_2 {
    public final int kind;
    public final Object first;
    public final x8.a_2 action;
    public final Object second;
    public final int flags;

    /**
     * first and second are stored untyped, so the casts invoke performs for the given kind must
     * match them, or invoke throws ClassCastException. Kind 3, or any value other than 0 to 2,
     * reaches the default branch.
     */
    public ComposableWrapperLambda(Object first, x8.a_2 action, Object second, int flags, int kind) {
        this.kind = kind;
        this.first = first;
        this.action = action;
        this.second = second;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                {
                    ScanState scanState = (ScanState) first;
                    x8.a_2 secondAction = (x8.a_2) second;
                    t1.o_2 composer = (t1.o_2) obj;
                    // flags | 1 forces the lowest bit on before the value goes to t1.d_2.U; stored
                    // flags of 4 give an input of 5, and 5 stays 5.
                    int changed = t1.d_2.U(flags | 1);
                    ScanResultKt.saveStatus(scanState, action, secondAction, composer, changed);
                    break;
                }
            case 1:
                {
                    HubSession session = (HubSession) first;
                    AdvancedVehicle vehicle = (AdvancedVehicle) second;
                    t1.o_2 composer = (t1.o_2) obj;
                    int changed = t1.d_2.U(flags | 1);
                    HubScreen.showBody(session, vehicle, action, composer, changed);
                    break;
                }
            case 2:
                {
                    String label = (String) first;
                    f2.q_2 modifier = (f2.q_2) second;
                    t1.o_2 composer = (t1.o_2) obj;
                    int changed = t1.d_2.U(flags | 1);
                    AuthScreens.LabeledAction(label, action, modifier, composer, changed);
                    break;
                }
            default:
                {
                    x8.c_2 callback = (x8.c_2) first;
                    x8.a_2 secondAction = (x8.a_2) second;
                    t1.o_2 composer = (t1.o_2) obj;
                    int changed = t1.d_2.U(flags | 1);
                    AuthScreens.EntryPanel(callback, action, secondAction, composer, changed);
                    break;
                }
        }
        return j8.p_2.a;
    }

    /**
     * Fixes kind to 1, so invoke casts first to HubSession and second to AdvancedVehicle and calls
     * HubScreen.showBody.
     */
    public ComposableWrapperLambda(HubSession session, AdvancedVehicle vehicle, x8.a_2 action, int flags) {
        this.kind = 1;
        this.first = session;
        this.second = vehicle;
        this.action = action;
        this.flags = flags;
    }
}
