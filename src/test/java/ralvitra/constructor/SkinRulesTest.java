/*
 * Pins the rules behind the skins' data: which 64x64 tile of a sheet a frame number selects, and
 * how the grid filter matches names. It also covers how positions shift after a removal, how skin
 * and pack sets round-trip through PreferenceStore, and where a downloaded pack keeps its
 * favourites. Malformed stored sets must come back empty rather than throw. The tests reuse
 * SkinsTest's open, page and installPack helpers and TestSupport.launch, so they drive the real
 * activities along the same launcher path a user takes.
 */
package ralvitra.constructor;

import static org.junit.Assert.*;
import static ralvitra.constructor.SkinsTest.open;
import static ralvitra.constructor.SkinsTest.page;
import static ralvitra.constructor.TestSupport.launch;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ralvitra.herobrineskins.R;

/** The rules the skins' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SkinRulesTest {
    /**
     * Assigned in setUp, after reset, so it always refers to the current test's application.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void cropSkinFrameCountsFromOneTenToARow() {
        // The sheet holds 64-pixel tiles, 10 across and 3 down, for 30 tiles in all.
        Bitmap sheet = Bitmap.createBitmap(640, 192, Bitmap.Config.ARGB_8888);
        for (int tile = 0; tile < 30; tile++) {
            // Each tile's top-left pixel carries its number plus one in the low colour bits. For
            // example, tile 12 at (128,64) gets 13.
            sheet.setPixel(tile % 10 * 64, tile / 10 * 64, 0xff000000 | (tile + 1));
        }
        for (int frame = 1; frame <= 30; frame++) {
            // Frames count from 1 and run along rows. Frame 13 is tile 12, at column 2 and row 1,
            // so the cut's (0,0) holds 13.
            Bitmap cut = SkinUtils.cropSkinFrame(sheet, frame);
            assertEquals(64, cut.getWidth());
            assertEquals(64, cut.getHeight());
            assertEquals("frame " + frame, 0xff000000 | frame, cut.getPixel(0, 0));
        }
    }

    @Test
    public void filterMatchesPartOfTheNameInAnyCase() {
        // The adapter starts on the full catalog, with a click listener that does nothing.
        SkinAdapter grid = new SkinAdapter((view, position) -> { }, SkinCatalog.createEntries(), null, null);
        // Upper-case "ICE" still matches "Ice Herobrine", and nothing else.
        grid.filter("ICE");
        assertEquals(List.of("Ice Herobrine"), names(grid));
        // The query is matched as a substring with its space included. Results keep catalog order,
        // Knight before King.
        grid.filter("brine k");
        assertEquals(List.of("Herobrine Knight", "Herobrine King"), names(grid));
        grid.filter("nobody");
        assertEquals(0, grid.getItemCount());
        // An empty query restores every entry.
        grid.filter("");
        assertEquals(SkinCatalog.createEntries().size(), grid.getItemCount());
    }

    private static List<String> names(SkinAdapter grid) {
        List<String> names = new ArrayList<>();
        for (SkinEntry skin : grid.getDisplayedSkins()) names.add(skin.name);
        return names;
    }

    @Test
    public void skinsAfterARemovedOneOpenThemselves() {
        MainActivity activity = launch();
        // Scrolls and runs the looper so the grid has bound item views before the list changes.
        SkinsTest.holder(activity, 1);
        // After the first skin is removed, position 0 holds the skin that was at position 1. The
        // pager it opens must name that skin, not the removed one.
        activity.gridAdapter.removeSkin(activity.gridAdapter.getDisplayedSkins().get(0));
        TestSupport.layout(activity);
        open(activity, 0);
        assertEquals("Herobrine Knight", TestSupport.text(activity, R.id.tv_toolbar_name));
    }

    @Test
    public void storedSetsComeBackEqualAndMalformedOnesEmpty() throws Exception {
        // A LinkedHashSet keeps insertion order, so comparing as lists checks the order as well as
        // the content.
        LinkedHashSet<SkinEntry> skins = new LinkedHashSet<>(SkinCatalog.createEntries().subList(0, 3));
        PreferenceStore.putSkinEntrySet(app, skins, "SET");
        LinkedHashSet<SkinEntry> back = PreferenceStore.parseSkinEntrySet(PreferenceStore.getString(app, "SET", null));
        assertEquals(new ArrayList<>(skins), new ArrayList<>(back));
        // A freshly built entry is found in the set, so entries compare by value.
        assertTrue(back.contains(new SkinEntry("Herobrine King", "i2.png", "f2.png")));

        JsonSkin pack = SkinsTest.installPack(app);
        LinkedHashSet<JsonSkin> packs = PreferenceStore.parseSkinSet(PreferenceStore.getString(app, "PACK_LIST", null));
        JsonSkin stored = packs.iterator().next();
        // A pack with the same id but a different name and folder counts as equal, so pack
        // equality rests on the id. The field checks that follow show the stored copy kept its
        // data.
        assertTrue(packs.contains(new JsonSkin(pack.getId(), "other", "other")));
        assertEquals(pack.getFolder(), stored.getFolder());
        assertEquals(pack.getArray(), stored.getArray());
        assertEquals(pack.getHashtag(), stored.getHashtag());

        // A valid serialized stream holding a String, encoded as Base64, covers the case of a
        // readable object of the wrong type.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject("not a set");
        }
        String notASet = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        // The three inputs are text that is not Base64, a short Base64 value, and the wrong-typed
        // stream. Each must give an empty set of either kind.
        for (String bad : new String[]{"%%% not base64 %%%", "AAAA", notASet}) {
            assertEquals(0, PreferenceStore.parseSkinEntrySet(bad).size());
            assertEquals(0, PreferenceStore.parseSkinSet(bad).size());
        }
    }

    @Test
    public void downloadedPackKeepsItsFavouritesUnderItsStoredName() throws Exception {
        MainActivity home = launch();
        // The first built-in skin is favourited before any pack is selected, so it goes to the
        // default list.
        open(home, 0);
        page(home).findViewById(R.id.btn_favorite).performClick();

        JsonSkin pack = SkinsTest.installPack(app);
        // The new home screen picks up the pack that installPack stored and selected.
        MainActivity activity = TestSupport.main(new Intent(app, MainActivity.class));
        NavigationTest.menu(activity, R.string.menu_favorites);
        // The pack's favourites start empty; the built-in favourite does not appear here.
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        activity.onBackPressed();
        open(activity, 1);
        page(activity).findViewById(R.id.btn_favorite).performClick();
        activity.onBackPressed();
        // Reopening makes the page read the star state again from storage.
        open(activity, 1);
        assertEquals(R.drawable.ic_star_black, SkinsTest.star(page(activity)));
        activity.onBackPressed();
        NavigationTest.menu(activity, R.string.menu_favorites);
        SkinEntry second = ((SkinAdapter) activity.recyclerView.getAdapter()).getDisplayedSkins().get(0);
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        // The favourite is the pack's second entry, with preview i1.png.
        assertEquals("i1.png", second.previewName);

        // The favourites key for a pack is the same as its name.
        assertEquals(pack.getName(), SkinUtils.getFavoritesKey(pack));
        // The list is stored under the key given here, while the plain pack name holds nothing.
        // The built-in favourite stays alone in FAVORITE_LIST.
        assertEquals(List.of(second), new ArrayList<>(
                PreferenceStore.parseSkinEntrySet(PreferenceStore.getString(app, "TmV0aGVyIFBhY2s=", null))));
        assertNull(PreferenceStore.getString(app, "Nether Pack", null));
        assertEquals(List.of(SkinCatalog.createEntries().get(0)), new ArrayList<>(
                PreferenceStore.parseSkinEntrySet(PreferenceStore.getString(app, "FAVORITE_LIST", null))));
    }
}
