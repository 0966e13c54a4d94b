/*
 * Holds the text, change callback, label, hint, int type, a boolean flag and two flag words of a
 * form field. When it is invoked with a Composer, it renders FormComponents.sectionCard with them
 * and returns Unit.
 */
package app.vehicle;

import app.auth.screens.FormComponents;
import j8.Unit;
import t1.Composer;
import x8.Function1;
import x8.Function2;

public final class TextFieldLambda implements Function2 {
    public final String text;
    public final Function1 onTextChange;
    public final String label;
    public final String hint;
    public final int type;
    public final boolean flag;
    public final int changedFlags;
    public final int defaultFlags;

    public TextFieldLambda(String str, Function1 function1, String str2, String str3, int i, boolean z, int i2, int i3) {
        this.text = str;
        this.onTextChange = function1;
        this.label = str2;
        this.hint = str3;
        this.type = i;
        this.flag = z;
        this.changedFlags = i2;
        this.defaultFlags = i3;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // changedFlags gains its lowest bit before updateChangedFlags, so 2 becomes 3.
        // defaultFlags reaches sectionCard exactly as stored, without going through
        // updateChangedFlags.
        FormComponents.sectionCard(this.text, this.onTextChange, this.label, this.hint, this.type, this.flag, composer, t1.d_2.updateChangedFlags(this.changedFlags | 1), this.defaultFlags);
        return Unit.INSTANCE;
    }
}
