package app.garage;

/**
 * Single-method interface that supplies the AuthApi; ApiFactory implements it.
 */
public interface ApiProvider {
    AuthApi getAuthApi();
}
