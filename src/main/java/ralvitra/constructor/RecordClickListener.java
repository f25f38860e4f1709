/*
 * The recorder's own flag picks the action; stopping passes true so the listener gets the video
 * path, while starting only asks for capture permission.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The video button: starts a screen recording, or stops the one running.
 */
class RecordClickListener implements View.OnClickListener {
    final MainActivity activity;

    RecordClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.videoHelper.isRecording()) {
            this.activity.videoHelper.stopRecording(true);
        } else {
            this.activity.videoHelper.startRecording();
        }
    }
}
