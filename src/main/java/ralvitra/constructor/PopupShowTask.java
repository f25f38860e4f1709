/*
 * Shows the popup_window layout as a dropdown under the activity's switch button and keeps the new
 * window in activity.popupWindow. The button stays red while the popup is open, and
 * PopupDismissListener clears that highlight.
 */
package ralvitra.constructor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import ralvitra.herobrineskins.R;

class PopupShowTask implements Runnable {

    final MainActivity activity;

    PopupShowTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.switchButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.red));
        this.activity.popupWindow = new PopupWindow(this.activity);
        // main_layout is passed only so the layout params resolve; attachToRoot is false so the
        // popup, not the main layout, holds the view.
        View view = this.activity.getLayoutInflater().inflate(R.layout.popup_window, this.activity.findViewById(R.id.main_layout), false);
        this.activity.popupWindow.setContentView(view);
        this.activity.popupWindow.setOutsideTouchable(true);
        this.activity.popupWindow.setFocusable(true);
        // With a background set, being outside-touchable and focusable lets a tap outside the
        // popup or the back key dismiss it.
        this.activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The showAsDropDown overload that takes a gravity exists from KitKat; older versions use
        // the plain overload with a 10-pixel offset instead of 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.activity.popupWindow.showAsDropDown(this.activity.switchButton, 0, 20, Gravity.CENTER);
        } else {
            this.activity.popupWindow.showAsDropDown(this.activity.switchButton, 0, 10);
        }
        this.activity.popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }
}
