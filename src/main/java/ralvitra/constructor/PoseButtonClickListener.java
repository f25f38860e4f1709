/*
 * Applies the pose whose index is the clicked view's Integer tag, looked up in activity.mapList
 * and passed to the renderer.
 */
package ralvitra.constructor;

import android.view.View;

class PoseButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    PoseButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The cast requires an Integer tag within mapList's range, as set by the pose loader.
        int position = (Integer)view.getTag();
        this.activity.renderer.applyRotations(this.activity.mapList.get(position));
    }
}
