// Stand-in for the phone that hosts the app: its launcher and activity manager, with Robolectric
// as the device. It starts the pack file server stand-in, launches the launcher activity as a
// tap on the app icon does, follows it to the next activity and prints what the home screen
// shows. Run it alone with: mvn -q test -Dtest=AppStart
package ralvitra.constructor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import ralvitra.herobrineskins.R;
import standin.PackServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
  private static final Duration TURN = Duration.ofMillis(50);
  private static final long LAUNCH_LIMIT_MS = 60_000;
  private static final long SETTLE_MS = 2_000;
  private static final int SCREEN_WIDTH = 1080;
  private static final int SCREEN_HEIGHT = 1920;

  @Test
  public void start() {
    PackServer server = PackServer.start();
    try {
      Application application = RuntimeEnvironment.getApplication();
      Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
          .addCategory(Intent.CATEGORY_LAUNCHER)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ActivityController<RenderActivity> launcher =
          Robolectric.buildActivity(RenderActivity.class, launcherIntent).setup();

      Intent next = awaitStartOf(application, MainActivity.class);
      // The order of a phone: the old activity pauses, the new one comes up, the old one stops.
      launcher.pause();
      ActivityController<MainActivity> home =
          Robolectric.buildActivity(MainActivity.class, next).setup();
      launcher.stop();
      if (launcher.get().isFinishing()) {
        launcher.destroy();
      }
      settle(SETTLE_MS);

      MainActivity activity = home.get();
      View decor = activity.getWindow().getDecorView();
      // The screen is a fixed 1080 by 1920, where a phone lays the window out at its own display
      // size.
      decor.measure(View.MeasureSpec.makeMeasureSpec(SCREEN_WIDTH, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(SCREEN_HEIGHT, View.MeasureSpec.EXACTLY));
      decor.layout(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      settle(TURN.toMillis());

      printHomeScreen(activity);
    } finally {
      server.stop();
    }
  }

  /** Lets the device run (main looper and its clock, with real time for worker threads). */
  private static void turn() {
    shadowOf(Looper.getMainLooper()).idleFor(TURN);
    try {
      Thread.sleep(TURN.toMillis());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new AssertionError("interrupted", e);
    }
  }

  private static void settle(long ms) {
    for (long waited = 0; waited < ms; waited += TURN.toMillis()) {
      turn();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent awaitStartOf(Application application, Class<? extends Activity> target) {
    long deadline = System.currentTimeMillis() + LAUNCH_LIMIT_MS;
    while (System.currentTimeMillis() < deadline) {
      turn();
      for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
        if (started.getComponent() != null
            && target.getName().equals(started.getComponent().getClassName())) {
          return started;
        }
        // Other activities started meanwhile are only printed, never launched, unlike on a phone.
        System.out.println("Started meanwhile: " + started);
      }
    }
    throw new AssertionError(target.getSimpleName() + " was not started within "
        + LAUNCH_LIMIT_MS / 1000 + " s");
  }

  private static void printHomeScreen(MainActivity activity) {
    TextView title = activity.findViewById(R.id.tv_toolbar_name);
    System.out.println("Title: " + (title == null ? "(none)" : title.getText()));
    SkinAdapter adapter = (SkinAdapter) activity.recyclerView.getAdapter();
    if (adapter == null) {
      System.out.println("Grid: (no adapter)");
      return;
    }
    List<String> names = new ArrayList<>();
    for (var skin : adapter.getDisplayedSkins()) {
      names.add(skin.name);
    }
    System.out.println("Grid (" + names.size() + " skins): " + String.join(", ", names));
  }
}
