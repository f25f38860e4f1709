/*
 * Runs on the callback handler and hands a Drive icon to DriveIconThread's listener, but only if
 * the key still waits for this exact DriveFile object.
 */
package ralvitra.constructor.icons;

import android.graphics.Bitmap;

class DeliverDriveIconRunnable implements Runnable {

    final DriveIconThread thread;
    final Object key;
    final DriveIconThread.DriveFile file;
    final Bitmap bitmap;

    DeliverDriveIconRunnable(DriveIconThread iconthread, Object obj, DriveIconThread.DriveFile drivefile, Bitmap bitmap)
    {
        thread = iconthread;
        key = obj;
        file = drivefile;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        // Deliver only if the key still waits for this same file
        if(thread.pendingFiles.get(key) != null && ((DriveIconThread.DriveFile)thread.pendingFiles.get(key)).equals(file))
        {
            // DriveFile does not override equals, so the check compares references. A newer
            // setIconFile call for the key makes a new object, and this delivery is then skipped.
            thread.pendingFiles.remove(key);
            thread.listener.onIconLoaded(key, bitmap);
        }
    }
}
