/*
 * Recording takes three steps in order: startRecording launches the system's capture consent
 * screen, the activity passes the answer to onProjectionResult, which builds the MediaRecorder and
 * a mirroring virtual display, and stopRecording or release tears them down. The recorder, display
 * and projection fields are shared by these methods and nulled once released, so release can run
 * more than once. The recording flag becomes true only after the recorder has started, and it is
 * what isRecording reports.
 */
package ralvitra.constructor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into the cache's Recordings folder: the system is asked for screen capture
 * (request 111, answered through onProjectionResult), then the screen is mirrored onto a
 * MediaRecorder's surface until stopRecording.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenRecorder {
    static final int REQUEST_CAPTURE = 111;

    interface VideoListener {
        void onRecordingStarted();

        void onRecordingStopped(String videoPath);
    }

    private final Activity activity;
    private final VideoListener listener;
    private final MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private String videoPath;
    private boolean recording;

    ScreenRecorder(Activity activity, VideoListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    boolean isRecording() {
        return recording;
    }

    void startRecording() {
        // Nothing is recorded yet; the activity must forward the REQUEST_CAPTURE result to
        // onProjectionResult.
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    void onProjectionResult(int resultCode, Intent data) {
        // A refused or cancelled request yields no projection, so the method returns before any
        // recorder is made.
        projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) return;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Encoders want even sizes.
        int width = metrics.widthPixels / 2 * 2;
        // Integer division rounds down, so a 1081-pixel side becomes 1080 and 1920 stays 1920.
        int height = metrics.heightPixels / 2 * 2;
        File folder = new File(activity.getCacheDir(), "Recordings");
        folder.mkdirs();
        // The millisecond timestamp in the name keeps each recording from overwriting the previous
        // one.
        videoPath = new File(folder, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then file, encoder and
            // size, then prepare; calls out of order throw IllegalStateException.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoPath);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(6000000);
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed prepare frees the recorder and the projection and leaves recording false,
            // so the listener is never told a recording started.
            release();
            return;
        }
        // AUTO_MIRROR makes the virtual display show the default screen's content, drawn straight
        // onto the recorder's input surface at the screen's density.
        display = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        // The recorder starts only after its surface has the display feeding it.
        recorder.start();
        recording = true;
        listener.onRecordingStarted();
    }

    /**
     * Stops the recording; with notify the listener gets the finished video's path.
     */
    void stopRecording(boolean notify) {
        // Returning early makes a second stop a no-op; the flag is cleared before stop so that
        // release, called next, does not call stopRecording again.
        if (!recording) return;
        recording = false;
        recorder.stop();
        release();
        // release has already nulled the recorder, but videoPath is kept, so the listener still
        // receives the finished file's path.
        if (notify) listener.onRecordingStopped(videoPath);
    }

    void release() {
        // A release during recording first stops the recorder without telling the listener.
        if (recording) stopRecording(false);
        if (recorder != null) {
            // reset returns the recorder to its idle state before its native resources are freed.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        // createVirtualDisplay answers null when the display could not be made.
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            // Stopping the projection ends the capture session; each new recording asks for
            // consent again through startRecording.
            projection.stop();
            projection = null;
        }
    }
}
