/*
 * Dialog button handler whose click does nothing, whichever button it is.
 */
package solletec.viewer;

import android.content.DialogInterface;

final class NoOpOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
