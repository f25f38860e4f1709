package solletec.viewer;

import android.view.View;

import java.util.Map;

/** Applies the rotations stored at the clicked view's tag index. */
class PartClickListener implements View.OnClickListener {
    final View3DActivity activity;

    PartClickListener(View3DActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer index into activity.rotations. A missing tag throws on
        // unboxing.
        int clickedIndex = (Integer) v.getTag();
        activity.renderer.applyRotations((Map) activity.rotations.get(clickedIndex));
    }
}
