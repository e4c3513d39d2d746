package app.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A fragment that displays a given dialog.
 */
public class ErrorDialogFragment extends DialogFragment {
    // The dialog to display
    private Dialog dialog = null;

    private DialogInterface.OnCancelListener cancelListener = null;

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        // Create a new DialogFragment
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        // Assign the Dialog to the class field for the dialog
        dialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        dialogFragment.dialog = dialog;

        // assign listener if set
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }

        // Return a fragment configured to display the dialog
        return dialogFragment;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If a dialog hasn't been set
        if (dialog == null) {
            setShowsDialog(false);
        }
        // Return the dialog to the DialogFragment
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
