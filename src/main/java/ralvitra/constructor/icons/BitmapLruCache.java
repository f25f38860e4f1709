/*
 * LRU cache of bitmaps keyed by string. Size is counted in bytes through getByteCount, so the
 * constructor argument is the byte limit.
 */
package ralvitra.constructor.icons;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int i) {
        super(i);
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    /**
     * An entry already cached under the key is kept, not replaced, and the new bitmap is dropped.
     */
    public void cacheBitmap(String key, Bitmap value) {
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null) {
            put(key, value);
        }
    }
}
