/*
 * Dialog button listener that closes the dialog it belongs to, whichever button was pressed.
 */
package ralvitra.constructor;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener() {
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
