/*
 * Builds the built-in entries from a fixed name table; entry i gets preview name i<i>.png and
 * frame name f<i>.png, so the table's order decides which frame each name labels.
 */
package ralvitra.constructor;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in pack: one entry for each frame of assets/maps.png, in frame order.
 */
class SkinCatalog {
    private static final String[] NAMES = {
            "Herobrine", "Herobrine Knight", "Herobrine King", "Shadow Herobrine", "Herobrine Miner",
            "Herobrine Ninja", "Herobrine Pirate", "Herobrine Wizard", "Herobrine Archer", "Herobrine Zombie",
            "Ice Herobrine", "Fire Herobrine", "Herobrine Robot", "Herobrine Farmer", "Herobrine Soldier",
            "Herobrine Chef", "Golden Herobrine", "Herobrine Ghost", "Herobrine Diver", "Herobrine Hunter"
    };

    static List<SkinEntry> createEntries() {
        // A new list on each call, so a caller may change it without touching other callers'
        // lists.
        List<SkinEntry> entries = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            // For index 3 this gives Shadow Herobrine with i3.png and f3.png.
            entries.add(new SkinEntry(NAMES[i], "i" + i + ".png", "f" + i + ".png"));
        }
        return entries;
    }
}
