/*
 * Opens the system Bluetooth settings screen when invoked and returns j8.p_2.a. The kind given at
 * construction decides which context starts the activity.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import app.scan2.ReaderScreenKt;

public final class BluetoothSettingsAction implements x8.a_2 {
    public final int kind;
    public final Context context;

    public BluetoothSettingsAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Kind 0 asks ReaderScreenKt.findActivity for an activity and uses the stored context if
        // that returns null. Any other kind, for example 1, starts the intent straight from the
        // stored context.
        switch (kind) {
            case 0:
                {
                    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    Context context = this.context;
                    // Prefer the hosting activity when one can be found
                    Context activity = ReaderScreenKt.findActivity(context);
                    (activity != null ? activity : context).startActivity(intent);
                    break;
                }
            default:
                {
                    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    this.context.startActivity(intent);
                    break;
                }
        }
        return j8.p_2.a;
    }
}
