/*
 * Composable lambda that calls AppScreens.showAuthFlow again with thirteen captured values and the
 * composer it receives. The fields follow the call's parameter order, so adding or removing a
 * parameter means changing the fields, the constructor and the call together.
 */
package app.ui;

import app.auth.AppearancePrefs;
import app.auth.PinEffectKey;
import app.auth.SessionStateHolder;
import app.compose.Composer;
import app.compose.ComposeEffects;
import app.controllers.AuthController;
import app.functions.Function1;
import app.functions.Function2;
import app.garage.AuthApi;
import app.garage.SearchApi;
import app.scan.JobQueue;
import app.scan.ScanRepository;
import app.session2.ScanSession;
import app.ui.core.ActionSink;
import app.ui.main.AppScreens;
import kotlin.Unit;
import net.mivalin.elmbridge.data.UpdateBook;

public final class UpdateBookScreen2 implements Function2 {
    public final ScanSession viewModel;
    public final AuthApi lifecycleOwner;
    public final PinEffectKey sessionViewModel;
    public final SessionStateHolder scanViewModel;
    public final AppearancePrefs settingsViewModel;
    public final JobQueue navController;
    public final ActionSink contentResolver;
    public final AuthController prefsEventBus;
    public final Function1 sessionState;
    public final SearchApi onClear;
    public final String pinState;
    public final ScanRepository onReset;
    public final UpdateBook startKey;
    /**
     * Second group of changed flags, passed through updateChangedFlags on every invoke.
     */
    public final int changed1;

    public UpdateBookScreen2(ScanSession viewModel, AuthApi lifecycleOwner, PinEffectKey sessionViewModel, SessionStateHolder scanViewModel, AppearancePrefs settingsViewModel, JobQueue navController, ActionSink contentResolver, AuthController prefsEventBus, Function1 sessionState,
                             SearchApi onClear, String pinState, ScanRepository onReset, UpdateBook startKey, int i, int i2) {
        this.viewModel = viewModel;
        this.lifecycleOwner = lifecycleOwner;
        this.sessionViewModel = sessionViewModel;
        this.scanViewModel = scanViewModel;
        this.settingsViewModel = settingsViewModel;
        this.navController = navController;
        this.contentResolver = contentResolver;
        this.prefsEventBus = prefsEventBus;
        this.sessionState = sessionState;
        this.onClear = onClear;
        this.pinState = pinState;
        this.onReset = onReset;
        this.startKey = startKey;
        this.changed1 = i2;
    }

    /**
     * Each invocation rebuilds both flag values and forwards every field, so repeated calls on one
     * instance pass the same arguments apart from the composer.
     */
    @Override // app.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer startRestartGroup = (Composer) composerArg;
        // The first flag group comes from a fixed constant, not from a stored field, so only the
        // second group differs between instances; changedArg plays no part.
        int updateChangedFlags = ComposeEffects.updateChangedFlags(100700169);
        int secondChangedFlags = ComposeEffects.updateChangedFlags(this.changed1);
        AppScreens.showAuthFlow(
            this.viewModel,
            this.lifecycleOwner,
            this.sessionViewModel,
            this.scanViewModel,
            this.settingsViewModel,
            this.navController,
            this.contentResolver,
            this.prefsEventBus,
            this.sessionState,
            this.onClear,
            this.pinState,
            this.onReset,
            this.startKey,
            startRestartGroup,
            updateChangedFlags,
            secondChangedFlags
        );
        return Unit.INSTANCE;
    }
}
