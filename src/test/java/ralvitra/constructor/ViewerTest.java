/*
 * Robolectric tests for the skin previews rendered on first start and for the 3D viewer opened
 * from a skin page. They cover its turning model, poses, outer-layer toggle, and the saving and
 * sharing of its picture. They also cover how the renderer behaves on a new GL surface and when
 * pixels cannot be read back. openViewer chains skinPage, tap3d and awaitPoses and is
 * package-visible for other tests. inPose compares the renderer's private parts array, read by
 * reflection, with a pose map. Two tests pause TestSupport.controller and call the renderer's GL
 * callbacks themselves with a proxy GL10.
 */
package ralvitra.constructor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Environment;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

import ralvitra.herobrineskins.R;
import solletec.viewer.SkinPart;
import solletec.viewer.SkinRenderer;

/** The previews, the 3D viewer with its poses and outer layer, saving and sharing its picture. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The application whose cache directory and permission grants the tests read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens skin 2's page from the grid, taps its 3D button and waits for the pose buttons. */
    static MainActivity openViewer() {
        // Each step needs the one before: the page must be open before its 3D button exists, and
        // the poses load only after that tap.
        MainActivity main = skinPage();
        tap3d(main);
        return awaitPoses(main);
    }

    private static MainActivity skinPage() {
        MainActivity main = TestSupport.launch();
        ((SkinAdapter.GridViewHolder) main.recyclerView.findViewHolderForAdapterPosition(2)).skinImage.performClick();
        TestSupport.layout(main);
        return main;
    }

    /** Taps the 3D button of skin 2's page. */
    private static void tap3d(MainActivity main) {
        ViewGroup pager = main.findViewById(R.id.viewpager);
        // The pager holds neighbouring pages as children in any order, so skin 2's page is found
        // by the tag on its skin image rather than by child index.
        String tag = TestSupport.string(R.string.transition_name, 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (tag.equals(page.findViewById(R.id.skin_image).getTag())) page.findViewById(R.id.btn_3d).performClick();
        }
    }

    private static MainActivity awaitPoses(MainActivity main) {
        LinearLayout poses = main.findViewById(R.id.pose_buttons);
        // The loader renders each pose, so the last one is on the model until the first is applied.
        TestSupport.waitFor(() -> poses.getChildCount() == main.mapList.size() && inPose(main, main.mapList.get(0)));
        TestSupport.layout(main);
        return main;
    }

    static boolean inPose(MainActivity main, Map pose) {
        // The renderer's parts are read from its private field by reflection.
        SkinPart[] parts = ReflectionHelpers.getField(main.renderer, "parts");
        for (SkinPart p : parts) {
            // Each pose maps a part's name to a quaternion stored as w, x, y, z.
            float[] q = (float[]) pose.get(p.name);
            // A component that differs by more than 1e-6 counts as a different pose, so a single
            // part out of place fails the whole check.
            if (Math.abs(q[0] - p.rotation.getW()) > 1e-6 || Math.abs(q[1] - p.rotation.getX()) > 1e-6
                    || Math.abs(q[2] - p.rotation.getY()) > 1e-6 || Math.abs(q[3] - p.rotation.getZ()) > 1e-6) return false;
        }
        return true;
    }

    private static int iconOf(ImageView view) {
        // The ImageView's drawable keeps the platform drawable in its mDelegateDrawable field, and
        // that drawable's shadow tells which resource it came from.
        Object platform = ReflectionHelpers.getField(view.getDrawable(), "mDelegateDrawable");
        return shadowOf((android.graphics.drawable.Drawable) platform).getCreatedFromResId();
    }

    @Test
    public void firstStartRendersEveryPreviewThenOpensHome() {
        // Only created, so the first progress text can be checked before loading begins.
        ActivityController<RenderActivity> controller = Robolectric.buildActivity(RenderActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        RenderActivity render = controller.get();
        assertEquals("Loading 0%", render.progressText.getText().toString());
        List<String> shown = new ArrayList<>();
        // The watcher records every progress text shown, including ones overwritten before the
        // end.
        render.progressText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        // Starting runs the whole preview render; by the time the next activity is read,
        // MainActivity has been started.
        controller.start().resume().visible();
        Intent next = TestSupport.nextStarted(render);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Loading 100%", render.progressText.getText().toString());
        assertEquals(100, ((ProgressBar) render.findViewById(R.id.progress)).getProgress());
        assertTrue(shown.contains("Loading 50%"));
        // With 20 skins, the last one before completion is 19 of 20, which is 95%; 100% then
        // follows as the final text.
        assertEquals("Loading 95%", shown.get(shown.size() - 2)); // the last skin, 19 of 20
        assertTrue(render.isFinishing());
        for (int i = 0; i < 20; i++) { // all written before the home screen opens
            // Every preview file i0 to i19 must decode as an image by the time home opens.
            assertNotNull(BitmapFactory.decodeFile(new File(app.getCacheDir(), "preview/i" + i + ".png").getPath()));
        }
    }

    @Test
    public void viewerShowsSkinWithPosesAndOuterLayer() {
        MainActivity main = openViewer();
        assertEquals("Herobrine King", TestSupport.text(main, R.id.tv_toolbar_name));
        assertNotNull(main.glView.getParent());
        // The rotation object is held so its replacement shows that the model has started turning
        // on its own.
        Object facing = ReflectionHelpers.getField(main.renderer, "currentRotation");
        TestSupport.waitFor(() -> ReflectionHelpers.getField(main.renderer, "currentRotation") != facing); // turning
        LinearLayout poses = main.findViewById(R.id.pose_buttons);
        assertEquals(5, poses.getChildCount());
        ImageView poseImage = poses.getChildAt(1).findViewById(R.id.pose_image);
        // Pose button 1's image holds a rendered picture of that pose.
        assertNotNull(poseImage.getDrawable()); // the pose, rendered
        poses.getChildAt(3).performClick();
        // Tapping pose button 3 applies its map at once, with no waiting.
        assertTrue(inPose(main, main.mapList.get(3)));

        ImageView clothes = main.findViewById(R.id.iv_viewer_clothes);
        SkinPart[] parts = ReflectionHelpers.getField(main.renderer, "parts");
        assertEquals(R.drawable.ic_viewer_clothes_black, iconOf(clothes));
        // The first tap hides the outer layer in the view, in the renderer's drawExtra flag and on
        // every part, and switches the icon; the second tap restores all of them.
        clothes.performClick();
        assertFalse(main.glView.getOuterVisible());
        assertFalse(ReflectionHelpers.<Boolean>getField(main.renderer, "drawExtra"));
        for (SkinPart p : parts) assertFalse(p.extraVisible);
        assertEquals(R.drawable.ic_viewer_clothes, iconOf(clothes));
        clothes.performClick();
        for (SkinPart p : parts) assertTrue(p.extraVisible);
        assertEquals(R.drawable.ic_viewer_clothes_black, iconOf(clothes));

        main.findViewById(R.id.iv_back).performClick();
        // Back returns to the skin page (viewState 1), drops the GL view and its pose buttons, and
        // leaves the pager on skin 2.
        assertEquals(1, main.viewState);
        assertNull(main.glView);
        assertEquals(0, poses.getChildCount());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Herobrine King", TestSupport.text(main, R.id.tv_toolbar_name));
    }

    @Test
    public void savePictureAsksPermissionThenWritesNamedFile() {
        MainActivity main = openViewer();
        View save = main.findViewById(R.id.iv_viewer_save);
        save.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The system's dialog pauses the activity, and the result comes before it resumes.
        TestSupport.controller.pause();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.controller.resume();
        assertEquals(TestSupport.string(R.string.error_write_external_storage), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        save.performClick();
        // The grant is given to the application before the callback so the check made on a grant
        // succeeds; the first request's code and permissions are reused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.controller.pause();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.controller.resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_filename);
        // The name field is filled with "photo_" followed by the skin's name.
        assertEquals("photo_Herobrine King", name.getText().toString());
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name puts an error on the field and keeps the dialog open.
        assertEquals(TestSupport.string(R.string.error_field_empty), name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("king");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A named save lands in external storage's "Saved skins" folder as a PNG, and the toast
        // gives that path.
        File file = new File(Environment.getExternalStorageDirectory(), "Saved skins/king.png");
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        assertEquals(TestSupport.string(R.string.skin_saved, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        save.performClick(); // permission held: the dialog comes at once
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the permission held, a tap opens a fresh dialog straight away; the looper is idled
        // so its cancel takes effect.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void newSurfaceAfterPauseUploadsSkinAgain() {
        MainActivity main = openViewer();
        SkinRenderer renderer = main.renderer;
        TestSupport.controller.pause();
        // The surface made on resume has a new GL context, without the old textures.
        int[] uploads = {0};
        // This GL proxy counts texture uploads and answers every other call with 0, false or null
        // by return type.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glTexImage2D")) uploads[0]++;
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });
        renderer.onSurfaceCreated(gl, null);
        // 120 by 240 is any surface size; the draw that follows must upload each part's texture
        // once, so the upload count equals the number of parts.
        renderer.onSurfaceChanged(gl, 120, 240);
        renderer.onDrawFrame(gl);
        assertEquals(ReflectionHelpers.<SkinPart[]>getField(renderer, "parts").length, uploads[0]);
        TestSupport.controller.resume();
        // After resume, the view can still be captured.
        assertNotNull(renderer.captureBitmap()); // and the view draws again
    }

    @Test
    public void rendererTellsFinishedFaceTurnsAndFailedCaptures() throws Exception {
        MainActivity main = openViewer();
        SkinRenderer renderer = main.renderer;
        TestSupport.controller.pause();
        // Frames from a GL that cannot read the pixels back, as when memory runs out.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glReadPixels")) throw new GLException(GL10.GL_OUT_OF_MEMORY);
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });
        AtomicBoolean drawing = new AtomicBoolean(true);
        // Draws a frame about every 4 ms (4,000,000 ns) on its own thread until the flag is
        // cleared in finally, where the thread is joined.
        Thread frames = new Thread(() -> {
            while (drawing.get()) {
                renderer.onDrawFrame(gl);
                LockSupport.parkNanos(4000000);
            }
        });
        frames.start();
        try {
            List<String> faces = new CopyOnWriteArrayList<>();
            renderer.setFaceSelectedListener(faces::add);
            // Turning to face "2" must report the finished turn to the listener exactly once, as
            // "BACK".
            renderer.setFaceByName("2");
            TestSupport.waitFor(() -> !faces.isEmpty(), false);
            assertEquals(List.of("BACK"), faces);

            // The capture runs on a daemon thread with a 10-second limit, so a hung capture cannot
            // block the test or the JVM; it must return null.
            FutureTask<Bitmap> capture = new FutureTask<>(renderer::captureBitmap);
            Thread capturing = new Thread(capture);
            capturing.setDaemon(true);
            capturing.start();
            assertNull(capture.get(10, TimeUnit.SECONDS));
            // After a failed capture, saving shows no dialog.
            main.saveViewerImage();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            drawing.set(false);
            frames.join();
        }
    }

    @Test
    public void leavingViewerWhilePosesLoadLeavesNoButtonsAndNoCrash() {
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions that end any thread, so a crash on a loader thread fails the test;
        // the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            MainActivity main = skinPage();
            tap3d(main);
            LinearLayout poses = main.findViewById(R.id.pose_buttons);
            // Back is tapped before the poses have loaded.
            main.findViewById(R.id.iv_back).performClick(); // right away
            TestSupport.layout(main);
            tap3d(main);
            // The loader has rendered every pose; its buttons wait on the main looper.
            MessageQueue queue = android.os.Looper.getMainLooper().getQueue();
            TestSupport.waitFor(() -> {
                // Locks the queue as MessageQueue does while enqueuing, then walks its private
                // mMessages list until a queued AutoRotatePoseRunnable shows that the pose buttons
                // are waiting to be added.
                synchronized (queue) {
                    for (Message m = ReflectionHelpers.<Message>getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                        if (m.getCallback() instanceof AutoRotatePoseRunnable) return true;
                    }
                    return false;
                }
            }, false);
            // Leaving now and running the queued work must add no buttons to the closed viewer.
            main.findViewById(R.id.iv_back).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(0, poses.getChildCount());
            TestSupport.layout(main);
            tap3d(main);
            // A later opening still loads every pose button, and no thread has died.
            awaitPoses(main);
            assertEquals(main.mapList.size(), poses.getChildCount());
            assertEquals(Collections.emptyList(), died);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void sharePictureOpensChooserWithCachedImage() {
        MainActivity main = openViewer();
        main.findViewById(R.id.iv_viewer_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://ralvitra.herobrineskins/images/shared_image.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/shared_image.png").getPath()));
    }
}
