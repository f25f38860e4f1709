/*
 * Helpers shared by the Robolectric tests for resetting static state, waiting on the app's
 * threads, and starting and laying out its screens. Tests call reset first, then launch or main.
 * launch builds RenderActivity, waits for the Intent it starts, and builds MainActivity from
 * exactly that Intent. main keeps the controller in a static field and lays the window out at
 * phone size. waitFor is the single polling loop, used both for the launcher handoff and for
 * images loaded off the main thread.
 */
package ralvitra.constructor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.MobileAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import solletec.viewer.AdManager;

/** Shared steps of the tests: a fresh process state, waiting on the app's threads, starting it. */
final class TestSupport {
    private TestSupport() {
    }

    /** Static state that outlives one test's application: preferences, ads, FileProvider roots. */
    static void reset() {
        // Sets PreferenceStore's static prefs to null so a value held from an earlier test's
        // application is not reused.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "prefs", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        MobileAds.fillForTests(false);
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    /** Waits for the condition, running the main looper meanwhile or leaving its tasks queued. */
    static void waitFor(BooleanSupplier condition, boolean runMainLooper) {
        // The deadline is wall-clock milliseconds, 60 s from the call.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs only tasks due now. The short sleep then gives background threads time to
            // post more.
            if (runMainLooper) shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started next, waiting for it. */
    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so it must be kept the first time
        // it is seen. The one-element array lets the lambda store it, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher as a phone does and returns the home screen. */
    static MainActivity launch(Intent launcher) {
        RenderActivity render = Robolectric.buildActivity(RenderActivity.class, launcher).setup().get();
        // MainActivity is built from the very Intent the launcher sent.
        return main(nextStarted(render));
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The last home screen that main started, to pause and resume it as a phone does. */
    static ActivityController<MainActivity> controller;

    static MainActivity main(Intent intent) {
        // Each call replaces the previous controller.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        layout(controller.get());
        return controller.get();
    }

    /** Lays the window out at a phone's size so that grids and pagers make their items. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 1080x1920 measure; idling afterwards runs the layout work that was posted.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static String string(int id, Object... args) {
        // The arguments fill format placeholders, as in transition_name with a page index.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
