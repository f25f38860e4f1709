// Stand-in for the screen-capture device's projection: android.media.projection.MediaProjection,
// whose methods talk to the system projection service that Robolectric does not have. Nothing is
// mirrored, so no virtual display is made.
package standin;

import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjectionStandIn {

  @Implementation
  protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi,
      int flags, Surface surface, VirtualDisplay.Callback callback, Handler handler) {
    // This always returns null, where the real projection returns a new virtual display mirroring
    // onto the surface.
    return null;
  }

  @Implementation
  protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi,
      boolean isSecure, Surface surface, VirtualDisplay.Callback callback, Handler handler) {
    return null;
  }

  @Implementation
  protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder,
      VirtualDisplay.Callback callback, Handler handler) {
    return null;
  }

  @Implementation
  protected void registerCallback(MediaProjection.Callback callback, Handler handler) {}

  @Implementation
  protected void unregisterCallback(MediaProjection.Callback callback) {}

  /**
   * Registered callbacks never get onStop here, as they would from the real stop.
   */
  @Implementation
  protected void stop() {}
}
