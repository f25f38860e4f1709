/*
 * Drives the skin screens as a user would: the preview grid, search, the detail pager, favourites,
 * saving a frame, and the buttons that hand a skin to other apps. Every test launches through
 * TestSupport.launch, which passes from RenderActivity to MainActivity and lays the window out at
 * 1080x1920 so RecyclerView and ViewPager create their children. The static helpers here are
 * shared with SkinRulesTest and other tests, and most of them assume that layout has already
 * happened. Shadows of the main looper, package manager and toasts stand in for the device, so the
 * tests can read what the activity started or showed.
 */
package ralvitra.constructor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralvitra.constructor.TestSupport.launch;
import static ralvitra.constructor.TestSupport.layout;
import static ralvitra.constructor.TestSupport.string;
import static ralvitra.constructor.TestSupport.text;
import static ralvitra.constructor.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;

import ralvitra.herobrineskins.R;

/** The skins' jobs as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
    /**
     * Set in setUp after reset, once per test.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    static SkinAdapter.GridViewHolder holder(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound view. Idling
        // the looper after the scroll lets the grid bind that position first.
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return (SkinAdapter.GridViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Taps the skin at the grid position and returns the pager it opens. */
    static ViewPager open(MainActivity activity, int position) {
        // The click goes to the image view, not the item root. The window is laid out again
        // because the pager makes its pages only once it is measured.
        holder(activity, position).skinImage.performClick();
        layout(activity);
        return activity.findViewById(R.id.viewpager);
    }

    static View page(MainActivity activity) {
        // A ViewPager keeps neighbouring pages as children too, and child order need not follow
        // item order. The current page is therefore found by its skin_image tag, which is
        // transition_name formatted with the current index.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            String name = string(R.string.transition_name, pager.getCurrentItem());
            if (name.equals(child.findViewById(R.id.skin_image).getTag())) return child;
        }
        // Reached when no child carries the current tag, for example when the pager was never laid
        // out.
        throw new AssertionError("no current page");
    }

    static boolean gridShown(MainActivity activity) {
        // Opening the details detaches the grid, so being attached to the window stands for being
        // shown.
        return activity.recyclerView.isAttachedToWindow();
    }

    @Test
    public void homeGridShowsPreviewsTwoToARow() {
        MainActivity activity = launch();
        // Portrait gives two columns.
        assertEquals(2, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(SkinCatalog.createEntries().size(), activity.recyclerView.getAdapter().getItemCount());
        ImageView first = holder(activity, 0).skinImage;
        // Previews load off the main thread; waitFor runs the looper until the first image holds a
        // bitmap.
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);

        // "+land" adds landscape only for activities created afterwards, so a new home screen is
        // built to check the four-column span.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity land = TestSupport.main(new Intent(app, MainActivity.class));
        assertEquals(4, ((GridLayoutManager) land.recyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchFiltersByNameAndClearCloses() {
        MainActivity activity = launch();
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_search).getVisibility());
        EditText edit = activity.findViewById(R.id.et_search);
        // The grid filters while the text changes, in any case.
        edit.setText("kNIGHT");
        SkinAdapter grid = (SkinAdapter) activity.recyclerView.getAdapter();
        assertEquals(1, grid.getItemCount());
        assertEquals("Herobrine Knight", grid.getDisplayedSkins().get(0).name);

        // Cancel empties the field, hides the search bar and brings back the full list.
        activity.findViewById(R.id.iv_cancel).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_search).getVisibility());
        assertEquals(SkinCatalog.createEntries().size(), grid.getItemCount());
    }

    @Test
    public void detailPagesOpenSwipeAndReturn() {
        MainActivity activity = launch();
        // The pager opens at the tapped index, and the toolbar shows that skin's name.
        ViewPager pager = open(activity, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Shadow Herobrine", text(activity, R.id.tv_toolbar_name));
        // The loop keeps the last child whose left edge lies beyond the scroll offset, which is a
        // page to the right of the current one.
        View next = null; // the carousel shrinks the pages beside the current one
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() > pager.getScrollX()) next = pager.getChildAt(i);
        }
        assertTrue(next.getScaleX() < 1f);

        // Moving the pager renames the toolbar straight away.
        pager.setCurrentItem(4);
        assertEquals("Herobrine Miner", text(activity, R.id.tv_toolbar_name));
        // Both the toolbar arrow and system back return to the grid and restore the app name.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(gridShown(activity));
        assertEquals(string(R.string.app_name), text(activity, R.id.tv_toolbar_name));

        open(activity, 1);
        assertFalse(gridShown(activity));
        activity.onBackPressed();
        assertTrue(gridShown(activity));
        assertEquals(string(R.string.app_name), text(activity, R.id.tv_toolbar_name));
    }

    @Test
    public void favouritesToggleKeepAcrossRestartsAndFilterTheMenu() {
        MainActivity activity = launch();
        // Position 2 is Herobrine King, the name the favourites list checks later.
        open(activity, 2);
        View page = page(activity);
        page.findViewById(R.id.btn_favorite).performClick();
        assertEquals(string(R.string.item_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_black, star(page));
        activity.onBackPressed();

        // A new home screen within the same test still finds the favourite, because it is stored
        // through PreferenceStore rather than kept in the activity.
        MainActivity again = TestSupport.main(new Intent(app, MainActivity.class));
        NavigationTest.menu(again, R.string.menu_favorites);
        assertEquals(string(R.string.title_favorite), text(again, R.id.tv_toolbar_name));
        SkinAdapter grid = (SkinAdapter) again.recyclerView.getAdapter();
        assertEquals(1, grid.getItemCount());
        assertEquals("Herobrine King", grid.getDisplayedSkins().get(0).name);

        open(again, 0);
        page = page(again);
        assertEquals(R.drawable.ic_star_black, star(page));
        // Removing the last favourite while in the favourites view goes back to that grid, now
        // empty, and keeps the favourites title.
        page.findViewById(R.id.btn_favorite).performClick();
        assertEquals(string(R.string.item_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(gridShown(again));
        assertEquals(string(R.string.title_favorite), text(again, R.id.tv_toolbar_name));
        assertEquals(0, again.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void saveSkinAsksForStorageThenWritesTheFrame() {
        MainActivity activity = launch();
        open(activity, 2);
        // The first press asks for storage; replying -1 (denied) shows the error toast and writes
        // nothing.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        page(activity).findViewById(R.id.btn_download).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(storage[0], asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, storage, new int[]{-1});
        assertEquals(string(R.string.error_write_external_storage), ShadowToast.getTextOfLatestToast());

        // A second press asks again. Granting in the shadow and replying 0 lets the frame be
        // written.
        page(activity).findViewById(R.id.btn_download).performClick();
        shadowOf(app).grantPermissions(storage);
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, storage, new int[]{0});
        // The file is named after the skin.
        File saved = new File(Environment.getExternalStorageDirectory(), "Minecraft PE/Herobrine King.png");
        Bitmap frame = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(64, frame.getWidth());
        assertEquals(64, frame.getHeight());
        // The confirmation toast ends with the full path of the saved file.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getAbsolutePath()));
    }

    @Test
    public void editorWardrobeAndPaperButtons() throws Exception {
        MainActivity activity = launch();
        open(activity, 1);
        View page = page(activity);
        TextView edit = page.findViewById(R.id.tv_edit);
        // Before the editor is installed, its label reads "Ad" in yellow. With nothing able to
        // open a market link, a press only shows the error toast.
        assertEquals("Ad", edit.getText().toString());
        assertEquals(app.getColor(R.color.yellow), edit.getCurrentTextColor());
        page.findViewById(R.id.btn_edit).performClick();
        assertEquals(string(R.string.error_missing_market), ShadowToast.getTextOfLatestToast());

        // Once a market viewer exists, each button opens the store page for its own app id.
        addViewer(app, "com.example.store", Intent.ACTION_VIEW, "market", null);
        int[] buttons = {R.id.btn_edit, R.id.btn_wardrobe, R.id.btn_paper};
        int[] ids = {R.string.editor_id, R.string.wardrobe_id, R.string.paper_id};
        for (int i = 0; i < 3; i++) {
            page.findViewById(buttons[i]).performClick();
            assertEquals("market://details?id=" + string(ids[i]),
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // All three apps installed: each takes only its own action, so each button reaches its app.
        int[] actions = {R.string.editor_intent, R.string.wardrobe_intent, R.string.paper_intent};
        // Each app is installed with an activity that takes only its own action for PNG data.
        for (int i = 0; i < 3; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = string(ids[i]);
            shadowOf(app.getPackageManager()).installPackage(info);
            addViewer(app, info.packageName, string(actions[i]), null, "image/png");
        }
        // Reopening makes the page check the installed apps again, so the label becomes
        // detail_edit in white.
        activity.onBackPressed();
        open(activity, 1);
        page = page(activity);
        edit = page.findViewById(R.id.tv_edit);
        assertEquals(string(R.string.detail_edit), edit.getText().toString());
        assertEquals(app.getColor(R.color.white), edit.getCurrentTextColor());
        for (int i = 0; i < 3; i++) {
            page.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // Exactly one activity resolves each sent intent, so the three actions do not overlap.
            List<ResolveInfo> takers = app.getPackageManager().queryIntentActivities(sent, 0);
            assertEquals(1, takers.size());
            assertEquals(string(ids[i]), takers.get(0).activityInfo.packageName);
            // The skin is shared through a content URI with a read grant. The cached file behind
            // that URI is checked after the loop to be 64 wide.
            assertEquals("content://ralvitra.herobrineskins/images/shared_image.png", sent.getDataString());
            assertEquals("image/png", sent.getType());
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        assertEquals(64, BitmapFactory.decodeFile(app.getCacheDir() + "/images/shared_image.png").getWidth());
    }

    /** Installs an activity of the given app that takes the action for the given scheme or type. */
    static void addViewer(Application app, String packageName, String action, String scheme, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Open");
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so the filter needs it to match.
        // Scheme and type are each optional, so one helper serves both market links and image
        // shares.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        // The activity must exist before a filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static int star(View page) {
        // The star's drawable wraps another drawable in mDelegateDrawable. That inner drawable's
        // shadow records the resource id it was created from, which the tests compare with
        // ic_star_black.
        Object delegate = ReflectionHelpers.getField(((ImageView) page.findViewById(R.id.iv_favorite)).getDrawable(),
                "mDelegateDrawable");
        return shadowOf((Drawable) delegate).getCreatedFromResId();
    }

    /** A downloaded pack as the switcher leaves it: in the stored list, selected, its files cached. */
    static JsonSkin installPack(Application app) throws IOException {
        JsonSkin pack;
        // Uses the first pack from the stub server list, read relative to the test working
        // directory.
        try (Reader json = new FileReader("stubs/server/new_skins.json")) {
            List<JsonSkin> packs = new Gson().fromJson(json, new JsonSkinListType().getType());
            pack = packs.get(0);
        }
        // Copies the pack's images into its cache folder and gives every entry a preview, each a
        // copy of maps.png.
        Path folder = app.getCacheDir().toPath().resolve(pack.getFolder());
        Files.createDirectories(folder.resolve("preview"));
        for (String name : new String[]{"maps.png", "background.webp", "background-land.webp", "icon.webp"}) {
            Files.copy(Paths.get("stubs/server", pack.getFolder(), name), folder.resolve(name));
        }
        for (int i = 0; i < pack.getArray().size(); i++) {
            Files.copy(folder.resolve("maps.png"), folder.resolve("preview/i" + i + ".png"));
        }
        // The stored list and selected id match what the switcher writes, so a MainActivity
        // started directly loads this pack.
        PreferenceStore.putSkinSet(app, new LinkedHashSet<>(List.of(pack)), "PACK_LIST");
        PreferenceStore.putInt(app, "PACK_TYPE", pack.getId());
        return pack;
    }
}
