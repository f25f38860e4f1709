// Stand-in for the GL device: the GL thread of android.opengl.GLSurfaceView, which under
// Robolectric never calls its renderer. This shadow drives the renderer itself with a GL10 that
// does nothing, so frames are "drawn" and captures come back blank (transparent).
package standin;

import android.opengl.GLSurfaceView;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewStandIn extends ShadowGLSurfaceView {
  /** Size of the stand-in surface. */
  static final int SURFACE_WIDTH = 120;
  static final int SURFACE_HEIGHT = 240;
  /** Pause between frames, in ms. */
  static final long FRAME_MS = 4;

  @RealObject private GLSurfaceView realView;

  private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
  private GLSurfaceView.Renderer renderer;
  private boolean paused;
  private volatile Thread driver;

  // The real setRenderer starts a GLThread that waits for a surface that never comes.
  @Implementation
  protected synchronized void setRenderer(GLSurfaceView.Renderer r) {
    if (renderer != null) {
      // Same as the real view: one renderer per instance.
      throw new IllegalStateException("setRenderer has already been called for this instance.");
    }
    renderer = r;
    if (!paused) {
      startDriving();
    }
  }

  @Implementation
  @Override
  protected void onPause() {
    Thread stopped;
    synchronized (this) {
      paused = true;
      stopped = driver;
      driver = null;
    }
    // This waits at most 200 ms, where the real onPause blocks until its GL thread has paused.
    if (stopped != null && stopped != Thread.currentThread()) {
      try {
        // Let a frame in progress finish, as the real onPause waits for its GL thread.
        stopped.join(200);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Implementation
  @Override
  protected synchronized void onResume() {
    paused = false;
    if (renderer != null && driver == null) {
      startDriving();
    }
  }

  /** Frames are drawn continuously, so a requested frame comes anyway. */
  @Implementation
  protected void requestRender() {}

  /**
   * The mode is ignored: the real view in RENDERMODE_WHEN_DIRTY draws only on requestRender, but
   * frames here come every FRAME_MS regardless.
   */
  @Implementation
  protected void setRenderMode(int renderMode) {}

  /** Runs on the drive thread before its next frame. */
  @Implementation
  protected void queueEvent(Runnable r) {
    if (r == null) {
      throw new IllegalArgumentException("r must not be null");
    }
    events.add(r);
  }

  private void startDriving() {
    GLSurfaceView.Renderer r = renderer;
    Thread t = new Thread(() -> drive(r), "GLThread stand-in");
    t.setDaemon(true);
    driver = t;
    t.start();
  }

  private void drive(GLSurfaceView.Renderer r) {
    try {
      driveFrames(r);
    } finally {
      synchronized (this) {
        if (driver == Thread.currentThread()) {
          driver = null; // ended by itself (detached, or the renderer threw): onResume may restart
        }
      }
    }
  }

  private void driveFrames(GLSurfaceView.Renderer r) {
    GL10 gl = noOpGl();
    // The caller of setRenderer may still be wiring up the renderer (a subclass runs its own
    // code after super.setRenderer), as it could on a phone before the surface exists.
    if (!restBetweenFrames()) {
      return;
    }
    // The EGLConfig is null here, where the real GL thread passes the config it chose.
    r.onSurfaceCreated(gl, null);
    // The size is fixed rather than the view's measured size as on a phone, and onSurfaceChanged
    // is never called again while this thread runs.
    r.onSurfaceChanged(gl, SURFACE_WIDTH, SURFACE_HEIGHT);
    boolean wasAttached = false;
    while (driver == Thread.currentThread()) {
      for (Runnable event; (event = events.poll()) != null; ) {
        event.run();
      }
      if (realView.isAttachedToWindow()) {
        wasAttached = true;
      } else if (wasAttached) {
        return; // detached from its window: the real view ends its GL thread here
      }
      r.onDrawFrame(gl);
      if (!restBetweenFrames()) {
        return;
      }
    }
  }

  private static boolean restBetweenFrames() {
    try {
      Thread.sleep(FRAME_MS);
      return true;
    } catch (InterruptedException e) {
      return false;
    }
  }

  /** A GL10 whose every call does nothing and returns 0, false, "" or null. */
  static GL10 noOpGl() {
    InvocationHandler handler =
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
              case "equals":
                return proxy == args[0];
              case "hashCode":
                return System.identityHashCode(proxy);
              default:
                return "GL10 stand-in";
            }
          }
          return defaultValue(method.getReturnType());
        };
    return (GL10)
        Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, handler);
  }

  private static Object defaultValue(Class<?> type) {
    if (type == String.class) {
      return "";
    }
    if (!type.isPrimitive() || type == void.class) {
      return null;
    }
    if (type == boolean.class) {
      return false;
    }
    if (type == char.class) {
      return '\0';
    }
    if (type == byte.class) {
      return (byte) 0;
    }
    if (type == short.class) {
      return (short) 0;
    }
    if (type == int.class) {
      return 0;
    }
    if (type == long.class) {
      return 0L;
    }
    if (type == float.class) {
      return 0f;
    }
    return 0d;
  }
}
