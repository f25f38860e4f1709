package ralvitra.constructor;

import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PopupShowTask referencesFilterStrategy;

    PopupDismissListener(PopupShowTask task) {
        this.referencesFilterStrategy = task;
    }

    @Override
    public void onDismiss() {
        // Undoes the red background that PopupShowTask sets on switchButton while the popup is
        // open.
        this.referencesFilterStrategy.activity.switchButton.setBackgroundColor(ContextCompat.getColor(this.referencesFilterStrategy.activity, android.R.color.transparent));
    }
}
