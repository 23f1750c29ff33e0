/*
 * Concrete IntentException that also stores an integer code with the message and Intent.
 */
package dialogs;

import android.content.Intent;

public class ResolutionException extends IntentException {
    private final int code;
    public ResolutionException(int code, String message, Intent intent) {
        super(message, intent);
        this.code = code;
    }
}
