/*
 * Gives the activity's toolbar layout a tiled wall background sized to its measured width and
 * height. If the layout has not been measured yet, it uses the primary colour instead.
 */
package ralvitra.constructor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import ralvitra.herobrineskins.R;

class BackgroundImageUpdater implements Runnable {
    final MainActivity activity;

    BackgroundImageUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int tileSize = SkinUtils.dpToPx(this.activity, 24.0F);
        int width = this.activity.toolbarLayout.getWidth();
        int height = this.activity.toolbarLayout.getHeight();
        // A zero width or height means the layout is not laid out yet, so a bitmap of that size
        // cannot be built.
        if (height != 0 && width != 0) {
            // tile size adjusted so that a whole number of tiles fills the height
            int size = height / (height / tileSize);
            // Example: height 100 px with a 24 px base tile gives 100 / 24 = 4 rows, so size is
            // 100 / 4 = 25 and four 25 px tiles fill the height exactly.
            Bitmap bitmap = SkinUtils.createRepeatedBitmap(width, height,
                    SkinUtils.loadDrawableBitmap(this.activity, R.drawable.ic_wall3, size, size));
            BitmapDrawable drawable = new BitmapDrawable(this.activity.getResources(), bitmap);
            // setBackground exists from API 16; older devices need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.activity.toolbarLayout.setBackground(drawable);
            } else {
                this.activity.toolbarLayout.setBackgroundDrawable(drawable);
            }
        } else {
            this.activity.toolbarLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
        }
    }
}
