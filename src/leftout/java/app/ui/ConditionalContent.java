/*
 * Composable lambda that shows a Surface holding a ComposeContent2 built from the title,
 * typography and navigation controller, but only while visible is true.
 */
package app.ui;

import app.compose.Composer;
import app.functions.Function2;
import app.nav.NavController;
import app.ui.factory.ComposableLambdaHolder;
import app.ui.theme.AppTypography;
import app.ui3.Surfaces;
import kotlin.Unit;

public final class ConditionalContent implements Function2 {
    public final boolean visible;
    public final String title;
    public final AppTypography typography;
    public final NavController navController;

    public ConditionalContent(boolean visible, String title, AppTypography typography, NavController navController) {
        this.visible = visible;
        this.title = title;
        this.typography = typography;
        this.navController = navController;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Same skip test as the other composable lambdas: when the low two bits equal 2 and the
        // composer is skipping, it returns early.
        if ((((Number) changedArg).intValue() & 3) == 2 && composer.skipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // With visible false the call emits no content at all.
        if (this.visible) {
            Surfaces.Surface(null, 0L, 0L, 0.0f, null, ComposableLambdaHolder.create(-1383188473, new ComposeContent2(this.title, this.typography, this.navController, 0), composer), composer, 196608);
        }
        return Unit.INSTANCE;
    }
}
