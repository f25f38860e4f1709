package solletec.viewer;

import android.view.View;

import ralvitra.constructor.MainActivity;

/** Forwards the click to the activity's settings action. */
class ToolbarClickListener implements View.OnClickListener {
    final MainActivity activity;

    ToolbarClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; every click opens settings.
        activity.showSettings();
    }
}
