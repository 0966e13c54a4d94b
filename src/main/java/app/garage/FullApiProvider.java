package app.garage;

/**
 * Single-method interface that supplies the SearchApi; ApiFactory implements it.
 */
public interface FullApiProvider {
    SearchApi getSearchApi();
}
