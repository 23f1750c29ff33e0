/*
 * Abstract checked exception that pairs a message with an Intent from the thrower.
 */
package dialogs;

import android.content.Intent;

public abstract class IntentException extends Exception {
    private final Intent intent;
    public IntentException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }
}
