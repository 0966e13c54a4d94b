/*
 * Composable content that lays out a history screen from a VehicleHistoryUiState and three
 * actions. It builds two content blocks: one wraps ScreenContent with the state and the first two
 * actions, and the other wraps ActionLambda with the third action. It passes both, together with
 * ComposableHolder.Lambda1, to p1.w_2.b.
 */
package app.vehicle;

import app.ui2.ScreenContent;
import j8.Unit;
import t1.Composer;
import x8.Function0;
import x8.Function2;

public final class ScaffoldContent implements Function2 {
    public final Function0 onFirstAction;
    public final Function0 onSecondAction;
    public final Function0 onThirdAction;
    public final VehicleHistoryUiState state;

    public ScaffoldContent(VehicleHistoryUiState vehicleHistoryUiState, Function0 function0, Function0 function02, Function0 function03) {
        this.state = vehicleHistoryUiState;
        this.onFirstAction = function0;
        this.onSecondAction = function02;
        this.onThirdAction = function03;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The body is skipped only when the low two bits of the second argument equal 2 and the
        // Composer reports it may skip. For example, 6 (binary 110) masks to 2 and may skip, while
        // 7 masks to 3 and always builds the content.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            b2.c_2 composableContent = ComposableHolder.Lambda1;
            b2.c_2 composableContent2 = b2.h_2.b(1126938898, new ScreenContent(this.state, this.onFirstAction, this.onSecondAction, 7), composer);
            b2.c_2 composableContent3 = b2.h_2.b(-1737889335, new ActionLambda(1, this.onThirdAction), composer);
            p1.w_2.b(composableContent, null, composableContent2, composableContent3, 0.0f, null, null, composer, 3462, 242);
        }
        return Unit.INSTANCE;
    }
}
