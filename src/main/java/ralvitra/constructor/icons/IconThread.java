/*
 * Background thread that decodes icons from local file paths, scales each to a fixed height,
 * caches it by path and posts it to the callback handler for the listener. setIconPath records the
 * path for a key and queues a load. The worker reads the latest path for that key when the load
 * runs. Delivery checks the path again and calls onQueueEmpty once no keys are pending.
 */
package ralvitra.constructor.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class IconThread<T> extends HandlerThread {

    private Handler callbackHandler;

    /**
     * Latest wanted path for each key. Callers, the worker and the deliver runnables all share it.
     */
    public ConcurrentMap<T, String> pendingPaths = new ConcurrentHashMap();

    private Handler workHandler;

    private int iconSize;

    private BitmapLruCache cache;

    IconThreadListener<T> listener;

    public IconThread(Handler handler, BitmapLruCache cache, int iconSize) {

        super("IconThread");
        callbackHandler = handler;
        this.cache = cache;
        this.iconSize = iconSize;

    }

    @Override
    protected void onLooperPrepared()
    {
        workHandler = new Handler(new IncomingHandlerCallback());
    }

    public void setListener(IconThreadListener<T> iconthreadlistener)
    {
        listener = iconthreadlistener;
    }

    private void loadAndDeliver(T key)
    {
        String path = pendingPaths.get(key);
        if(path != null)
        {
            Bitmap icon;
            if(cache.getBitmap(path) == null)
            {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if(bitmap == null)
                    return;
                // Keeps the aspect ratio with height iconSize. For example, iconSize 64 and a
                // 128x256 image give width 64*128/256 = 32, using integer division.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (iconSize * bitmap.getWidth()) / bitmap.getHeight(), iconSize, true);
                cache.cacheBitmap(path, scaled);
                icon = scaled;
            } else
            {
                icon = cache.getBitmap(path);
            }
            callbackHandler.post(new DeliverBitmapRunnable(this, key, path, icon));
        }
    }

    /**
     * A null path only clears the key's entry, so a queued load for it is skipped. A non-null path
     * needs workHandler, which exists only after the looper is prepared.
     */
    public void setIconPath(T key, String path)
    {
        if(path == null)
        {
            pendingPaths.remove(key);
        } else
        {
            pendingPaths.put(key, path);
            workHandler.obtainMessage(0, key).sendToTarget();
        }
    }

    /**
     * Drops queued loads. A decode that is already in progress still delivers its result.
     */
    public void cancelPending()
    {
        workHandler.removeMessages(0);
    }

    class IncomingHandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message message)
        {
            if(message.what == 0)
            {
                loadAndDeliver((T) message.obj);
            }
            return true;
        }
    }

    public static interface IconThreadListener<T>
    {

        public abstract void onIconLoaded(T obj, Bitmap bitmap);

        public abstract void onQueueEmpty();
    }

}
