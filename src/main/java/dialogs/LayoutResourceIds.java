/*
 * Exposes one fixed integer resource identifier as a public constant.
 */
package dialogs;

public abstract class LayoutResourceIds {
    public static final int layoutId = 2131755087;
}
