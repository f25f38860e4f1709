package solletec.viewer;

import android.view.View;

import java.util.Map;

import ralvitra.constructor.MainActivity;

/** Applies the rotations stored at the clicked view's tag index. */
class PartClickListener implements View.OnClickListener {
    final MainActivity activity;

    PartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer index into activity.rotations. A missing tag throws on
        // unboxing.
        int clickedIndex = (Integer) v.getTag();
        activity.renderer.applyRotations((Map) activity.mapList.get(clickedIndex));
    }
}
