/*
 * Adds one view to a LinearLayout slot for a PoseButtonsLoader and stretches it to weight 1 at
 * full height; nothing is added once the loader reports it is no longer current.
 */
package ralvitra.constructor;

import android.view.View;
import android.widget.LinearLayout;

class AddViewTask implements Runnable {

    final View view;

    final LinearLayout slot;
    final PoseButtonsLoader loader;

    AddViewTask(PoseButtonsLoader loader, LinearLayout linearLayout, View view) {
        this.loader = loader;
        this.slot = linearLayout;
        this.view = view;
    }

    @Override
    public void run() {
        if (!this.loader.isCurrent()) return;
        this.slot.addView(this.view);
        // The params are read after addView because adding converts the view's params to
        // LinearLayout.LayoutParams, which keeps this cast valid.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.view.getLayoutParams();
        layoutParams.weight = 1.0f;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.view.setLayoutParams(layoutParams);
    }
}
