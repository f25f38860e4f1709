/*
 * Undoes the red highlight that PopupShowTask puts on the switch button, setting the button's
 * background back to transparent when its popup closes.
 */
package ralvitra.constructor;

import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PopupShowTask task;

    PopupDismissListener(PopupShowTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss() {
        this.task.activity.switchButton.setBackgroundColor(ContextCompat.getColor(this.task.activity, android.R.color.transparent));
    }
}
