/*
 * Checks, under Robolectric, the rules behind the launcher's preview cache and the bitmap helpers
 * it uses. It covers whether RenderActivity redraws previews or hands straight over to the home
 * screen, how a 64x32 skin is reshaped to 64x64, and how transparent borders are trimmed. Each
 * test first calls TestSupport.reset, so static preferences, ads and FileProvider state from an
 * earlier test cannot carry over. The preview test depends on files in the cache folder staying
 * put between its several launches within one test.
 */
package ralvitra.constructor;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import solletec.viewer.SkinBitmapConverter;

/** The rules the preview rendering rests on. */
@RunWith(RobolectricTestRunner.class)
public class PreviewRulesTest {
    /**
     * Read once per instance; JUnit builds a fresh instance for every test, so each test sees the
     * current application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private File preview(int i) {
        // Previews are named by catalog index, so index 5 maps to preview/i5.png in the cache
        // directory.
        return new File(app.getCacheDir(), "preview/i" + i + ".png");
    }

    /** Starts the launcher; true when it renders, false when it opens MainActivity at once. */
    private boolean launcherRenders() {
        // The launcher starts its next activity on both paths, and nextStarted waits for that. The
        // progress text therefore only tells which path was taken, not whether the launcher
        // finished.
        RenderActivity render = Robolectric.buildActivity(RenderActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TestSupport.nextStarted(render);
        return render.progressText.getText().length() > 0; // "Loading N%" only while rendering
    }

    @Test
    public void previewsCountAsPresentOnlyWhenEveryEntryHasOne() throws IOException {
        assertTrue(launcherRenders()); // no folder
        // One preview is written per catalog entry, and the catalog holds 20 entries.
        assertEquals(20, new File(app.getCacheDir(), "preview").list().length);
        assertFalse(launcherRenders()); // all present: opened at once

        // One missing: rendered again, but only the missing one is drawn.
        assertTrue(preview(5).delete());
        // A one-byte file that is no image still counts as present. The length check after the
        // launch shows it was left alone rather than redrawn.
        try (FileOutputStream out = new FileOutputStream(preview(6))) {
            out.write(1);
        }
        assertTrue(launcherRenders());
        assertEquals(1, preview(6).length());
        // Only the deleted preview is drawn again, and it decodes as a real image.
        assertNotNull(BitmapFactory.decodeFile(preview(5).getPath()));

        // An empty folder renders.
        for (File f : new File(app.getCacheDir(), "preview").listFiles()) f.delete();
        assertTrue(launcherRenders());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy graphics draw no scaled bitmaps
    public void legacySkinIsConvertedTo64x64() {
        int[] px = new int[64 * 32];
        // Each pixel gets a colour traceable to its position. Red rises by 17 every 4 columns and
        // green by 17 every 2 rows, so pixel (10,5) has red (10/4)*17=34 and green (5/2)*17=34.
        for (int i = 0; i < px.length; i++) px[i] = Color.argb(255, (i % 64) / 4 * 17, (i / 64) / 2 * 17, 0x33);
        Bitmap legacy = Bitmap.createBitmap(px, 64, 32, Bitmap.Config.ARGB_8888);
        Bitmap skin = SkinBitmapConverter.convertToLayout(legacy);
        assertEquals(64, skin.getWidth());
        assertEquals(64, skin.getHeight());
        // The legacy image fills the top half unchanged, as both the corner and an inner pixel
        // show.
        assertEquals(legacy.getPixel(10, 5), skin.getPixel(10, 5));
        assertEquals(legacy.getPixel(63, 31), skin.getPixel(63, 31));
        // Each 4-wide strip of the right leg and arm is mirrored into the left ones' places.
        for (int x = 0; x < 4; x++) {
            // Each strip is read right to left. For x=0, legacy (3,20) lands at (16,52); for x=3,
            // legacy (0,20) lands at (19,52).
            assertEquals(legacy.getPixel(3 - x, 20), skin.getPixel(16 + x, 52));
            assertEquals(legacy.getPixel(7 - x, 31), skin.getPixel(20 + x, 63));
            assertEquals(legacy.getPixel(43 - x, 16), skin.getPixel(32 + x, 48));
            assertEquals(legacy.getPixel(55 - x, 25), skin.getPixel(44 + x, 57));
        }
        // In the lower half, everything outside the mirrored limbs has alpha 0.
        assertEquals(0, Color.alpha(skin.getPixel(5, 50))); // the rest stays transparent
        assertEquals(0, Color.alpha(skin.getPixel(60, 60)));
    }

    @Test
    public void trimCutsOnlyTransparentEdges() {
        // A new ARGB_8888 bitmap starts fully transparent, which is the case where trimming keeps
        // the whole width.
        Bitmap b = Bitmap.createBitmap(10, 12, Bitmap.Config.ARGB_8888);
        assertEquals(10, SkinUtils.trimTransparent(b).getWidth()); // all transparent: kept whole
        b.setPixel(2, 3, Color.RED);
        Bitmap one = SkinUtils.trimTransparent(b);
        // A single opaque pixel trims to a 1x1 bitmap holding just that pixel.
        assertEquals(1, one.getWidth());
        assertEquals(1, one.getHeight());
        assertEquals(Color.RED, one.getPixel(0, 0));
        b.setPixel(6, 9, Color.BLUE);
        Bitmap two = SkinUtils.trimTransparent(b);
        // Pixels at (2,3) and (6,9) give a box over x 2..6 and y 3..9, which is 5 wide and 7 tall.
        // Blue then sits at (6-2, 9-3) = (4,6).
        assertEquals(5, two.getWidth());
        assertEquals(7, two.getHeight());
        assertEquals(Color.BLUE, two.getPixel(4, 6));
        b.setPixel(9, 11, Color.GREEN); // touching the edges: nothing cut there
        // Green at (9,11) stretches the box to x 2..9 (width 8) and y 3..11 (height 9). The left
        // and top edges are still trimmed.
        assertEquals(8, SkinUtils.trimTransparent(b).getWidth());
        assertEquals(9, SkinUtils.trimTransparent(b).getHeight());
    }
}
