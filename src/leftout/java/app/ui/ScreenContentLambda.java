/*
 * Composable lambda that calls AppScreens.showNavItem again with the seven values captured at
 * construction and the composer it is called with.
 */
package app.ui;

import app.compose.Composer;
import app.compose.ComposeEffects;
import app.functions.ActionCallback;
import app.functions.Function2;
import app.graphics.Painter;
import app.ui.factory.ViewBinder;
import app.ui.main.AppScreens;
import kotlin.Unit;

public final class ScreenContentLambda implements Function2 {
    public final ViewBinder navController;
    public final String modifier;
    public final String label;
    public final Painter contentDescription;
    public final String icon;
    public final long tint;
    public final ActionCallback iconId;
    /**
     * Stored changed flags from the enclosing call; the incoming changedArg is not consulted.
     */
    public final int changed;

    public ScreenContentLambda(ViewBinder navController, String modifier, String label, Painter contentDescription, String icon, long tint, ActionCallback iconId, int i) {
        this.navController = navController;
        this.modifier = modifier;
        this.label = label;
        this.contentDescription = contentDescription;
        this.icon = icon;
        this.tint = tint;
        this.iconId = iconId;
        this.changed = i;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer startRestartGroup = (Composer) composerArg;
        // Bit 1 is ORed into the stored flags before ComposeEffects.updateChangedFlags, so for a
        // stored value of 4 that call receives 5.
        int updateChangedFlags = ComposeEffects.updateChangedFlags(this.changed | 1);
        AppScreens.showNavItem(
            this.navController,
            this.modifier,
            this.label,
            this.contentDescription,
            this.icon,
            this.tint,
            this.iconId,
            startRestartGroup,
            updateChangedFlags
        );
        return Unit.INSTANCE;
    }
}
