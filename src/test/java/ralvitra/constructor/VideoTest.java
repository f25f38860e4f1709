/*
 * Robolectric tests that drive MainActivity's video button through the screen-capture request and
 * advance the main looper's clock to make recordings of a set length. They then check the preview
 * panel's share, save and close buttons and what becomes of the recording files. Each test builds
 * home through home(). record always passes through startRecording's granted capture request.
 * answerPermission may only follow a tap that asked for the storage permission, because it reads
 * the last request. PackServer runs only around the pack-switcher steps and is stopped in finally.
 */
package ralvitra.constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import ralvitra.herobrineskins.R;
import standin.PackServer;

/** Recording the screen and the preview panel. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The permission the preview's save button asks for; granting it on the application shadow
     * makes a later tap find it already held, which saveRefusedWithoutPermission relies on.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        // Runs before every test, so no test depends on state left by another.
        TestSupport.reset();
    }

    /** Home as RenderActivity opens it. */
    private static ActivityController<MainActivity> home() {
        // setup() takes the activity through create, start, resume and visible; TestSupport.layout
        // then runs before any button is tapped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestSupport.layout(controller.get());
        return controller;
    }

    /** Taps the video button and grants the screen capture as the system does. */
    private static void startRecording(MainActivity a) {
        // The first tap asks the system for screen capture with startActivityForResult under
        // request code 111, checked below.
        a.videoButton.performClick();
        // getNextStartedActivityForResult removes the request from the shadow's queue, unlike the
        // peek in videoButtonRecords.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);
        // Delivers RESULT_OK as a user's consent would, after which the helper must report that it
        // is recording.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.videoHelper.isRecording());
    }

    /** Records for the given seconds, then taps the video button again. */
    private static String record(MainActivity a, int seconds) {
        startRecording(a);
        // Moves the main looper's clock on by the given seconds and runs what falls due; this span
        // becomes the length the preview shows, so 65 seconds reads "01:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        a.videoButton.performClick();
        // Read after the second tap has stopped the recording, so it names the finished file.
        return a.videoPath;
    }

    private static File saved(String videoPath) {
        // The saved copy keeps the recording's file name but lies under Recordings in external
        // storage, while the recording itself stays in the cache's Recordings folder.
        return new File(Environment.getExternalStorageDirectory(), "Recordings/" + new File(videoPath).getName());
    }

    private static void answerPermission(MainActivity a, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The save button must ask with request code 102.
        assertEquals(102, request.requestCode);
        // On a grant, the permission is given to the application before the callback so that any
        // check made there sees it held; a denial is told only through the result array.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void videoButtonRecords() {
        ActivityController<MainActivity> controller = home();
        MainActivity a = controller.get();
        a.videoButton.performClick();
        Intent capture = a.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // Peeking leaves the request queued; its component must match the MediaProjectionManager's
        // own capture intent.
        assertEquals(capture.getComponent(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent());
        startRecording(a);
        // While recording, the button shows the "off" icon and carries a running animation; both
        // revert once recording stops.
        assertEquals(R.drawable.ic_videocam_off, PacksTest.vectorRes(a.videoButton));
        assertNotNull(a.videoButton.getAnimation());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.videoButton.performClick();
        assertFalse(a.videoHelper.isRecording());
        assertEquals(R.drawable.ic_videocam, PacksTest.vectorRes(a.videoButton));
        assertNull(a.videoButton.getAnimation());
        // Recordings are written under the app's cache, in a Recordings folder.
        assertEquals(new File(a.getCacheDir(), "Recordings"), new File(a.videoPath).getParentFile());
        assertTrue(new File(a.videoPath).exists());

        // Leaving the screen stops it.
        startRecording(a);
        // Pausing the activity stops an active recording; it is resumed so the test can go on.
        controller.pause();
        assertFalse(a.videoHelper.isRecording());
        controller.resume();

        // So does opening the pack switcher.
        PackServer server = PackServer.start();
        try {
            startRecording(a);
            a.switchButton.performClick();
            // Polls until viewState reaches 6; by then the recording must have stopped and the
            // button's animation been cleared.
            TestSupport.waitFor(() -> a.viewState == 6);
            assertFalse(a.videoHelper.isRecording());
            assertNull(a.videoButton.getAnimation());
        } finally {
            server.stop();
        }
    }

    @Test
    public void previewSharesSavesAndCloses() {
        ActivityController<MainActivity> controller = home();
        MainActivity a = controller.get();
        // 65 seconds is chosen so the length passes a minute: 65 s is shown as "01:05".
        String path = record(a, 65);
        assertEquals(View.VISIBLE, a.videoPreview.getVisibility());
        // The panel is laid out above the ad view through a RelativeLayout ABOVE rule.
        assertEquals(R.id.ad_view, ((RelativeLayout.LayoutParams) a.videoPreview.getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
        assertEquals("01:05", TestSupport.text(a, R.id.tv_video_duration));
        // Sizes below 1024 bytes are shown in plain bytes, as sizeAndLengthFormats also shows for
        // exactly 1024.
        assertEquals("24 B", TestSupport.text(a, R.id.tv_video_size));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_video_picture)).getDrawable());
        // Clears earlier started activities so the next one read is the share chooser.
        shadowOf(a).clearNextStartedActivities();

        a.findViewById(R.id.btn_video_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Facebook, Instagram and YouTube are not installed.
        a.findViewById(R.id.btn_video_facebook).performClick();
        // None of these apps is installed, so no activity starts and each share method logs once
        // under its own tag.
        a.findViewById(R.id.btn_video_instagram).performClick();
        a.findViewById(R.id.btn_video_youtube).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, ShadowLog.getLogsForTag("ViewerTools.shareToFacebook").size());
        assertEquals(1, ShadowLog.getLogsForTag("ViewerTools.shareToInstagram").size());
        assertEquals(1, ShadowLog.getLogsForTag("ViewerTools.shareToYoutube").size());

        a.findViewById(R.id.btn_video_save).performClick();
        answerPermission(a, PackageManager.PERMISSION_GRANTED);
        // After the grant the recording is copied to external storage, and the toast names the
        // copy's absolute path.
        assertTrue(saved(path).exists());
        assertEquals(TestSupport.string(R.string.video_saved, saved(path).getAbsoluteFile()), ShadowToast.getTextOfLatestToast());

        // Turning to landscape and recreating must keep the panel open with the same length, so
        // the recording outlives the activity instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        MainActivity rotated = controller.get();
        assertEquals(View.VISIBLE, rotated.videoPreview.getVisibility());
        assertEquals("01:05", TestSupport.text(rotated, R.id.tv_video_duration));

        rotated.findViewById(R.id.btn_video_close).performClick();
        // Closing hides the panel and clears videoPath.
        assertEquals(View.GONE, rotated.videoPreview.getVisibility());
        assertNull(rotated.videoPath);
    }

    @Test
    public void sizeAndLengthFormats() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "size.mp4");
        // 1024 stays in bytes, 1536 is 1.5 × 1024 and 1572864 is 1.5 × 1024 × 1024, so each unit
        // step divides by 1024 and keeps one decimal.
        int[] sizes = {1024, 1536, 1572864};
        String[] shown = {"1024 B", "1.5 KB", "1.5 MB"};
        for (int i = 0; i < sizes.length; i++) {
            // Each size overwrites the same file, so only the current length is measured.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[sizes[i]]);
            }
            assertEquals(shown[i], SkinUtils.formatFileSize(file.getPath()));
        }
        // 999 ms shows "00:00", so partial seconds are dropped; 3725000 ms is 62 min 5 s and shows
        // "62:05", with no hour field.
        assertEquals("00:00", SkinUtils.formatDuration(999));
        assertEquals("02:05", SkinUtils.formatDuration(125000));
        assertEquals("62:05", SkinUtils.formatDuration(3725000));
    }

    @Test
    public void saveRefusedWithoutPermission() {
        MainActivity a = home().get();
        String path = record(a, 2);
        a.findViewById(R.id.btn_video_save).performClick();
        answerPermission(a, PackageManager.PERMISSION_DENIED);
        // A denial shows the storage error toast and copies nothing.
        assertEquals(TestSupport.string(R.string.error_write_external_storage), ShadowToast.getTextOfLatestToast());
        assertFalse(saved(path).exists());

        // Once granted, the save button saves at once.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        // Keeps the last request so assertSame can prove the next tap asks for nothing new and
        // saves at once.
        ShadowActivity.PermissionsRequest refused = shadowOf(a).getLastRequestedPermission();
        a.findViewById(R.id.btn_video_save).performClick();
        assertSame(refused, shadowOf(a).getLastRequestedPermission());
        assertTrue(saved(path).exists());
    }

    @Test
    public void recordingsKeptWhilePreviewWaits() {
        ActivityController<MainActivity> first = home();
        String waiting = record(first.get(), 2);
        // Destroying the activity while its preview is still open keeps that recording.
        first.pause().stop().destroy();
        assertTrue(new File(waiting).exists());

        ActivityController<MainActivity> second = home();
        MainActivity a = second.get();
        String closed = record(a, 2);
        a.findViewById(R.id.btn_video_close).performClick();
        second.pause().stop().destroy();
        // Once the second preview is closed and its activity destroyed, neither that recording nor
        // the one left by the first activity remains.
        assertFalse(new File(closed).exists());
        assertFalse(new File(waiting).exists());
    }
}
