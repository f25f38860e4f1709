/*
 * Builds and shows the app's two alert dialogs on a given activity. One asks for a permission and
 * hands its buttons to listener classes; the other lets the user name a bitmap and save it as a
 * PNG, with the save click handled by SaveOnClickListener. Both methods do nothing once the
 * activity is finishing.
 */
package solletec.viewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class SkinDialogs {
    static void showPermissionDialog(final Activity activity) {
        if (activity.isFinishing()) return;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(StringResources.permission_msg);
        builder.setPositiveButton(StringResources.allow, new AppSettingsClickListener(activity));
        builder.setNegativeButton(StringResources.refuse, new DismissOnClickListener());
        // Not cancelable, so back presses and taps outside do not dismiss it.
        builder.setCancelable(false);
        builder.create().show();
    }

    public static void showSaveDialog(final Activity activity, final String name, final Bitmap bitmap, final ViewGroup root) {
        if (activity.isFinishing()) return;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // attachToRoot is false, so root only supplies layout parameters and the view is handed to
        // the dialog instead.
        final View dialogLayout = activity.getLayoutInflater().inflate(Layouts.dialog_save, root, false);
        builder.setView(dialogLayout);
        builder.setTitle(solletec.viewer.StringResources.dialog_save);
        final EditText filenameField = dialogLayout.findViewById(Ids.et_filename);
        filenameField.setText(name);
        builder.setNegativeButton(solletec.viewer.StringResources.extwo_n, new CloseOnClickListener());
        builder.setPositiveButton(solletec.viewer.StringResources.save, new NoOpOnClickListener());

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The buttons exist only after show(), so the positive one is fetched afterwards; setting
        // its listener directly replaces the builder's listener, which would dismiss the dialog on
        // every click.
        dialog.show();
        final SaveOnClickListener listener = new SaveOnClickListener(filenameField, activity, bitmap, dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener); // own handler keeps the dialog open while the name is empty
    }
}
