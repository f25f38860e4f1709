// Stand-in for the screen-capture device's grant: android.media.projection.MediaProjectionManager
// asks the system service for a projection, which Robolectric does not have (it returns null).
// Here a granted request (RESULT_OK with result data) yields a MediaProjection object.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManagerStandIn {

  /** Null unless the user granted the capture, as on a phone. */
  @Implementation
  protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
    if (resultCode != Activity.RESULT_OK || resultData == null) {
      return null;
    }
    // MediaProjection's constructors need a system binder; ShadowMediaProjectionStandIn covers
    // the methods that would use it.
    return Shadow.newInstanceOf(MediaProjection.class);
  }
}
