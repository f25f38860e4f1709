/*
 * Passes only page selections from the view pager to the activity; scroll position and scroll
 * state changes are ignored.
 */
package ralvitra.constructor;

import androidx.viewpager.widget.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    MainPageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onPageSelected(int i) {
        this.activity.onPageSelected(i);
    }
}
