/*
 * Reacts to an ad being closed by loading the next ad, then resuming what the activity's viewState
 * held. State 1 opens the viewer for the skin at the current pager position, and state 4 shows the
 * detail screen.
 */
package ralvitra.constructor;

import com.google.android.gms.ads.AdListener;

import solletec.viewer.AdManager;

class AdClosedCallback extends AdListener {

    final MainActivity activity;

    AdClosedCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        AdManager.getInstance().loadAd(this.activity);
        if (this.activity.viewState == 1) {
            SkinEntry skinEntry = this.activity.pagerAdapter.getSkin(this.activity.currentPagerPos);
            this.activity.showViewer(skinEntry.name, skinEntry.fileName);
        } else if (this.activity.viewState == 4) {
            this.activity.showDetail();
        }
    }
}
