/*
 * Captures the twenty inputs of VehicleScreens.VehicleForm and replays them, in the same order,
 * each time it is invoked with a Composer, returning Unit. There is no branching or other logic,
 * so changing VehicleForm's parameter list means changing the fields, the constructor and the call
 * here together.
 */
package app.vehicle;

import app.auth.screens.VehicleScreens;
import runtime.Composer;
import runtime.ComposeEffects;
import functions.ActionCallback;
import functions.Function1;
import functions.Function2;
import composable.ComposableContent;
import base.Unit;

public final class ScreenContent2 implements Function2 {
    public final AddVehicleUiState state;
    public final Function1 onBack;
    public final Function1 onSave;
    public final Function1 onDelete;
    public final Function1 onEdit;
    public final Function1 onRefresh;
    public final Function1 onSelect;
    public final ActionCallback titleBar;
    public final ActionCallback headerRow;
    public final ActionCallback footerRow;
    public final ActionCallback actionRow;
    public final ActionCallback detailRow;
    public final ActionCallback summaryRow;
    public final ActionCallback historyRow;
    public final ActionCallback notesRow;
    /**
     * Among the callbacks, listContent is the only Function1 placed after the ActionCallback rows.
     * Its position in the call must match VehicleForm's parameter order.
     */
    public final Function1 listContent;
    public final ActionCallback plateRow;
    public final ActionCallback extraRow;
    public final ActionCallback bottomBar;
    /**
     * The one ComposableContent input, passed as the last value before the composer.
     */
    public final ComposableContent contentStyle;

    public ScreenContent2(AddVehicleUiState state, Function1 onBack, Function1 onSave, Function1 onDelete, Function1 onEdit, Function1 onRefresh, Function1 onSelect, ActionCallback titleBar, ActionCallback headerRow, ActionCallback footerRow, ActionCallback actionRow, ActionCallback detailRow, ActionCallback summaryRow, ActionCallback historyRow, ActionCallback notesRow, Function1 listContent, ActionCallback plateRow, ActionCallback extraRow, ActionCallback bottomBar, ComposableContent contentStyle, int changed) {
        this.state = state;
        this.onBack = onBack;
        this.onSave = onSave;
        this.onDelete = onDelete;
        this.onEdit = onEdit;
        this.onRefresh = onRefresh;
        this.onSelect = onSelect;
        this.titleBar = titleBar;
        this.headerRow = headerRow;
        this.footerRow = footerRow;
        this.actionRow = actionRow;
        this.detailRow = detailRow;
        this.summaryRow = summaryRow;
        this.historyRow = historyRow;
        this.notesRow = notesRow;
        this.listContent = listContent;
        this.plateRow = plateRow;
        this.extraRow = extraRow;
        this.bottomBar = bottomBar;
        this.contentStyle = contentStyle;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // The caller's changed value is only cast, which throws for null or a non-Integer, and is
        // then ignored. The flags always derive from this constant.
        int flags = ComposeEffects.changedFlags(9);
        VehicleScreens.VehicleForm(this.state, this.onBack, this.onSave, this.onDelete, this.onEdit, this.onRefresh, this.onSelect, this.titleBar, this.headerRow, this.footerRow, this.actionRow, this.detailRow, this.summaryRow, this.historyRow, this.notesRow, this.listContent, this.plateRow, this.extraRow, this.bottomBar, this.contentStyle, composer2, flags);
        return Unit.INSTANCE;
    }
}
