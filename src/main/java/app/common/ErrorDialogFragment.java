package app.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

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
        dialog = x0.s_2.j(dialog, "Cannot display null dialog");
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
            t(false);
        }
        // Return the dialog to the DialogFragment
        return dialog;
    }

    @Override
    public void v(FragmentManager manager, String tag) {
        super.v(manager, tag);
    }
}
