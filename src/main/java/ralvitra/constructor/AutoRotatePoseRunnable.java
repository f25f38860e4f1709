/*
 * UI-thread task queued after the pose buttons are added: unless its loader's viewer has been
 * replaced, it turns on auto-rotate and clicks the first pose.
 */
package ralvitra.constructor;

import android.widget.LinearLayout;

class AutoRotatePoseRunnable implements Runnable {
    final PoseButtonsLoader owner;
    final LinearLayout layout;

    AutoRotatePoseRunnable(PoseButtonsLoader owner, LinearLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (!this.owner.isCurrent()) return;
        this.owner.activity.glView.setAutoRotate(true);
        // The loader tags each button with its index from zero, so tag 0 is the first pose.
        this.layout.findViewWithTag(0).performClick();
    }
}
