/*
 * Builds and shows the app's plain alert dialogs on a given Activity. showMessage and showAlert
 * fall through to showMessageDialog with no title, and showErrorDialog passes straight to
 * showServiceDialog. Each call builds and shows a new dialog, so it must run on the Activity's UI
 * thread while the Activity is still alive.
 */
package lib.ads.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's message, update and service dialogs.
 */
public class AdSettings {

    public void showMessageDialog(Activity activity, String title, String message) {
        // A null listener on OK means the button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(Activity activity, String message) {
        showMessageDialog(activity, null, message);
    }

    public void showAlert(Activity activity, String message) {
        showMessage(activity, message);
    }

    /** "Update" opens url, "Later" closes the dialog. What isUpdate 1 and 2 tell apart is not known. */
    public void showUpdateDialog(final Activity activity, int isUpdate, final String url) {
        // The url is parsed only when Update is tapped, inside the listener, and an ACTION_VIEW
        // intent is started with it.
        new AlertDialog.Builder(activity)
                .setMessage("A new version of this app is available.")
                .setPositiveButton("Update", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton("Later", null)
                .show();
    }

    /** OK closes the dialog, and also the screen when finishOnOk is set. */
    public void showServiceDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With cancelable false, back and outside taps do not close the dialog, so OK
                    // is the only way out, and it then finishes the screen behind it.
                    if (finishOnOk) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void showErrorDialog(Activity activity, String message, boolean cancelable, boolean finishOnOk) {
        showServiceDialog(activity, message, cancelable, finishOnOk);
    }
}
