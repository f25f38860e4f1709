package solletec.viewer;

import android.view.View;

/** Forwards the click to the activity's settings action. */
class ToolbarClickListener implements View.OnClickListener {
    final View3DActivity activity;

    ToolbarClickListener(View3DActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; every click opens settings.
        activity.openSettings();
    }
}
