/*
 * Ten shared b2.c_2 instances built once at class load, each with its own integer key and false.
 * Three wrap ScanLabelLambda constants and seven wrap ScanButtonContent constants.
 */
package app.scan;

public abstract class ToolbarComposables {
    /**
     * toolbarTitleContent and toolbarBackContent hold BACK_ICON and BACK_ICON_ALT, which draw the
     * same back icon, and toolbarActionContent holds the search label, so field names do not
     * follow the content.
     */
    public static final b2.c_2 toolbarTitleContent = new b2.c_2(-1442181611, ScanLabelLambda.BACK_ICON, false);
    public static final b2.c_2 toolbarBackContent = new b2.c_2(213141644, ScanLabelLambda.BACK_ICON_ALT, false);
    public static final b2.c_2 toolbarActionContent = new b2.c_2(-1634703682, ScanLabelLambda.SEARCH_LABEL, false);
    public static final b2.c_2 toolbarIconContent = new b2.c_2(763750247, ScanButtonContent.RETRY, false);
    public static final b2.c_2 toolbarMenuContent = new b2.c_2(399272460, ScanButtonContent.BAY_ERROR, false);
    public static final b2.c_2 toolbarSearchContent = new b2.c_2(1464806936, ScanButtonContent.PROG_STOP, false);
    public static final b2.c_2 toolbarCloseContent = new b2.c_2(-1269384701, ScanButtonContent.BT_OFF_ACTION, false);
    public static final b2.c_2 toolbarSubtitleContent = new b2.c_2(97280182, ScanButtonContent.RETRY_FALLBACK, false);
    public static final b2.c_2 toolbarFooterContent = new b2.c_2(1807592799, ScanButtonContent.CHOOSE_ANOTHER, false);
    public static final b2.c_2 toolbarHelpContent = new b2.c_2(-1185768044, ScanButtonContent.PROG_TECH, false);
}
