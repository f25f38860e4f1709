/*
 * Click handler that flips whether the outer layer is shown in the GL viewer and then refreshes
 * the clothes icon.
 */
package ralvitra.constructor;

import android.view.View;

class OuterToggleClickListener implements View.OnClickListener {

    final MainActivity activity;

    OuterToggleClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        // Acts only when viewState is 4 and both renderer and glView exist. Otherwise the tap does
        // nothing.
        if(activity.viewState == 4 && activity.renderer != null && activity.glView != null) {
            activity.isClothesOn = !activity.isClothesOn;
            activity.glView.setOuterVisible(activity.isClothesOn);
            activity.updateClothesIcon();
        }
    }
}
