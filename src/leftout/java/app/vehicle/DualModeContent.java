/*
 * Stores the arguments for one of two composable screens and, when invoked, forwards them to
 * either VehicleScreens.VinEntry or FormComponents.customerForm. The constructor used sets mode,
 * and mode then decides how invoke casts the shared fields first, style and extra back to concrete
 * types. Both paths pass the Composer through, derive flags from the same constant and return
 * Unit.
 */
package app.vehicle;

import app.auth.screens.FormComponents;
import app.auth.screens.VehicleScreens;
import runtime.Composer;
import runtime.ComposeEffects;
import functions.ActionCallback;
import functions.Function1;
import functions.Function2;
import base.ContentBase;
import composable.ComposableContent;
import modifier.Modifier;
import base.Unit;

public final class DualModeContent implements Function2 {
    /**
     * The AddVehicleUiState constructor sets 0 and the EditCustomerUiState constructor sets 1.
     * invoke treats any value other than 0 the same way as 1.
     */
    public final int mode;
    public final Object first;
    public final Function1 onAction;
    public final ActionCallback onCancel;
    public final ActionCallback onConfirm;
    public final ActionCallback onDismiss;
    /**
     * In mode 0, style and extra hold a ComposableContent and a Modifier; in mode 1 they hold two
     * Function1 values. A new constructor must keep mode in step with what it stores, or the casts
     * in invoke throw.
     */
    public final ContentBase style;
    public final Object extra;

    public DualModeContent(EditCustomerUiState state, Function1 onAction, Function1 style, Function1 extra, ActionCallback onCancel, ActionCallback onConfirm, ActionCallback onDismiss, int actionLabel) {
        this.mode = 1;
        this.first = state;
        this.onAction = onAction;
        this.style = style;
        this.extra = extra;
        this.onCancel = onCancel;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
    }

    public DualModeContent(AddVehicleUiState state, Function1 onAction, ActionCallback onCancel, ActionCallback onConfirm, ActionCallback onDismiss, ComposableContent style, Modifier extra, int actionLabel) {
        this.mode = 0;
        this.first = state;
        this.onAction = onAction;
        this.onCancel = onCancel;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.style = style;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        // Case 0 casts first to AddVehicleUiState and calls VinEntry. Every other mode casts first
        // to EditCustomerUiState and calls customerForm, with style and extra used as the two
        // Function1 arguments.
        switch (this.mode) {
            case 0:
                ((Integer) changed).getClass();
                int mask = ComposeEffects.changedFlags(9);
                VehicleScreens.VinEntry((AddVehicleUiState) this.first, this.onAction, this.onCancel, this.onConfirm, this.onDismiss, (ComposableContent) this.style, (Modifier) this.extra, composer2, mask);
                break;
            default:
                ((Integer) changed).getClass();
                int mask2 = ComposeEffects.changedFlags(9);
                FormComponents.customerForm((EditCustomerUiState) this.first, this.onAction, (Function1) this.style, (Function1) this.extra, this.onCancel, this.onConfirm, this.onDismiss, composer2, mask2);
                break;
        }
        return Unit.INSTANCE;
    }
}
