/*
 * Stores four untyped values and, when invoked, casts them to the parameter types of one of nine
 * UI functions chosen by kind. It passes the composer and a fixed constant through t1.d_2.U, then
 * returns unit. Kinds 0 to 6 pass first to fourth in order, while kinds 7 and 8 reorder them, and
 * their dedicated constructors fill the fields to match that reordering. Any kind above 7, or a
 * negative kind, goes to VehicleHistoryContent. A value of the wrong type for its kind throws
 * ClassCastException when invoke runs, not at construction.
 */
package app.scan;

import java.util.ArrayList;
import java.util.List;

import app.advanced.AdvancedScreens;
import app.advanced.HubScreen;
import app.auth.screens.AuthScreens;
import app.auth.screens.CustomerScreenKt;
import app.auth.screens.CustomersScreenKt;
import app.auth.screens.VehicleScreens2;
import app.garage.CustomerVehicle;
import app.garage.SearchApi;
import app.scan2.ReaderScreenKt;
import app.scan2.ReaderSettingsUi;
import app.scan2.ScanScreenKt;
import app.session2.ScanSession;
import app.vehicle.CustomerDetailViewModel;
import app.vehicle.VehicleHistoryUiState;

public final class MultiCaseAction implements x8.e_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The int i is not stored, and kind is not checked, so the four values must already be in the
     * chosen function's parameter order.
     */
    public MultiCaseAction(Object obj, Object obj2, Object obj3, Object obj4, int i, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int i = this.kind;
        Object obj = this.first;
        Object obj2 = this.second;
        Object obj3 = this.third;
        Object obj4 = this.fourth;
        switch (i) {
            case 0:
                ((Integer) changedObj).getClass();
                // Each case uses its own fixed constant for U; the incoming Integer is only cast,
                // and its value is ignored.
                ReaderScreenKt.ReaderSection((ScanState) obj, (x8.c_2) obj2, (x8.c_2) obj3, (ScanPrefs) obj4, (t1.o_2) composerObj, t1.d_2.U(9));
                break;
            case 1:
                ((Integer) changedObj).getClass();
                ScanScreenKt.ScanControls((ScanState) obj, (x8.c_2) obj2, (x8.c_2) obj3, (x8.a_2) obj4, (t1.o_2) composerObj, t1.d_2.U(9));
                break;
            case 2:
                ((Integer) changedObj).getClass();
                ReaderSettingsUi.ReaderPickerDialog((ArrayList) obj, (x8.c_2) obj2, (x8.a_2) obj3, (x8.a_2) obj4, (t1.o_2) composerObj, t1.d_2.U(3073));
                break;
            case 3:
                ((Integer) changedObj).getClass();
                AdvancedScreens.ValueDetailCard((String) obj, (Double) obj2, (List) obj3, (String) obj4, (t1.o_2) composerObj, t1.d_2.U(3073));
                break;
            case 4:
                ((Integer) changedObj).getClass();
                HubScreen.HubContent((ScanSession) obj, (Long) obj2, (SearchApi) obj3, (x8.a_2) obj4, (t1.o_2) composerObj, t1.d_2.U(1));
                break;
            case 5:
                ((Integer) changedObj).getClass();
                AuthScreens.AuthScaffold((String) obj, (String) obj2, (x8.a_2) obj3, (b2.c_2) obj4, (t1.o_2) composerObj, t1.d_2.U(3121));
                break;
            case 6:
                ((Integer) changedObj).getClass();
                CustomerScreenKt.CustomerVehicleCard((CustomerVehicle) obj, (x8.c_2) obj2, (x8.c_2) obj3, (x8.c_2) obj4, (t1.o_2) composerObj, t1.d_2.U(1));
                break;
            case 7:
                ((Integer) changedObj).getClass();
                // CustomerDetailContent receives fourth before second and third, so the kind-7
                // constructor keeps its callback in fourth.
                CustomersScreenKt.CustomerDetailContent((CustomerDetailViewModel) obj, (x8.a_2) obj4, (x8.c_2) obj2, (x8.c_2) obj3, (t1.o_2) composerObj, t1.d_2.U(9));
                break;
            default:
                ((Integer) changedObj).getClass();
                // VehicleHistoryContent receives third, then second, then fourth, which is why the
                // kind-8 constructor stores its first callback in third.
                VehicleScreens2.VehicleHistoryContent((VehicleHistoryUiState) obj, (x8.a_2) obj3, (x8.c_2) obj2, (x8.a_2) obj4, (t1.o_2) composerObj, t1.d_2.U(71));
                break;
        }
        return j8.p_2.a;
    }

    /**
     * Example: arguments (vm, a, f, g) become first=vm, second=f, third=g, fourth=a, so invoke
     * passes vm, a, f, g, the same order as this constructor. The int is not stored.
     */
    public MultiCaseAction(CustomerDetailViewModel customerDetailViewModel, x8.a_2 actionCallback, x8.c_2 function1, x8.c_2 function12, int i) {
        this.kind = 7;
        this.first = customerDetailViewModel;
        this.fourth = actionCallback;
        this.second = function1;
        this.third = function12;
    }

    /**
     * Example: arguments (state, a, f, b) become first=state, second=f, third=a, fourth=b, and
     * invoke passes state, a, f, b, again in constructor order.
     */
    public MultiCaseAction(VehicleHistoryUiState vehicleHistoryUiState, x8.a_2 actionCallback, x8.c_2 function1, x8.a_2 actionCallback2, int i) {
        this.kind = 8;
        this.first = vehicleHistoryUiState;
        this.third = actionCallback;
        this.second = function1;
        this.fourth = actionCallback2;
    }
}
