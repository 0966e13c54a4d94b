/*
 * Composable content that draws one text input row. It reads two values from the composition,
 * builds a row style from the int type and pads a Modifier. It remembers a semantics callback
 * keyed on a looked-up kind and the boolean value, then tags the modifier. Finally it passes the
 * text, the change callback, a label block built from the title, and the styles to p1.p2_2.a.
 */
package app.vehicle;

import app.ui.NavLabelContent;
import app.ui.theme.ThemeDimens;
import f2.Modifier;
import j8.Unit;
import app.ui3.i4_2;
import t1.Composer;
import x8.Function1;
import x8.Function2;

public final class SettingsRowLambda implements Function2 {
    public final int type;
    public final boolean $value;
    public final String tag;
    public final String text;
    public final Function1 onTextChange;
    public final String $title;

    public SettingsRowLambda(int i, boolean z, String str, String str2, Function1 function1, String str3) {
        this.type = i;
        this.$value = z;
        this.tag = str;
        this.text = str2;
        this.onTextChange = function1;
        this.$title = str3;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The row is skipped only when the low two bits of the second argument are 2 and the
        // Composer allows skipping; otherwise the whole row is built again.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The consumed z3.k_2 value supplies its ordinal as one of the two remember keys
            // below.
            z3.k_2 settingsKind = (z3.k_2) composer.consume(f3.o1_2.l);
            h1.s0_2 settingsRowStyle = new h1.s0_2(this.type, 0, 123);
            n3.i0_2 textStyleHolderCopy = n3.i0_2.a((n3.i0_2) composer.consume(i4_2.a), 0L, 0L, null, null, 0L, 0L, null, 16711679);
            Modifier paddedModifier = androidx.compose.foundation.layout.c_2.e(androidx.compose.foundation.layout.c_2.a, ThemeDimens.Gap, 0.0f, 2);
            composer.Q(-1633490746);
            // Non-short-circuit | makes both changed calls run every time, so each key is recorded
            // even when the first one already differs.
            boolean changed = composer.changed(settingsKind.ordinal()) | composer.changed(this.$value);
            Object remembered = composer.rememberedValue();
            // A new SemanticsLambda is created when the kind's ordinal or the boolean changed, or
            // when the slot still holds t1.l_2.a. Otherwise the instance stored earlier is reused
            // across recompositions.
            if (changed || remembered == t1.l_2.a) {
                remembered = new SemanticsLambda(settingsKind, this.$value);
                composer.updateRememberedValue(remembered);
            }
            Function1 function1 = (Function1) remembered;
            composer.p(false);
            // The remembered semantics callback is applied to the padded modifier first, and the
            // row's tag is added on top, giving the final modifier for the field.
            Modifier taggedModifier = androidx.compose.ui.platform.a_2.a(l3.k_2.a(paddedModifier, false, function1), this.tag);
            // The title is placed in its own content block through NavLabelContent with variant 3.
            b2.c_2 composableContent = b2.h_2.b(-1954788216, new NavLabelContent(this.$title, 3), composer);
            p1.p2_2.a(this.text, this.onTextChange, taggedModifier, false, textStyleHolderCopy, composableContent, null, null, null, null, null, settingsRowStyle, null, true, 0, 0, null, null, composer, 1572864, 12582912, 8224664);
        }
        return Unit.INSTANCE;
    }
}
