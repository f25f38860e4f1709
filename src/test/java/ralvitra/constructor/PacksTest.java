/*
 * Robolectric tests of the pack switcher list and of switching between the default pack,
 * downloaded packs and cached packs. They also cover the rewarded-ad dialog shown before a
 * download and the banner ad. Each test runs against a PackServer started in setUp and stopped in
 * tearDown. The static helpers are shared with other test classes. followRender plays out what
 * happens after a download: home finishes, RenderActivity renders the previews, and home starts
 * again.
 */
package ralvitra.constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import ralvitra.herobrineskins.R;
import solletec.viewer.AdManager;
import standin.PackServer;

/** The pack switcher, switching packs, the rewarded ad and the banner. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {
    private PackServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = PackServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the switch button and waits for the switcher with both pack icons downloaded. */
    static void openSwitcher(MainActivity a) {
        a.switchButton.performClick();
        // Both steps are asynchronous: first the switcher state, viewState 6, then the icons of
        // packs 1 and 2, which download after the list appears.
        TestSupport.waitFor(() -> a.viewState == 6);
        TestSupport.waitFor(() -> icon(a, 1) != null && icon(a, 2) != null);
    }

    static View item(MainActivity a, int position) {
        // Laying out first makes the recycler bind its rows; findViewByPosition returns null for a
        // position that is not laid out.
        TestSupport.layout(a);
        return a.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    static String itemText(MainActivity a, int position, int id) {
        return ((TextView) item(a, position).findViewById(id)).getText().toString();
    }

    private static Drawable icon(MainActivity a, int position) {
        return ((ImageView) item(a, position).findViewById(R.id.iv_icon)).getDrawable();
    }

    /** The drawable resource that a vector icon was made from. */
    static int vectorRes(ImageView view) {
        // Reads the private mDelegateDrawable field of the view's drawable and asks Robolectric's
        // shadow which resource it was created from. This only works when the drawable has such a
        // field.
        Drawable delegate = ReflectionHelpers.getField(view.getDrawable(), "mDelegateDrawable");
        return shadowOf(delegate).getCreatedFromResId();
    }

    private static int statusIcon(MainActivity a, int position) {
        return vectorRes(item(a, position).findViewById(R.id.iv_download));
    }

    /** Follows a switch that finishes home: RenderActivity renders the previews, then home again. */
    static MainActivity followRender(MainActivity finished) {
        // The finished home must have started RenderActivity. That activity is built from the same
        // intent, and the intent it starts next is launched as the new home.
        Intent render = TestSupport.nextStarted(finished);
        assertEquals(RenderActivity.class.getName(), render.getComponent().getClassName());
        RenderActivity r = Robolectric.buildActivity(RenderActivity.class, render).setup().get();
        return TestSupport.main(TestSupport.nextStarted(r));
    }

    @Test
    public void switcherListsPacks() {
        MainActivity a = TestSupport.launch();
        openSwitcher(a);
        assertEquals(TestSupport.string(R.string.switch_pack), TestSupport.text(a, R.id.tv_toolbar_name));
        // Row 0 is the default pack with 20 skins and a done icon. Row 1 is Nether Pack with 12
        // skins and a download icon. Row 2 is End Pack with an unknown count shown as "?". The
        // icon of pack 2 is already in the cache.
        assertEquals(TestSupport.string(R.string.default_pack), itemText(a, 0, R.id.tv_name));
        assertEquals("Skins: 20", itemText(a, 0, R.id.tv_count));
        assertEquals(R.drawable.ic_done, statusIcon(a, 0));
        assertEquals("Nether Pack", itemText(a, 1, R.id.tv_name));
        assertEquals("Skins: 12", itemText(a, 1, R.id.tv_count));
        assertEquals(R.drawable.ic_download, statusIcon(a, 1));
        assertEquals("End Pack", itemText(a, 2, R.id.tv_name));
        assertEquals("Skins: ?", itemText(a, 2, R.id.tv_count));
        assertTrue(new File(a.getCacheDir(), "pack2/icon.webp").exists());

        a.findViewById(R.id.iv_back).performClick();
        assertEquals(0, a.viewState);
        assertEquals(TestSupport.string(R.string.app_name), TestSupport.text(a, R.id.tv_toolbar_name));

        openSwitcher(a);
        a.onBackPressed();
        assertEquals(0, a.viewState);

        // A new process with the list already in the cache.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity restarted = TestSupport.launch();
        openSwitcher(restarted);
        assertEquals("End Pack", itemText(restarted, 2, R.id.tv_name));

        restarted.onBackPressed();
        // With no active network, the switch button shows the network error toast and stays home
        // without opening the switcher.
        shadowOf(restarted.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        restarted.switchButton.performClick();
        assertEquals(TestSupport.string(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, restarted.viewState);
    }

    @Test
    public void tappingPacksSwitches() {
        MainActivity a = TestSupport.launch();
        openSwitcher(a);
        item(a, 1).performClick();
        // Tapping an uncached pack shows the download toast and a progress row. Home finishes when
        // the download completes, and the last progress line reads background-land.webp at 100%.
        assertEquals(TestSupport.string(R.string.snackbar_download), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, item(a, 1).findViewById(R.id.progress_layout).getVisibility());
        TestSupport.waitFor(a::isFinishing);
        assertEquals("background-land.webp... 100%", itemText(a, 1, R.id.tv_progress));

        MainActivity home = followRender(a);
        // The new home has rendered 12 previews into pack1/preview, and it uses the pack's title,
        // toolbar and status bar colours, background and first skin.
        assertEquals(12, new File(home.getCacheDir(), "pack1/preview").list().length);
        assertEquals("Nether Pack", TestSupport.text(home, R.id.tv_toolbar_name));
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) home.toolbarLayout.getBackground()).getColor());
        assertEquals(Color.parseColor("#1B5E20"), home.getWindow().getStatusBarColor());
        assertNotNull(home.findViewById(R.id.bg_layout).getBackground());
        assertEquals("Blaze Rider", ((SkinAdapter) home.recyclerView.getAdapter()).getDisplayedSkins().get(0).name);

        // The default pack switches back at once; tapping it again does nothing.
        openSwitcher(home);
        item(home, 0).performClick();
        // Switching to the default pack happens in place, without finishing, back to the 20
        // default skins.
        assertFalse(home.isFinishing());
        assertEquals(TestSupport.string(R.string.app_name), TestSupport.text(home, R.id.tv_toolbar_name));
        assertEquals(20, home.recyclerView.getAdapter().getItemCount());
        openSwitcher(home);
        int toasts = ShadowToast.shownToastCount();
        // Tapping the already selected default pack shows no toast and leaves the switcher open.
        item(home, 0).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(6, home.viewState);

        // A cached pack switches at once.
        item(home, 1).performClick();
        assertFalse(home.isFinishing());
        assertEquals(0, home.viewState);
        assertEquals("Nether Pack", TestSupport.text(home, R.id.tv_toolbar_name));
        assertEquals(12, home.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void rewardedAdStartsDownload() {
        // With ads filled, an ad is loaded when the switcher opens, and tapping uncached pack 2
        // asks through a dialog first.
        MobileAds.fillForTests(true);
        MainActivity a = TestSupport.launch();
        openSwitcher(a);
        assertTrue(AdManager.getInstance().isAdLoaded());

        int toasts = ShadowToast.shownToastCount();
        item(a, 2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining closes the dialog without a toast and leaves the progress row invisible, so no
        // download started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.INVISIBLE, item(a, 2).findViewById(R.id.progress_layout).getVisibility());

        item(a, 2).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting starts the download with its toast, ending in a finish and a render hand-off
        // to End Pack.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(again.isShowing());
        assertEquals(TestSupport.string(R.string.snackbar_download), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(a::isFinishing);
        assertEquals("End Pack", TestSupport.text(followRender(a), R.id.tv_toolbar_name));
    }

    @Test
    public void bannerIsRequested() {
        MobileAds.fillForTests(true);
        MainActivity a = TestSupport.launch();
        LinearLayout container = a.findViewById(R.id.ad_view);
        // The banner is the first child of the ad_view container and uses the banner unit id from
        // AdUnitIds.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(AdUnitIds.bannerAdUnitId, banner.getAdUnitId());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }
}
