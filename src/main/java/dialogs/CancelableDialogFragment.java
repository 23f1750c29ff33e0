/*
 * Wraps an already built platform Dialog in a framework DialogFragment so the fragment manager
 * controls its showing. newInstance stores the dialog and an optional cancel listener;
 * onCreateDialog returns that dialog, and onCancel passes cancellation on to the listener.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class CancelableDialogFragment extends DialogFragment {

    private Dialog dialog = null;

    private Dialog fallbackDialog = null;

    private DialogInterface.OnCancelListener cancelListener = null;

    public static CancelableDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        CancelableDialogFragment dlgFrag = new CancelableDialogFragment();
        Dialog tmpDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing the dialog's own listeners means cancellation reaches the caller only through
        // onCancel below.
        tmpDialog.setOnCancelListener(null);
        tmpDialog.setOnDismissListener(null);
        dlgFrag.dialog = tmpDialog;
        if (listener != null) {
            dlgFrag.cancelListener = listener;
        }
        return dlgFrag;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog tDialog;
        // Null when the instance was not built by newInstance, as after the framework recreates
        // it, since the dialog is never saved; display is then turned off and one cached empty
        // AlertDialog is returned.
        if (dialog == null) {
            setShowsDialog(false);
            if (fallbackDialog == null) {
                Context context = Preconditions.checkNotNull(getActivity());
                fallbackDialog = new AlertDialog.Builder(context).create();
            }
            tDialog = fallbackDialog;
        } else {
            tDialog = dialog;
        }
        return tDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
