package app.garage;

/**
 * Each getter builds a fresh client over the shared AppHttp config. Nothing is cached between
 * calls.
 */
public final class ApiFactory implements ApiProvider, FullApiProvider, PhotoProvider {
    public final AppHttp config;

    public ApiFactory(AppHttp appHttp) {
        this.config = appHttp;
    }

    @Override
    public AuthApi getAuthApi() {
        return new HttpAuthApi(this.config);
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
