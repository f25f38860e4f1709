/*
 * Robolectric tests for SkinWidget placed through the AppWidgetManager shadow, for the reminder
 * alarm with its notification, and for the launcher shortcuts in res/xml/shortcuts.xml. widget
 * reads the inflated view of a placed widget by id, and tap clicks a view then idles the main
 * looper so the widget is redrawn before the next read. Alarm checks go through
 * ShadowAlarmManager, and dayOfAlarm turns the next trigger time into whole days from today's
 * noon. Tests that switch packs or open the pack switcher start PackServer and stop it in finally.
 */
package ralvitra.constructor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import ralvitra.herobrineskins.R;
import standin.PackServer;

/** The widget, the reminder notification and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private View widget(int id) {
        // Returns the view the shadow holds for that widget id, as most recently updated.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private int placeWidget() {
        // Places a widget of SkinWidget with the widget_skin layout and returns its new id.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(SkinWidget.class, R.layout.widget_skin);
    }

    /** The widget's "n / total", or "hidden" while it shows its placeholder. */
    private String count(int id) {
        TextView count = widget(id).findViewById(R.id.widget_count);
        // While the placeholder shows, the count view is not visible, and "hidden" stands in its
        // place.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "hidden";
    }

    /** Taps a view of the widget; the launcher sends its PendingIntent. */
    private void tap(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        // Idling lets the broadcast that the click sent be handled and the widget updated.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    @Test
    public void widgetBrowsesPreviewsAndOpensSkin() {
        // Launching first leaves every preview file in place; without them the widget shows its
        // placeholder, as the next test shows.
        TestSupport.launch();
        int id = placeWidget();
        assertEquals("1 / 20", count(id));
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.widget_next).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget(id).findViewById(R.id.widget_image)).getDrawable()).getBitmap();
        // The preview is scaled to 200 dp high, in pixels for this device.
        assertEquals(SkinUtils.dpToPx(app, 200), shown.getHeight());
        tap(id, R.id.widget_next);
        assertEquals("2 / 20", count(id));

        // Tapping the widget's body sends RenderActivity an OPEN_SKIN intent, which opens the skin
        // page on the widget's current skin; after one "next" that is the second skin.
        tap(id, R.id.widget_layout);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RenderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("OPEN_SKIN", open.getAction());
        RenderActivity render = Robolectric.buildActivity(RenderActivity.class, open).setup().get();
        MainActivity main = TestSupport.main(TestSupport.nextStarted(render));
        assertEquals(1, main.viewState);
        assertEquals("Herobrine Knight", TestSupport.text(main, R.id.tv_toolbar_name));
    }

    @Test
    public void widgetWrapsAndShowsPlaceholderWhilePreviewsAreMissing() throws IOException {
        int bare = placeWidget();
        // Placing a widget with no previews shows the empty_widget toast, hides both arrows and
        // the count, and shows a placeholder 110 px wide.
        assertEquals(TestSupport.string(R.string.empty_widget), ShadowToast.getTextOfLatestToast());
        View v = widget(bare);
        assertEquals(View.GONE, v.findViewById(R.id.widget_next).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.widget_previous).getVisibility());
        assertEquals("hidden", count(bare));
        assertEquals(110, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.widget_image)).getDrawable()).getBitmap().getWidth());
        tap(bare, R.id.widget_layout);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RenderActivity.class.getName(), open.getComponent().getClassName());
        // From the placeholder, the tap opens RenderActivity with no action, so no skin is chosen.
        assertNull(open.getAction());

        File dir = new File(app.getCacheDir(), "preview");
        dir.mkdirs();
        Bitmap picture = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // Writes 19 of the 20 previews, leaving i7 out.
            if (i == 7) continue;
            try (FileOutputStream out = new FileOutputStream(new File(dir, "i" + i + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Cleared so the toast checked below comes from this placement.
        ShadowToast.reset();
        int partial = placeWidget(); // one preview missing: still the placeholder
        assertEquals("hidden", count(partial));
        assertEquals(TestSupport.string(R.string.empty_widget), ShadowToast.getTextOfLatestToast());

        // An empty file is enough: the widget looks only at whether each preview exists.
        new File(dir, "i7.png").createNewFile();
        int id = placeWidget();
        assertEquals("1 / 20", count(id));
        // Browsing wraps: back from 1 goes to 20, and forward from 20 returns to 1.
        tap(id, R.id.widget_previous);
        assertEquals("20 / 20", count(id));
        tap(id, R.id.widget_previous);
        assertEquals("19 / 20", count(id));
        tap(id, R.id.widget_next);
        tap(id, R.id.widget_next);
        assertEquals("1 / 20", count(id));
    }

    @Test
    public void widgetShowsNewPackAfterSwitch() {
        PackServer server = PackServer.start();
        try {
            MainActivity main = TestSupport.launch();
            int id = placeWidget();
            assertEquals("1 / 20", count(id));
            main.findViewById(R.id.iv_switch).performClick();
            // Waits for the switcher (viewState 6) to list the 3 packs from the server.
            TestSupport.waitFor(() -> main.viewState == 6 && main.recyclerView.getAdapter().getItemCount() == 3);
            TestSupport.layout(main);
            main.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent render = TestSupport.nextStarted(main);
            assertEquals(RenderActivity.class.getName(), render.getComponent().getClassName());
            TestSupport.launch(render);
            // The chosen pack renders 12 previews under the cache's pack1/preview folder, and the
            // already placed widget now counts 1 / 12.
            assertEquals(12, new File(app.getCacheDir(), "pack1/preview").list().length);
            assertEquals("1 / 12", count(id));
        } finally {
            server.stop();
        }
    }

    @Test
    public void reminderPostsNotificationThatOpensPackSwitcher() {
        PackServer server = PackServer.start();
        try {
            TestSupport.launch();
            // Fires the alarm that the launch scheduled, then idles so the notification gets
            // posted.
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals(TestSupport.string(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(nm.getNotificationChannel(n.getChannelId()));
            // The reminder reschedules itself: there is still exactly one alarm, now 3 days away.
            assertEquals(1, alarms().getScheduledAlarms().size());
            assertEquals(3, dayOfAlarm()); // the next one

            Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
            // The notification's tap opens MainActivity, which goes straight to the pack switcher.
            MainActivity main = TestSupport.main(tapped);
            TestSupport.waitFor(() -> main.viewState == 6 && main.recyclerView.getAdapter().getItemCount() == 3);
            assertEquals(TestSupport.string(R.string.switch_pack), TestSupport.text(main, R.id.tv_toolbar_name));
        } finally {
            server.stop();
        }
    }

    /** Days from today to the next alarm, which must be at noon. */
    private int dayOfAlarm() {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // The trigger must fall exactly on 12:00:00.000.
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // The gap to today's noon, divided by 86,400,000 ms and rounded, gives whole days; a
        // one-hour clock change, such as 3 days less an hour (about 2.96), still rounds to 3.
        return Math.round((at.getTimeInMillis() - noon.getTimeInMillis()) / 86400000f);
    }

    @Test
    public void reminderFirstComesNextDayThenEveryThirdUnlessSwitchedOff() {
        Intent start = new Intent(app, MainActivity.class);
        TestSupport.main(start);
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The first start sets the reminder for the next day; a second start replaces it with one
        // 3 days ahead, still leaving a single alarm.
        assertEquals(1, dayOfAlarm());
        MainActivity main = TestSupport.main(start);
        assertEquals(1, alarms().getScheduledAlarms().size()); // replaced, not added
        assertEquals(3, dayOfAlarm());

        main.showSettings();
        // Turning the setting off cancels the alarm, and later starts schedule none.
        main.findViewById(R.id.switch_notification).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        TestSupport.main(start);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void launcherShortcutsOpenRandomSkinAndRandom3d() throws Exception {
        Intent random = shortcut("random");
        assertEquals("shortcut.action.RANDOM", random.getAction());
        MainActivity main = TestSupport.launch(random);
        // The random shortcut opens a skin page (viewState 1) whose title is the catalog name at
        // the chosen pager position.
        int pos = main.currentPagerPos;
        assertEquals(1, main.viewState);
        assertEquals(SkinCatalog.createEntries().get(pos).name, TestSupport.text(main, R.id.tv_toolbar_name));

        MainActivity viewer = TestSupport.launch(shortcut("random_3d"));
        // random_3d opens the viewer directly (viewState 4) with a renderer and its five pose
        // buttons.
        assertEquals(4, viewer.viewState);
        assertNotNull(viewer.renderer);
        assertEquals(SkinCatalog.createEntries().get(viewer.currentPagerPos).name, TestSupport.text(viewer, R.id.tv_toolbar_name));
        android.view.ViewGroup poses = viewer.findViewById(R.id.pose_buttons);
        TestSupport.waitFor(() -> poses.getChildCount() == 5); // its poses load before the test ends
    }

    /** The intent of a launcher shortcut, read from res/xml/shortcuts.xml as the launcher does. */
    private Intent shortcut(String shortcutId) throws Exception {
        String ns = "http://schemas.android.com/apk/res/android";
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        String current = null;
        // Walks the XML, keeping the id of the last shortcut tag seen and returning the first
        // intent tag inside the matching one.
        for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e != XmlResourceParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) current = xml.getAttributeValue(ns, "shortcutId");
            if (xml.getName().equals("intent") && shortcutId.equals(current)) {
                // Builds the intent from its action and target class; FLAG_ACTIVITY_NEW_TASK is
                // added because the launcher starts it from outside any task of the app.
                return new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // No matching shortcut means the XML and the test disagree, so the test fails.
        throw new AssertionError("no shortcut " + shortcutId);
    }
}
