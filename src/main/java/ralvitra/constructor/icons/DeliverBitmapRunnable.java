/*
 * Runs on the callback handler and hands a loaded icon to IconThread's listener. The icon is
 * dropped if its key now waits for another path or for nothing.
 */
package ralvitra.constructor.icons;

import android.graphics.Bitmap;

class DeliverBitmapRunnable implements Runnable {

    final IconThread thread;
    final Object key;
    final String path;
    final Bitmap bitmap;

    DeliverBitmapRunnable(IconThread iconthread, Object obj, String s, Bitmap bitmap)
    {
        thread = iconthread;
        key = obj;
        path = s;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        // Deliver only if the key still waits for this same path
        if(thread.pendingPaths.get(key) != null && ((String)thread.pendingPaths.get(key)).equals(path))
        {
            // The key is removed before notifying, so onQueueEmpty fires right after the last
            // pending key is delivered.
            thread.pendingPaths.remove(key);
            thread.listener.onIconLoaded(key, bitmap);
            if(thread.pendingPaths.size() == 0)
                thread.listener.onQueueEmpty();
        }
    }
}
