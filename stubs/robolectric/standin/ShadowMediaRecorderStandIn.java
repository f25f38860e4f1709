// Stand-in for the screen-capture device's encoder: android.media.MediaRecorder. Robolectric's
// ShadowMediaRecorder keeps the recorder's state but writes nothing; this one, on stop(), writes a
// placeholder file at the output path and tells Robolectric's MediaMetadataRetriever the
// recording's duration and one frame, so that a reader of the file finds both.
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMediaRecorderStandIn extends ShadowMediaRecorder {
  /** The time, in microseconds, that MediaMetadataRetriever.getFrameAtTime() looks up. */
  static final long FIRST_FRAME_US = 1;
  static final int FRAME_COLOR = Color.DKGRAY;

  private long startedAt;

  @Implementation
  @Override
  protected void start() {
    super.start();
    // The device clock, which Robolectric moves with its looper.
    startedAt = SystemClock.elapsedRealtime();
  }

  @Implementation
  @Override
  protected void stop() {
    boolean wasRecording = getState() == STATE_RECORDING;
    super.stop();
    String path = getOutputPath();
    if (!wasRecording || path == null) {
      return;
    }
    long durationMs = SystemClock.elapsedRealtime() - startedAt;
    try (FileOutputStream out = new FileOutputStream(path)) {
      // The file holds only this box and no media, unlike a real recording; the duration and frame
      // exist only in Robolectric's retriever, registered below by path.
      out.write(placeholderBytes());
    } catch (IOException e) {
      throw new RuntimeException("stop failed: cannot write " + path, e);
    }
    ShadowMediaMetadataRetriever.addMetadata(
        path, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(durationMs));
    ShadowMediaMetadataRetriever.addFrame(path, FIRST_FRAME_US, frame());
  }

  /** An MPEG-4 file type box: what an encoder writes first. */
  private static byte[] placeholderBytes() {
    byte[] box = new byte[24];
    box[3] = 24; // box size, big-endian
    byte[] fields = "ftypisom\0\0\2\0isommp42".getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(fields, 0, box, 4, fields.length);
    return box;
  }

  /** A solid frame a tenth of the video size. */
  private Bitmap frame() {
    // The frame is a tenth of the set video size and at least 1 by 1, so 1280 by 720 gives 128 by
    // 72, where a real frame is full size.
    int width = Math.max(1, getVideoWidth() / 10);
    int height = Math.max(1, getVideoHeight() / 10);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(FRAME_COLOR);
    return bitmap;
  }
}
