/*
 * Builds two shared c_2 templates once, when the class loads, each from its own ButtonContent
 * constant, a fixed number and false.
 */
package app.lifecycle;

import b2.c_2;

public abstract class Defaults {
    public static final c_2 defaultTemplate;
    public static final c_2 alternateTemplate;

    static {
        ButtonContent allowButton = ButtonContent.allowButton;
        defaultTemplate = new c_2(1490950596, allowButton, false);

        ButtonContent torchButton = ButtonContent.torchButton;
        alternateTemplate = new c_2(628646435, torchButton, false);
    }
}
