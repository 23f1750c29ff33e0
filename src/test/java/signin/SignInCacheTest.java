/*
 * Checks that SignInCache finds no account in empty preferences and then reads back the email of
 * an account written to them, and that the app running the test is not taken for an instant app.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.instant.InstantAppDetector;

@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {

    @Test
    public void theStoredAccountIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SignInCache cache = SignInCache.getInstance(context);
        // No preferences written yet, so no account.
        assertNull(cache.getSignedInAccount());

        // Writes the default account id, then that account's JSON under a key made from the id.
        // The test expects the same cache object to see it, so the lookup must read preferences
        // when called, not at creation.
        context.getSharedPreferences("com.google.android.gms.signin", 0).edit()
                .putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"player@example.com\","
                        + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"p42\",\"grantedScopes\":[\"email\"]}")
                .commit();
        assertEquals("player@example.com", cache.getSignedInAccount().getEmail());
    }

    @Test
    public void anInstalledAppIsNotAnInstantApp() {
        assertEquals(false, InstantAppDetector.isInstantApp(RuntimeEnvironment.getApplication()));
    }
}
