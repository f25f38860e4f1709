/*
 * Dialog button handler that dismisses its dialog and ignores which button it was.
 */
package solletec.viewer;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
