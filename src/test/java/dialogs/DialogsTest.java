/*
 * Checks the two dialog fragments, one on the AndroidX fragment manager and one on the platform
 * manager, and FeatureCreator's reading from a parcel. A shown dialog's cancel must reach the
 * listener given to newInstance, and a null dialog must be refused at once with a
 * NullPointerException.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void bothFragmentsShowTheDialogAndHandOnItsCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<DialogInterface> cancelled = new ArrayList<>();

        Dialog support = new AlertDialog.Builder(activity).setMessage("support").create();
        // cancelled::add is the cancel listener for both fragments, so a count of two shows that
        // each passed its cancel on.
        SupportDialogFragment.newInstance(support, cancelled::add).show(activity.getSupportFragmentManager(), "s");
        Dialog platform = new AlertDialog.Builder(activity).setMessage("platform").create();
        CancelableDialogFragment.newInstance(platform, cancelled::add).show(activity.getFragmentManager(), "p");
        // show only commits a transaction, so the main looper is idled to run it before the
        // dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(support.isShowing());
        assertTrue(platform.isShowing());

        support.cancel();
        platform.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cancelled.size());
    }

    @Test
    public void aNullDialogIsRefused() {
        try {
            SupportDialogFragment.newInstance(null, null);
            // Reached only if newInstance takes a null dialog.
            throw new AssertionError("a null dialog was taken");
        } catch (NullPointerException e) {
            assertEquals("Cannot display null dialog", e.getMessage());
        }
    }

    @Test
    public void aFeatureIsReadBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new Feature("maps", 2, 7L).writeToParcel(parcel, 0);
        // Rewinds so the creator reads from the start of what was just written.
        parcel.setDataPosition(0);
        // Only name and version are compared; the middle constructor argument, 2, is not checked.
        Feature feature = (Feature) new FeatureCreator().createFromParcel(parcel);
        assertEquals("maps", feature.getName());
        assertEquals(7L, feature.getVersion());
    }
}
