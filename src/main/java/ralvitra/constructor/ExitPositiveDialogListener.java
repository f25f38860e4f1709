/*
 * Exit dialog button listener with an empty body; pressing it leaves only AlertDialog's default
 * dismissal.
 */
package ralvitra.constructor;

import android.content.DialogInterface;

final class ExitPositiveDialogListener implements DialogInterface.OnClickListener {

    ExitPositiveDialogListener() {
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
