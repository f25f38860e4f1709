/*
 * Robolectric tests that drive MainActivity through its overflow menu, how-to and settings
 * screens, back presses, the first-run hint, the pack switcher and the scene changes between grid
 * and skin page. They check toolbar titles, visible views, started intents, alarms and stored
 * preferences. Every test starts from TestSupport.reset in setUp and launches or restarts the
 * activity through TestSupport, so anything carried from one run to the next within a test lives
 * in PreferenceStore. The static menu helper is also used by other test classes.
 */
package ralvitra.constructor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralvitra.constructor.SkinsTest.gridShown;
import static ralvitra.constructor.SkinsTest.holder;
import static ralvitra.constructor.SkinsTest.open;
import static ralvitra.constructor.SkinsTest.page;
import static ralvitra.constructor.TestSupport.launch;
import static ralvitra.constructor.TestSupport.layout;
import static ralvitra.constructor.TestSupport.string;
import static ralvitra.constructor.TestSupport.text;
import static ralvitra.constructor.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import ralvitra.herobrineskins.R;
import standin.PackServer;

/** The menu, how-to, settings, back presses, the hint and the screen changes. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * The application context, fetched after the reset in each test; used for preferences, system
     * services and resolving expected strings.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the overflow menu with the ⋮ button and picks the item with the given title. */
    static void menu(MainActivity activity, int title) {
        // The ⋮ button is tapped once per call, so each pick opens a fresh popup.
        ListView list = openMenu(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by comparing their toString with the resolved title string, so
            // adapter items must render as their titles. The first match is clicked and the screen
            // laid out before returning.
            if (list.getAdapter().getItem(i).toString().equals(string(title))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                layout(activity);
                return;
            }
        }
        // A title with no matching item fails the test here instead of letting it go on from the
        // wrong screen.
        throw new AssertionError("no menu item " + string(title));
    }

    private static ListView openMenu(MainActivity activity) {
        // The menu appears in a popup window of its own; idling the main looper lets that window
        // be added before the window list is read.
        activity.findViewById(R.id.iv_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's window manager shadow records every added root view in order.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = null;
        // Windows are searched from the newest backwards and the loop stops at the first one that
        // holds a ListView, so the popup just opened is found before any older window.
        for (int i = windows.size() - 1; list == null; i--) list = listIn(windows.get(i));
        return list;
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, otherwise the first
     * ListView among its children in child order, or null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Until this runs, market links have no handler: in the settings test the more-apps tap shows
     * the missing-market toast before this call and starts a market intent after it.
     */
    private void addStore() throws Exception {
        SkinsTest.addViewer(app, "com.example.store", Intent.ACTION_VIEW, "market", null);
    }

    /**
     * A new MainActivity from an explicit intent acts as the app's next run; preferences written
     * by the earlier instance are still there.
     */
    private MainActivity restart() {
        return TestSupport.main(new Intent(app, MainActivity.class));
    }

    private static String title(MainActivity activity) {
        return text(activity, R.id.tv_toolbar_name);
    }

    /**
     * Home answers back with an AlertDialog; the cast and the isShowing check fail the test if no
     * dialog appears.
     */
    private static AlertDialog backDialog(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void overflowMenuOpensFavouritesHowToAndSettings() {
        MainActivity activity = launch();
        // The menu is expected to hold exactly three items: favourites, how-to and settings.
        assertEquals(3, openMenu(activity).getAdapter().getCount());

        menu(activity, R.string.menu_favorites);
        assertEquals(string(R.string.title_favorite), title(activity));
        menu(activity, R.string.menu_how_to);
        assertEquals(string(R.string.howtous), title(activity));
        menu(activity, R.string.menu_settings);
        assertEquals(string(R.string.settings), title(activity));
        assertTrue(activity.findViewById(R.id.switch_notification).isAttachedToWindow());
    }

    @Test
    public void howToShowsTextAndVersionThenBackReturns() {
        MainActivity activity = launch();
        menu(activity, R.string.menu_how_to);
        TextView version = activity.findViewById(R.id.tv_version);
        assertTrue(version.isAttachedToWindow());
        assertEquals("Version 1.0.11 (11)", version.getText().toString());
        // The how-to screen replaces the grid, and its back arrow must restore both the grid and
        // the app-name title.
        assertFalse(gridShown(activity));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(gridShown(activity));
        assertEquals(string(R.string.app_name), title(activity));
    }

    @Test
    public void settingsSwitchMoreAppsShareAndBack() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.string.menu_settings);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Switch reminder = activity.findViewById(R.id.switch_notification);
        // The reminder starts on. Each getBoolean passes the opposite of the expected value as its
        // default, so the assertion only holds if the key was actually written.
        assertTrue(reminder.isChecked());
        reminder.performClick();
        assertFalse(PreferenceStore.getBoolean(app, "NOTIFICATION_ON", true));
        // Turning the reminder off cancels the scheduled alarm, and turning it on schedules one
        // again.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        reminder.performClick();
        assertTrue(PreferenceStore.getBoolean(app, "NOTIFICATION_ON", false));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        activity.findViewById(R.id.tv_more_apps).performClick();
        assertEquals(string(R.string.error_missing_market), ShadowToast.getTextOfLatestToast());
        addStore();
        activity.findViewById(R.id.tv_more_apps).performClick();
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits inside a chooser intent. It is share_app_default_text filled with
        // the hashtag string and the store URL built from the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.share_app_default_text, string(R.string.app_name_hash),
                string(R.string.app_url, app.getPackageName())), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(gridShown(activity));
        assertEquals(string(R.string.app_name), title(activity));
    }

    @Test
    public void backOnHomeAsksToRateOrToLeave() throws Exception {
        MainActivity first = launch();
        // First run: the negative button only closes the dialog. The positive button, labelled
        // ex_n, finishes the activity and records the run, so NUMBER_RUNNINGS is 1.
        AlertDialog exit = backDialog(first);
        assertEquals(string(R.string.ex_a), message(exit));
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(exit.isShowing());
        assertFalse(first.isFinishing());
        exit = backDialog(first);
        assertEquals(string(R.string.ex_n), exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(first.isFinishing());
        assertEquals(1, PreferenceStore.getInt(app, "NUMBER_RUNNINGS", 0));

        // Second run, with a store app present: back offers rating instead. The positive button
        // opens this package's market details page without finishing, and the negative button in
        // the next dialog finishes and raises the count to 2.
        addStore();
        MainActivity second = restart();
        AlertDialog rate = backDialog(second);
        assertEquals(string(R.string.extwo_a), message(rate));
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(second).getNextStartedActivity().getDataString());
        assertFalse(second.isFinishing());
        backDialog(second).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(second.isFinishing());
        assertEquals(2, PreferenceStore.getInt(app, "NUMBER_RUNNINGS", 0));
    }

    @Test
    public void backClosesTheVideoPreviewFirst() {
        MainActivity activity = launch();
        // The first tap launches a picker for a result, which is answered RESULT_OK with an empty
        // intent; the second tap then shows the preview.
        activity.videoButton.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        activity.videoButton.performClick();
        assertEquals(View.VISIBLE, activity.videoPreview.getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        // Back must only hide the preview and clear videoPath. The latest dialog is unchanged, so
        // no exit dialog was opened by this press.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.videoPreview.getVisibility());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(activity.videoPath);
    }

    @Test
    public void hintShowsUnderTheSwitchButtonOnlyOnce() {
        MainActivity activity = launch();
        // The hint appears after up to one second of main-looper time, with the switch button
        // tinted red while it shows; dismissing it sets the background back to transparent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.popupWindow.isShowing());
        assertEquals(string(R.string.hint_switch), ((TextView) activity.popupWindow.getContentView()).getText().toString());
        assertEquals(app.getColor(R.color.red), ((ColorDrawable) activity.switchButton.getBackground()).getColor());
        activity.popupWindow.dismiss();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.switchButton.getBackground()).getColor());

        MainActivity again = restart();
        // Even after two seconds the restarted activity never creates the popup, so the hint shows
        // once across runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(again.popupWindow);
    }

    @Test
    public void backFromThePackSwitcherReturnsHome() throws Exception {
        // With a pack installed, home opens on "Nether Pack" with a bitmap background. Opening the
        // switcher swaps that background, and both the back arrow and the system back must restore
        // the pack's title and its 12 skins.
        SkinsTest.installPack(app);
        PackServer server = PackServer.start();
        try {
            MainActivity activity = launch();
            View background = activity.findViewById(R.id.bg_layout);
            Drawable packBackground = background.getBackground();
            openSwitcher(activity);
            assertNotSame(packBackground, background.getBackground());
            activity.findViewById(R.id.iv_back).performClick();
            assertEquals("Nether Pack", title(activity));
            assertEquals(12, ((SkinAdapter) activity.recyclerView.getAdapter()).getDisplayedSkins().size());
            assertTrue(background.getBackground() instanceof BitmapDrawable);

            openSwitcher(activity);
            activity.onBackPressed();
            assertEquals("Nether Pack", title(activity));
            assertEquals(12, activity.recyclerView.getAdapter().getItemCount());
        } finally {
            // Stopped in finally so a failed assertion still frees the server.
            server.stop();
        }
    }

    private static void openSwitcher(MainActivity activity) {
        activity.switchButton.performClick();
        // The switcher opens asynchronously, so this polls until the toolbar shows the switch_pack
        // title.
        waitFor(() -> string(R.string.switch_pack).equals(title(activity)));
    }

    @Test
    public void gridAndPageChangeAsSceneTransitionsWithSharedNames() {
        MainActivity activity = launch();
        ViewGroup frame = activity.findViewById(R.id.frame_layout);
        // The frame's current Scene identifies which screen was last entered through a scene
        // change.
        Scene home = Scene.getCurrentScene(frame);
        SkinAdapter.GridViewHolder item = holder(activity, 3);
        open(activity, 3);
        assertNotSame(home, Scene.getCurrentScene(frame));
        View page = page(activity);
        // The grid item and the page share transition names: the image is named transition_name
        // formatted with 3, and the item's root matches pager_main_layout. Shared-element
        // transitions pair views by these names.
        assertEquals(string(R.string.transition_name, 3), item.skinImage.getTransitionName());
        assertEquals(item.skinImage.getTransitionName(), page.findViewById(R.id.skin_image).getTransitionName());
        assertEquals(item.itemView.getTransitionName(), page.findViewById(R.id.pager_main_layout).getTransitionName());

        Scene detail = Scene.getCurrentScene(frame);
        // Back changes the scene again and brings the grid back.
        activity.onBackPressed();
        assertNotSame(detail, Scene.getCurrentScene(frame));
        assertTrue(gridShown(activity));
    }

    @Test
    public void runCountCountsOnlyRunsThatReachTheBackDialog() {
        // The first run never reaches the back dialog and is not counted. The second run shows the
        // dialog twice, still with the ex_a message, and the count ends at 1.
        launch();
        MainActivity second = restart();
        backDialog(second).dismiss();
        assertEquals(string(R.string.ex_a), message(backDialog(second)));
        assertEquals(1, PreferenceStore.getInt(app, "NUMBER_RUNNINGS", 0));
    }

    @Test
    public void backReturnsToTheGridTheScreenCameFrom() {
        MainActivity activity = launch();
        open(activity, 4);
        // Skin 4 is favourited from its page, so the favourites grid holds one skin.
        page(activity).findViewById(R.id.btn_favorite).performClick();
        activity.onBackPressed();
        menu(activity, R.string.menu_favorites);

        menu(activity, R.string.menu_how_to);
        // How-to, settings and a skin page opened from favourites all return to the favourites
        // grid, whether by back or by the back arrow.
        activity.onBackPressed();
        assertGrid(activity, R.string.title_favorite, 1);
        menu(activity, R.string.menu_settings);
        activity.findViewById(R.id.iv_back).performClick();
        assertGrid(activity, R.string.title_favorite, 1);
        open(activity, 0);
        activity.onBackPressed();
        assertGrid(activity, R.string.title_favorite, 1);
        // Only back on the favourites grid itself returns to the full catalogue, and settings
        // opened from there returns to the catalogue too.
        activity.onBackPressed();
        assertGrid(activity, R.string.app_name, SkinCatalog.createEntries().size());
        menu(activity, R.string.menu_settings);
        activity.onBackPressed();
        assertGrid(activity, R.string.app_name, SkinCatalog.createEntries().size());
    }

    @Test
    public void recreatedHomeEndsTheOldLoaderThreads() throws InterruptedException {
        MainActivity old = launch();
        // Recreating builds a new activity. Each loader thread of the old instance gets up to five
        // seconds to end before the test asserts it is no longer alive.
        TestSupport.controller.recreate(); // e.g. on rotation
        for (String name : new String[]{"thumbLoader", "packLoader"}) {
            Thread loader = ReflectionHelpers.getField(old, name);
            loader.join(5000);
            assertFalse(name, loader.isAlive());
        }
    }

    /**
     * Checks that the grid shows, with the given title and exactly that many items in the adapter.
     */
    private static void assertGrid(MainActivity activity, int title, int skins) {
        assertTrue(gridShown(activity));
        assertEquals(string(title), title(activity));
        assertEquals(skins, activity.recyclerView.getAdapter().getItemCount());
    }
}
