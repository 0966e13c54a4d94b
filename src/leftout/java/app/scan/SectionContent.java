/*
 * Composable lambda whose three constructors each fix the kind and decide what the shared fields
 * hold. Kind 0 draws ScanChecklist from a section list, a modifier and content. Kind 1 draws one
 * alert row through AdvancedScreens.drawAlertRow. Kind 2 draws AuthSection. The meaning of first,
 * second, third and flags changes with kind, so invoke must read them in the same roles the
 * matching constructor stored them in. Every branch returns the unit value.
 */
package app.scan;

import java.util.ArrayList;
import java.util.List;

import net.mivalin.elmbridge.data.AlertSpec;

import app.advanced.AdvancedScreens;
import app.alerts.AlertController;
import app.auth.AuthState;
import app.auth.screens.AuthScreenKt;
import app.scan2.ScanChecklistKt;

public final class SectionContent implements x8.e_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int flags;
    public final int changed;

    /**
     * Kind 2 stores the modifier in first, the AuthState in second and the string in third.
     */
    public SectionContent(f2.q_2 modifier, AuthState authState, String string, int flags, int changed) {
        this.kind = 2;
        this.first = modifier;
        this.second = authState;
        this.third = string;
        this.flags = flags;
        this.changed = changed;
    }

    /**
     * Kind 0 stores the sections in second and the modifier in first, matching the casts in case
     * 0.
     */
    public SectionContent(List sections, f2.q_2 modifier, x8.e_2 content, int flags, int changed) {
        this.kind = 0;
        this.second = sections;
        this.first = modifier;
        this.third = content;
        this.flags = flags;
        this.changed = changed;
    }

    /**
     * Kind 1 reuses flags to hold the row index; changed here is the only mask.
     */
    public SectionContent(AlertController controller, AlertSpec alertSpec, int index, ArrayList list, int changed) {
        this.kind = 1;
        this.second = controller;
        this.first = alertSpec;
        this.flags = index;
        this.third = list;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (this.kind) {
            case 0:
                {
                    List sections = (List) this.second;
                    f2.q_2 modifier = (f2.q_2) this.first;
                    x8.e_2 content = (x8.e_2) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    // flags is ORed with 1 before U, e.g. 4 becomes 5, and changed is passed
                    // through unchanged.
                    ScanChecklistKt.ScanChecklist(sections, modifier, content, composer, t1.d_2.U(this.flags | 1), this.changed);
                    break;
                }
            case 1:
                {
                    AlertController controller = (AlertController) this.second;
                    AlertSpec alertSpec = (AlertSpec) this.first;
                    ArrayList list = (ArrayList) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    // Here changed, not flags, carries the mask, e.g. 6 becomes 7, while flags
                    // goes through as the index.
                    int changedFlags = t1.d_2.U(this.changed | 1);
                    AdvancedScreens.drawAlertRow(controller, alertSpec, this.flags, list, composer, changedFlags);
                    break;
                }
            default:
                {
                    f2.q_2 modifier = (f2.q_2) this.first;
                    AuthState authState = (AuthState) this.second;
                    String string = (String) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    AuthScreenKt.AuthSection(modifier, authState, string, composer, t1.d_2.U(this.flags | 1), this.changed);
                    break;
                }
        }
        return j8.p_2.a;
    }
}
