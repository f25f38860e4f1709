/*
 * Stores the tapped position in the activity's recyclerPos before calling switchPackById, so the
 * position is already set when the switch starts; the pack list given at construction is passed
 * through unchanged.
 */
package ralvitra.constructor;

import java.util.List;

/**
 * A tap on a pack in the switcher: keeps its grid position for the download's progress, then
 * switches to the pack.
 */
class PackLoadListener implements SkinAdapter.PackListener {
    final MainActivity activity;
    final List<JsonSkin> packs;

    PackLoadListener(MainActivity activity, List<JsonSkin> packs) {
        this.activity = activity;
        this.packs = packs;
    }

    @Override
    public void onPackClick(int packId, int position) {
        this.activity.recyclerPos = position;
        this.activity.switchPackById(this.packs, packId);
    }
}
