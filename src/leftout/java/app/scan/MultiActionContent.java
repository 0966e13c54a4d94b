/*
 * Composable lambda that dispatches on kind to one of four screens, passing its three stored
 * objects as that screen's first three arguments. Kind 0 calls ScanControls with a ScanState and
 * two actions. Kind 1 calls LabeledValue with three strings, and kind 2 calls CustomersScreen with
 * a state and two callbacks. Any other kind calls VehicleHistoryScreen with a state, a callback
 * and a modifier. Every branch returns the unit value.
 */
package app.scan;

import app.auth.screens.CustomersScreenKt;
import app.auth.screens.VehicleScreens2;
import app.customers.CustomersUiState;
import app.ui.LabeledValueKt;
import app.scan2.ScanScreenKt;

import app.vehicle.VehicleHistoryUiState;

public final class MultiActionContent implements x8.e_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * first, second and third must hold the types the chosen kind casts them to, or invoke throws
     * ClassCastException.
     */
    public MultiActionContent(Object first, Object second, Object third, int i, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (this.kind) {
            case 0:
                {
                    ScanState state = (ScanState) this.first;
                    x8.a_2 firstAction = (x8.a_2) this.second;
                    x8.a_2 secondAction = (x8.a_2) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    // The incoming mask o1 is never read; each branch passes a fixed value through
                    // t1.d_2.U instead, 9 here and in kinds 2 and 3, and 385 in kind 1.
                    ScanScreenKt.ScanControls(state, firstAction, secondAction, composer, t1.d_2.U(9));
                    break;
                }
            case 1:
                {
                    String label = (String) this.first;
                    String value = (String) this.second;
                    String detail = (String) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    LabeledValueKt.LabeledValue(label, value, detail, composer, t1.d_2.U(385));
                    break;
                }
            case 2:
                {
                    CustomersUiState uiState = (CustomersUiState) this.first;
                    x8.c_2 firstCallback = (x8.c_2) this.second;
                    x8.c_2 secondCallback = (x8.c_2) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    CustomersScreenKt.CustomersScreen(uiState, firstCallback, secondCallback, composer, t1.d_2.U(9));
                    break;
                }
            default:
                {
                    VehicleHistoryUiState uiState = (VehicleHistoryUiState) this.first;
                    x8.c_2 callback = (x8.c_2) this.second;
                    f2.q_2 modifier = (f2.q_2) this.third;
                    t1.o_2 composer = (t1.o_2) o;
                    VehicleScreens2.VehicleHistoryScreen(uiState, callback, modifier, composer, t1.d_2.U(9));
                    break;
                }
        }
        return j8.p_2.a;
    }
}
