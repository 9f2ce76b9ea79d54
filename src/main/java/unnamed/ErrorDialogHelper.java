/*
 * Shows a non-cancelable alert with the camera error title and message, so OK is the only way out;
 * it dismisses the alert and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brinedor.tiffany.palette.R;

/** The alert shown when the camera cannot be used. */
public class ErrorDialogHelper {

    /** Shows the alert; its OK button closes the activity. */
    public static void show(final Activity activity) {
        // A missing or finishing activity gets no alert, because it has no window fit to show one
        // on.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.camera_error_title)
                .setMessage(R.string.camera_error_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
