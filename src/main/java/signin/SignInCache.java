/*
 * Reads a stored Google sign-in account from a private SharedPreferences file through one shared
 * instance. getInstance creates that instance lazily under a static lock. getSignedInAccount first
 * reads the default account id and then the JSON stored under "googleSignInAccount:<id>". It
 * parses that JSON and returns null when either key is absent or parsing fails.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;

public class SignInCache {
  private static final Lock lock;
  private static SignInCache instance;
  private final Lock prefsLock = new ReentrantLock();
  private final SharedPreferences prefs;

  static {
    lock = new ReentrantLock();
  }

  SignInCache(Context context) {
    prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }

  public static SignInCache getInstance(Context application) {
    Preconditions.checkNotNull(application);
    lock.lock();
    try {
      if (instance == null) {
        // The application context is kept so the singleton does not hold on to the caller's
        // activity or service.
        instance = new SignInCache(application.getApplicationContext());
      }
      return instance;
    } finally {
      lock.unlock();
    }
  }

  // Builds a preference key of the form "prefix:userId".
  private static final String makeKey(String prefix, String userId) {
    // String.valueOf turns a null id into "null"; for example, ("googleSignInAccount", "42")
    // yields "googleSignInAccount:42".
    int length = String.valueOf(userId).length();
    return new StringBuilder(prefix.length() + 1 + length).append(prefix).append(":").append(userId).toString();
  }

  public GoogleSignInAccount getSignedInAccount() {
    String s = readString("defaultGoogleSignInAccount");
    // A missing or empty default id means no account is signed in, and both null and "" skip the
    // second lookup.
    if (!TextUtils.isEmpty(s)) {
      s = readString(makeKey("googleSignInAccount", s));
      if (s != null) {
        try {
          return GoogleSignInAccount.zab(s);
        } catch (JSONException jsonexception) {
          return null;
        }
      }
    }
    return null;
  }

  protected final String readString(String s) {
    prefsLock.lock();
    try {
      return prefs.getString(s, null);
    } finally {
      prefsLock.unlock();
    }
  }
}
