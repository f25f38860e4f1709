/*
 * Static builders for three AlertDialogs: a two-button dialog with its own listeners, the exit
 * prompt with the app icon, and a rewarded-switch prompt. Each returns the dialog unshown, and
 * returns null when the activity is finishing. Callers must null-check the result and call show
 * themselves.
 */
package ralvitra.constructor;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import ralvitra.herobrineskins.R;

public class DialogFactory {
    static AlertDialog createExtwoDialog(Activity activity) {
        // A finishing activity can no longer host a dialog window, so null is returned instead of
        // building one.
        if (activity.isFinishing()) {
            return null;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.extwo_t);
            builder.setMessage(R.string.extwo_a);
            builder.setPositiveButton(R.string.extwo_y, new ExtwoPositiveDialogListener());
            builder.setNegativeButton(R.string.extwo_n, new ExtwoNegativeDialogListener());
            return builder.create();
        }
    }

    static AlertDialog createExitDialog(Activity activity) {
        if (activity.isFinishing()) {
            return null;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(R.string.ex_a);
            // On this dialog the positive slot gets the ex_n text and the negative slot the ex_y
            // text, each with the listener shown.
            builder.setPositiveButton(R.string.ex_n, new ExitNegativeDialogListener());
            builder.setNegativeButton(R.string.ex_y, new ExitPositiveDialogListener());
            return builder.create();
        }
    }

    static AlertDialog createSwitchDialog(Activity activity) {
        if (activity.isFinishing()) {
            return null;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.snackbat_switch);
            builder.setMessage(R.string.dialog_rewarded);
            // Cancel dismisses the dialog explicitly through DismissDialogListener.
            builder.setNegativeButton(R.string.cancel, new DismissDialogListener());
            // With a null listener, Continue only dismisses the dialog. A caller that wants it to
            // act must attach its own handler to the created dialog.
            builder.setPositiveButton(R.string.dialog_continue, null);
            return builder.create();
        }
    }
}
