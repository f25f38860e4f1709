package ralvitra.constructor;

import solletec.viewer.InterstitialManager;

class AdClosedCallback extends com.google.android.gms.ads.a_2 {

    final MainActivity activity;

    AdClosedCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a() {
        InterstitialManager.getInstance().loadAd(this.activity);
        if (this.activity.viewState == 1) {
            SkinEntry skinEntry = this.activity.pagerAdapter.getEntry(this.activity.currentPagerPos);
            this.activity.showViewer(skinEntry.source, skinEntry.imageFile);
        } else if (this.activity.viewState == 4) {
            this.activity.showDetail();
        }
    }
}
