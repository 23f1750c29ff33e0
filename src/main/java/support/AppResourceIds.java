/*
 * Groups three fixed integer resource identifiers as public constants for shared use.
 */
package support;

public abstract class AppResourceIds {
    public static final int firstId = 2131755066;
    public static final int secondId = 2131755250;
    public static final int thirdId = 2131755271;
}
