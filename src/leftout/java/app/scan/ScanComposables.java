/*
 * Five shared b2.c_2 instances created once at class load. The wifi address one wraps a
 * ScanLabelLambda and the others wrap ScanButtonContent constants; names such as mileageContent do
 * not match the PAIRING content they hold.
 */
package app.scan;

public abstract class ScanComposables {
    public static final b2.c_2 wifiAddressContent = new b2.c_2(-235344084, ScanLabelLambda.WIFI_ADDRESS_LABEL, false);
    public static final b2.c_2 scanActionContent = new b2.c_2(1224230415, ScanButtonContent.FIND, false);
    public static final b2.c_2 mileageContent = new b2.c_2(-1363368762, ScanButtonContent.PAIRING, false);
    public static final b2.c_2 clearResultContent = new b2.c_2(-1249444478, ScanButtonContent.CONNECT, false);
    public static final b2.c_2 searchContent = new b2.c_2(-846169411, ScanButtonContent.OPEN_BLUETOOTH, false);
}
