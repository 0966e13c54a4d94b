/*
 * Holds twelve shared b2.c_2 instances, each built once at class load from an integer key, a
 * ScanLabelLambda or ScanButtonContent constant, and false. Code can reference these instances
 * instead of recreating them.
 */
package app.scan;

/**
 * Abstract with only static fields, so it serves as a holder and cannot be instantiated directly.
 */
public abstract class DialogComposables {
    /**
     * Field names do not describe the content. dialogTitleContent wraps the manual mileage label
     * and dialogConfirmContent the SHARE button content, so check the wrapped constant before
     * reusing a field.
     */
    public static final b2.c_2 dialogTitleContent = new b2.c_2(-1059534262, ScanLabelLambda.MILEAGE_MANUAL_LABEL, false);
    public static final b2.c_2 dialogBodyContent = new b2.c_2(-882642756, ScanLabelLambda.MILEAGE_LABEL, false);
    public static final b2.c_2 dialogConfirmContent = new b2.c_2(1473464932, ScanButtonContent.SHARE, false);
    public static final b2.c_2 dialogCancelContent = new b2.c_2(975116288, ScanButtonContent.CLEAR, false);
    public static final b2.c_2 dialogIconContent = new b2.c_2(1647151810, ScanButtonContent.DONE, false);
    public static final b2.c_2 dialogMessageContent = new b2.c_2(-1743335415, ScanButtonContent.CLEAR_CONFIRM, false);
    public static final b2.c_2 dialogActionContent = new b2.c_2(787969037, ScanButtonContent.CLEAR_CANCEL, false);
    public static final b2.c_2 dialogBackContent = new b2.c_2(-1529080547, ScanLabelLambda.CLEAR_TITLE_LABEL, false);
    public static final b2.c_2 dialogCloseContent = new b2.c_2(2062023774, ScanLabelLambda.CLEAR_BODY_LABEL, false);
    public static final b2.c_2 dialogHelpContent = new b2.c_2(1494948247, ScanButtonContent.HELP, false);
    public static final b2.c_2 dialogErrorContent = new b2.c_2(-1854984946, ScanButtonContent.PICK_OTHER, false);
    public static final b2.c_2 dialogFooterContent = new b2.c_2(1689636664, ScanButtonContent.ATTACH_PHOTO, false);
}
