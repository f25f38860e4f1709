/*
 * Extwo dialog button listener with an empty body; pressing it leaves only AlertDialog's default
 * dismissal.
 */
package ralvitra.constructor;

import android.content.DialogInterface;

final class ExtwoNegativeDialogListener implements DialogInterface.OnClickListener {

    ExtwoNegativeDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
