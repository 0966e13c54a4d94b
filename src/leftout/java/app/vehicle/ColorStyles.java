/*
 * Builds eight shared ComposableContent constants once, during class initialization, and callers
 * read the fields directly. Each constant wraps a singleton from ScreenContent or
 * ButtonLabelLambda, together with a fixed integer key and a false flag. To learn what a field
 * holds, read its assignment: surfaceStyle, for example, wraps ScreenContent.addCustomer.
 */
package app.vehicle;

import composable.ComposableContent;

/**
 * The class is abstract and has only static members, so it only holds constants; nothing here
 * creates an instance.
 */
public abstract class ColorStyles {
    public static final ComposableContent surfaceStyle;
    public static final ComposableContent onSurfaceStyle;
    public static final ComposableContent errorStyle;
    public static final ComposableContent onErrorStyle;
    public static final ComposableContent outlineStyle;
    public static final ComposableContent primaryColorStyle;
    public static final ComposableContent secondaryColorStyle;
    public static final ComposableContent backgroundStyle;

    static {
        // The first five constants wrap ScreenContent singletons and the last three wrap
        // ButtonLabelLambda singletons. Each key literal in this block differs from the others.
        ScreenContent addCustomer = ScreenContent.addCustomer;
        surfaceStyle = new ComposableContent(-787684228, addCustomer, false);
        ScreenContent emptyIconContent = ScreenContent.emptyIconContent;
        onSurfaceStyle = new ComposableContent(1009766235, emptyIconContent, false);
        ScreenContent searchHint = ScreenContent.searchHint;
        errorStyle = new ComposableContent(-147584777, searchHint, false);
        ScreenContent searchIcon = ScreenContent.searchIcon;
        onErrorStyle = new ComposableContent(-1959151978, searchIcon, false);
        ScreenContent clearSearch = ScreenContent.clearSearch;
        outlineStyle = new ComposableContent(1626666301, clearSearch, false);
        ButtonLabelLambda retryPlate = ButtonLabelLambda.RetryPlate;
        primaryColorStyle = new ComposableContent(-1040016905, retryPlate, false);
        ButtonLabelLambda offline = ButtonLabelLambda.Offline;
        secondaryColorStyle = new ComposableContent(-1569218594, offline, false);
        ButtonLabelLambda loadMore = ButtonLabelLambda.LoadMore;
        backgroundStyle = new ComposableContent(480924156, loadMore, false);
    }
}
