/*
 * Builds a new HTTP-backed API object from the shared AppHttp config on every call, covering auth,
 * search and photo. The auth API is wrapped in DelegatingPinApi only when the holder read from
 * AuthScreenNamesKt currently is a DisposableEffectDispatcher. Otherwise the plain HttpAuthApi is
 * returned.
 */
package app.garage;

import app.auth.DelegatingPinApi;
import app.auth.screens.AuthScreenNamesKt;
import app.ui.DisposableEffectDispatcher;

public final class ApiFactory implements ApiProvider, FullApiProvider, PhotoProvider {
    public final AppHttp config;

    public ApiFactory(AppHttp appHttp) {
        this.config = appHttp;
    }

    @Override
    public AuthApi getAuthApi() {
        // Through DelegatingPinApi once AppScreens has installed its sign-out handler.
        Object handler = AuthScreenNamesKt.getDisposableEffectHolder();
        AuthApi api = new HttpAuthApi(this.config);
        return handler instanceof DisposableEffectDispatcher signOut ? new DelegatingPinApi(api, signOut) : api;
    }

    @Override
    public SearchApi getSearchApi() {
        return new HttpGarageApi(this.config);
    }

    @Override
    public PhotoApi getPhotoApi() {
        return new HttpScanApi(this.config);
    }
}
