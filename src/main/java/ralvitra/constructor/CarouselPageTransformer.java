/*
 * ViewPager calls transformPage with each page's offset from the centre, clamped here to one so
 * pages further out look like their neighbours.
 */
package ralvitra.constructor;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they slide away from the centre.
 */
class CarouselPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        // At distance 0.5 the page gets scale 0.9 and alpha 0.75; at 1 or beyond, scale 0.8 and
        // alpha 0.5.
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * distance);
    }
}
