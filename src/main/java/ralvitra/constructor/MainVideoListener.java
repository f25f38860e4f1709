/*
 * Keeps the activity's video button in step with ScreenRecorder. When recording starts, the button
 * swaps to the camera-off icon and blinks. When it stops, the icon is restored, the blink ends,
 * the path is stored and the preview is shown.
 */
package ralvitra.constructor;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ralvitra.herobrineskins.R;

class MainVideoListener implements ScreenRecorder.VideoListener {

    final MainActivity activity;

    MainVideoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordingStarted() {
        this.activity.videoButton.setImageDrawable(VectorDrawableCompat.create(this.activity.getResources(), R.drawable.ic_videocam_off, this.activity.getTheme()));
        this.activity.videoButton.startAnimation(this.activity.blinkAnimation);
    }

    @Override
    public void onRecordingStopped(String videoPath) {
        // A stop that arrives while the activity is finishing changes nothing, so no preview opens
        // on a closing screen.
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.videoButton.setImageDrawable(VectorDrawableCompat.create(this.activity.getResources(), R.drawable.ic_videocam, this.activity.getTheme()));
        this.activity.videoButton.clearAnimation();
        // The path is stored on the activity before showVideoPreview is called.
        this.activity.videoPath = videoPath;
        this.activity.showVideoPreview();
    }
}
