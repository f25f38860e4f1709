/*
 * Robolectric tests of the rules the pack download jobs follow when they fail or are delayed. A
 * test-owned HTTP server on a free local port takes over the pack file storage and answers with
 * 404s, cut-off bodies or held-back responses, while the tests check logs, toasts, cached files,
 * viewState and PACK_TYPE. One CountDownLatch gate lets a handler hold back a response until the
 * test or tearDown releases it. Other tests cover a stored pack selection whose pack is no longer
 * saved, and putting the default pack first in a pack list.
 */
package ralvitra.constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ralvitra.herobrineskins.R;
import standin.PackServer;

/** The rules the pack jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PackRulesTest {
    private PackServer packServer;
    /**
     * Null until serveFiles runs; tearDown stops it only if it was created.
     */
    private HttpServer files;
    /**
     * Handlers blocked in waitGate resume once this reaches zero.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() {
        TestSupport.reset();
        packServer = PackServer.start();
    }

    @After
    public void tearDown() {
        // Releasing the gate before stopping the servers lets any handler still waiting in
        // waitGate return.
        gate.countDown();
        if (files != null) files.stop(0);
        packServer.stop();
    }

    /** From now on the pack files come from a server of the test's own on 127.0.0.1. */
    private void serveFiles(HttpHandler handler) throws IOException {
        // Port 0 asks for any free port, and the port actually bound is read back to build the
        // storage URL, so only requests made after this call reach the handler.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", handler);
        files.start();
        System.setProperty(PackServer.STORAGE_URL_PROPERTY, "http://127.0.0.1:" + files.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        // The body is the file under stubs/server at the request path: a request for
        // /pack1/maps.png reads stubs/server/pack1/maps.png, sent with status 200 and its exact
        // length.
        byte[] body = Files.readAllBytes(Paths.get("stubs/server" + exchange.getRequestURI().getPath()));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void waitGate() throws IOException {
        try {
            // The wait is capped at 90 seconds, and its boolean result is ignored, so the handler
            // goes on to answer after that time either way.
            gate.await(90, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Interruption is rethrown as IOException because that is the only checked exception
            // HttpHandler.handle may throw.
            throw new IOException(e);
        }
    }

    private static long logged(String text) {
        // Counts the messages logged under the Answers tag that contain the text; tests poll this
        // to know how many download attempts have finished.
        return ShadowLog.getLogsForTag("Answers").stream().filter(l -> l.msg.contains(text)).count();
    }

    private static MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestSupport.layout(a);
        return a;
    }

    /** Still on the switcher with the default pack, and the given pack file is not kept. */
    private static void assertNotSwitched(MainActivity a, String missing) {
        assertFalse(a.isFinishing());
        // The tests treat viewState 6 as the switcher and PACK_TYPE 0 as the default pack.
        assertEquals(6, a.viewState);
        assertEquals(0, PreferenceStore.getInt(a, "PACK_TYPE", 0));
        assertFalse(new File(a.getCacheDir(), missing).exists());
    }

    @Test
    public void failedDownloadsChangeNothing() throws IOException {
        serveFiles(exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // The pack list answered with 404: the switcher does not open.
        System.setProperty(PackServer.FILES_URL_PROPERTY, System.getProperty(PackServer.STORAGE_URL_PROPERTY));
        MainActivity a = home();
        a.switchButton.performClick();
        // The log names the cache directory, the list file and the 404 code. Waiting for exactly
        // one such line shows that the list download was tried once and failed.
        TestSupport.waitFor(() -> logged("new-list.json, pack - " + a.getCacheDir() + ", file url - new_skins.json, response code - 404") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed list leaves home at viewState 0.
        assertEquals(0, a.viewState);

        // The list now loads from the pack server, while the pack files still come from the 404
        // server.
        System.setProperty(PackServer.FILES_URL_PROPERTY, packServer.url());
        a.switchButton.performClick();
        TestSupport.waitFor(() -> a.viewState == 6);
        // Each pack file answered with 404.
        PacksTest.item(a, 1).performClick();
        // The count rises only after the pack's file requests are answered with 404.
        TestSupport.waitFor(() -> logged("res_code- 404") == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSwitched(a, "pack1/maps.png");
        // The server is gone.
        files.stop(0);
        PacksTest.item(a, 2).performClick();
        // With the server stopped, connections fail, and the job logs an IOException for each file
        // instead of a response code.
        TestSupport.waitFor(() -> logged("downloadFile IOException") == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSwitched(a, "pack2/maps.png");
    }

    @Test
    public void brokenOffDownloadsKeepNoPartAndSayTheyFailed() throws IOException {
        // Every file breaks off halfway through its body.
        serveFiles(exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/server" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            // Only half the declared length is written before closing, so the client receives
            // fewer bytes than the Content-Length says.
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.close();
        });
        String failed = TestSupport.string(R.string.error_download);
        // The pack list: no part of it is kept, and the user is told.
        System.setProperty(PackServer.FILES_URL_PROPERTY, System.getProperty(PackServer.STORAGE_URL_PROPERTY));
        MainActivity a = home();
        a.switchButton.performClick();
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The cut-off list is not left in the cache, and home stays at viewState 0.
        assertFalse(new File(a.getCacheDir(), "new-list.json").exists());
        assertEquals(0, a.viewState);

        // A whole list, then the packs' icons and files.
        System.setProperty(PackServer.FILES_URL_PROPERTY, packServer.url());
        // Clearing toasts makes the later wait match only a toast from the pack download, not the
        // one from the list.
        ShadowToast.reset();
        a.switchButton.performClick();
        TestSupport.waitFor(() -> a.viewState == 6);
        // The icons are cut off too: each failure is logged and no part of the icon file is kept.
        TestSupport.waitFor(() -> logged("Error with download , pack - " + a.getCacheDir() + "/pack1/icon.webp") > 0);
        assertFalse(new File(a.getCacheDir(), "pack1/icon.webp").exists());
        PacksTest.item(a, 1).performClick();
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNotSwitched(a, "pack1/maps.png");
    }

    @Test
    public void selectedPackNoLongerSavedFallsBackToTheDefault() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.launch(); // the default pack's previews are made
        // Pack 1 is still selected, but only pack 2 is saved.
        PreferenceStore.putSkinSet(app, new LinkedHashSet<>(List.of(new JsonSkin(2, "RW5k", "pack2"))), "PACK_LIST");
        PreferenceStore.putInt(app, "PACK_TYPE", 1);
        // Launching with PACK_TYPE 1 while only pack 2 is saved shows the app-name title and
        // writes PACK_TYPE back to 0.
        assertEquals(app.getString(R.string.app_name), TestSupport.text(TestSupport.launch(), R.id.tv_toolbar_name));
        assertEquals(0, PreferenceStore.getInt(app, "PACK_TYPE", 0));

        PreferenceStore.putInt(app, "PACK_TYPE", 1); // the home screen made again, e.g. on rotation
        assertEquals(app.getString(R.string.app_name), TestSupport.text(TestSupport.main(new Intent()), R.id.tv_toolbar_name));
        assertEquals(0, PreferenceStore.getInt(app, "PACK_TYPE", 0));

        // A widget is created so SkinWidget broadcasts have an id to update.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SkinWidget.class, R.layout.widget_skin);
        // PACK_TYPE is set to 1 again before each broadcast so that each new receiver meets the
        // missing pack on its own.
        PreferenceStore.putInt(app, "PACK_TYPE", 1);
        // A phone hands each broadcast to a new receiver.
        new SkinWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // The widget falls back to the default pack's 20 skins and starts at 1 / 20;
        // ACTION_PREVIOUS from the first skin wraps to 20 / 20.
        assertEquals("1 / 20", widgetCount(app, id));
        PreferenceStore.putInt(app, "PACK_TYPE", 1);
        new SkinWidget().onReceive(app, new Intent("ACTION_PREVIOUS").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("20 / 20", widgetCount(app, id));
        assertEquals(0, PreferenceStore.getInt(app, "PACK_TYPE", 0));
    }

    private static String widgetCount(Context app, int id) {
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        return ((TextView) view.findViewById(R.id.widget_count)).getText().toString();
    }

    @Test
    public void timedOutDownloadShowsToast() throws IOException {
        MainActivity a = home();
        // The switcher opens before serveFiles, so the list and icons come from the pack server
        // and only the pack's files reach the new handler.
        PacksTest.openSwitcher(a);
        // The server never answers for the last file (OkHttp gives up after 30 s).
        serveFiles(exchange -> {
            // Only background-land.webp is held back, for up to 90 seconds; every other file is
            // answered at once.
            if (exchange.getRequestURI().getPath().endsWith("background-land.webp")) waitGate();
            answer(exchange);
        });
        PacksTest.item(a, 2).performClick();
        String timeout = TestSupport.string(R.string.network_timeout);
        TestSupport.waitFor(() -> timeout.equals(ShadowToast.getTextOfLatestToast()));
        // Files that finished before the stalled one are kept, but the stalled file is not, and
        // the selection stays on the default pack.
        assertTrue(new File(a.getCacheDir(), "pack2/maps.png").exists());
        assertNotSwitched(a, "pack2/background-land.webp");
    }

    @Test
    public void pendingPackAppliedOnResume() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity a = controller.get();
        PacksTest.openSwitcher(a);
        serveFiles(exchange -> {
            // Every file is held back until the gate opens, so the download is still under way
            // when the activity pauses.
            waitGate();
            answer(exchange);
        });
        PacksTest.item(a, 1).performClick();
        // Pausing before the gate opens means the download finishes while the activity is paused.
        controller.pause();
        gate.countDown();
        // A download that finishes while paused is kept as pending skins, and the activity does
        // not finish.
        TestSupport.waitFor(() -> !SkinManager.getInstance().getPendingSkins().isEmpty());
        assertFalse(a.isFinishing());

        // Resuming applies the pending pack: the pending list empties, PACK_TYPE becomes 1, and
        // the render hand-off shows Nether Pack.
        controller.resume();
        assertTrue(SkinManager.getInstance().getPendingSkins().isEmpty());
        assertEquals(1, PreferenceStore.getInt(a, "PACK_TYPE", 0));
        assertEquals("Nether Pack", TestSupport.text(PacksTest.followRender(a), R.id.tv_toolbar_name));
    }

    @Test
    public void defaultPackPutFirst() {
        Context app = RuntimeEnvironment.getApplication();
        List<JsonSkin> packs = new ArrayList<>(Arrays.asList(new JsonSkin(1, "TmV0aGVy", "pack1"), new JsonSkin(2, "RW5k", "pack2")));
        // ensureDefaultPack inserts an entry with id 0 and the default_pack name at index 0 and
        // keeps the other packs in order behind it.
        SkinUtils.ensureDefaultPack(app, packs);
        assertEquals(3, packs.size());
        assertEquals(0, packs.get(0).getId());
        assertEquals(app.getString(R.string.default_pack), packs.get(0).getName());
        assertEquals(1, packs.get(1).getId());

        // A second call adds nothing, so the size stays 3.
        SkinUtils.ensureDefaultPack(app, packs);
        assertEquals(3, packs.size());
    }
}
