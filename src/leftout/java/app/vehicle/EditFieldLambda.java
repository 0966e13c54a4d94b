/*
 * Holds the text, change callback, label, hint and int type of an input field. When it is invoked
 * with a Composer, it renders FormComponents.inputField with them and a fixed flag value, then
 * returns Unit.
 */
package app.vehicle;

import app.auth.screens.FormComponents;
import j8.Unit;
import t1.Composer;
import x8.Function1;
import x8.Function2;

public final class EditFieldLambda implements Function2 {
    public final String text;
    public final Function1 onTextChange;
    public final String label;
    public final String hint;
    public final int type;

    public EditFieldLambda(String str, Function1 function1, String str2, String str3, int i, int i2) {
        this.text = str;
        this.onTextChange = function1;
        this.label = str2;
        this.hint = str3;
        this.type = i;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Arguments go out in constructor order: text and onTextChange come first, and the int
        // type comes just before the Composer.
        FormComponents.inputField(this.text, this.onTextChange, this.label, this.hint, this.type, composer, t1.d_2.updateChangedFlags(3073));
        return Unit.INSTANCE;
    }
}
