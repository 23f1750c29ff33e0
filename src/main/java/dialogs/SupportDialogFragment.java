/*
 * Does the same wrapping as the platform variant but for the androidx fragment library: a prebuilt
 * Dialog reaches the fragment manager through onCreateDialog, and cancellation is forwarded to an
 * optional listener. newInstance must be used to supply the dialog; without it the fragment shows
 * nothing.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class SupportDialogFragment extends DialogFragment {

    private Dialog dialog = null;

    private Dialog fallbackDialog = null;

    private DialogInterface.OnCancelListener cancelListener = null;

    public static SupportDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        SupportDialogFragment sdf = new SupportDialogFragment();
        // A null dialog fails here; the dialog's earlier cancel and dismiss listeners are then
        // cleared so onCancel is the only cancel path.
        Dialog tdialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        tdialog.setOnCancelListener(null);
        tdialog.setOnDismissListener(null);
        sdf.dialog = tdialog;
        if (listener != null) {
            sdf.cancelListener = listener;
        }
        return sdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog tDialog;
        // The dialog field does not survive recreation by the framework, so this branch disables
        // dialog display and reuses one empty AlertDialog, which needs a non-null activity.
        if (dialog == null) {
            setShowsDialog(false);
            if (fallbackDialog == null) {
                Context context = Preconditions.checkNotNull(this.getActivity());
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

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }
}
