/*
 * Handles the save button of the dialog built by SkinDialogs.showSaveDialog. It checks the
 * filename field, writes the bitmap as a PNG into a "Saved skins" folder in external storage, and
 * asks the media scanner to index the file. It then reports the result in a toast and closes the
 * dialog. The four fields are set once by the constructor and read on each click.
 */
package solletec.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveOnClickListener implements View.OnClickListener {
    final EditText       filenameField;
    final Activity       activity;
    final Bitmap         bitmap;
    final androidx.appcompat.app.AlertDialog dialog;

    SaveOnClickListener(final EditText filenameField, final Activity activity, final Bitmap bitmap, final androidx.appcompat.app.AlertDialog dialog) {
        this.filenameField = filenameField;
        this.activity = activity;
        this.bitmap = bitmap;
        this.dialog = dialog;
    }

    @Override public void onClick(final View view) {
        // An empty name marks the field with an error and returns before the try block, so the
        // dialog stays open for another try; a name of only spaces is not empty and is accepted.
        if (TextUtils.isEmpty(this.filenameField.getText().toString())) {
            this.filenameField.setError(this.activity.getString(StringResources.error_field_empty));
            return;
        }
        final File dir = new File(Environment.getExternalStorageDirectory(), "Saved skins");
        if (!dir.exists()) dir.mkdirs();

        // For the name steve the file is steve.png in that folder, and an existing file of that
        // name is overwritten.
        final String file_name = this.filenameField.getText() + ".png";
        final File   destFile  = new File(dir, file_name);
        FileOutputStream fileOutputStream= null;
        try {
            fileOutputStream= new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            final String savingMsg= this.activity.getString(StringResources.skin_saved, destFile.getAbsolutePath());
            MediaScannerConnection.scanFile(this.activity, new String[] { destFile.getPath() }, null, null);
            Toast.makeText(this.activity, savingMsg, Toast.LENGTH_LONG).show();
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, StringResources.error_save, Toast.LENGTH_LONG).show();
        } finally {
            if(fileOutputStream!=null) {
                try {
                    fileOutputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
        }
    }

}
