package solletec.viewer;

import android.view.View;

import ralvitra.constructor.MainActivity;

/** Applies the rotations stored at the clicked view's tag index. */
class PartClickListener implements View.OnClickListener {
    final MainActivity activity;

    PartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer index into activity.mapList. A missing tag throws on
        // unboxing.
        int clickedIndex = (Integer) v.getTag();
        activity.renderer.applyRotations(activity.mapList.get(clickedIndex));
    }
}
