/*
 * Background thread that loads icons for keys. It downloads missing files over HTTP to a local
 * path, decodes them, caches the bitmaps by path and posts each result to the callback handler.
 * setIconFile records the wanted file for a key in pendingFiles and queues a message. The worker
 * reads the entry when it runs, so repeated requests for one key load the latest one, and
 * DeliverDriveIconRunnable checks the entry again before delivering. The thread must be started
 * and its looper prepared before setIconFile is called, because workHandler is created in
 * onLooperPrepared.
 */
package ralvitra.constructor.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DriveIconThread<T> extends HandlerThread {
    /**
     * Every DeliverDriveIconRunnable is posted here, so listener callbacks run on this handler's
     * thread.
     */
    private Handler callbackHandler;
    /**
     * Latest requested file for each key. Callers write it, while the worker and deliver runnables
     * read and remove entries, so it is a concurrent map.
     */
    ConcurrentMap<T, DriveFile> pendingFiles = new ConcurrentHashMap();
    private Handler workHandler;
    private BitmapLruCache cache;
    IconThreadListener<T> listener;

    class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Only what 0 triggers a load. Messages that setIconFile queues with any other what
            // value are consumed and ignored.
            if(message.what == 0) {
                loadAndDeliver((T) message.obj);
            }
            return true;
        }
    }

    public interface IconThreadListener<T> {

        void onIconLoaded(T t, Bitmap bitmap);

    }

    public DriveIconThread(Handler handler, BitmapLruCache bitmapcache) {
        super("IconThread");
        callbackHandler = handler;
        cache = bitmapcache;
    }

    @Override
    protected void onLooperPrepared() {
        workHandler = new Handler(new IncomingHandlerCallback());
    }

    public void setListener(IconThreadListener<T> iconthreadlistener) {
        listener = iconthreadlistener;
    }

    /**
     * Runs on the worker thread. It uses the cached bitmap for the path if there is one. Otherwise
     * it decodes the local file, downloading it first when the file does not exist. Nothing is
     * delivered when the key was cleared, the download fails or decoding gives null.
     */
    private void loadAndDeliver(T key) {
        DriveFile file = pendingFiles.get(key);
        if(file != null) {
            Bitmap bitmap = null;
            if(cache.getBitmap(file.path) == null) {
                if(!new File(file.path).exists()) {
                    if(downloadFile(file.key, file.path)) {
                        bitmap = BitmapFactory.decodeFile(file.path);
                        if(bitmap == null) {
                            return;
                        }
                        cache.cacheBitmap(file.path, bitmap);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(file.path);
                    if(bitmap == null) {
                        return;
                    }
                    cache.cacheBitmap(file.path, bitmap);
                }
            } else {
                bitmap = cache.getBitmap(file.path);
            }
            if(bitmap == null) {
                return;
            }
            // The captured file object lets the delivery step notice that a newer request has
            // replaced this one.
            callbackHandler.post(new DeliverDriveIconRunnable(this, key, file, bitmap));
        }
    }

    /**
     * A null path or fileKey clears the key's entry instead, so any queued load for that key finds
     * nothing. path is where the file is saved and read, and fileKey is added to the download URL.
     */
    public void setIconFile(T key, String path, String fileKey, String checksum, int what) {
        if(path == null || fileKey == null) {
            pendingFiles.remove(key);
            return;
        }
        DriveFile file = new DriveFile(fileKey, path, checksum);
        pendingFiles.put(key, file);
        workHandler.obtainMessage(what, key).sendToTarget();
    }

    /**
     * Removes queued messages with what 0. A load that is already running still finishes and
     * delivers.
     */
    public void cancelPending() {
        workHandler.removeMessages(0);
    }

    // Downloads the remote file into path; failures are reported to Crashlytics
    private boolean downloadFile(String fileKey, String path) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        // The URL is the base read from system property skins.storage.url, or its default,
        // followed by fileKey.
        builder.url(System.getProperty("skins.storage.url", "https://storage.example/") + fileKey);
        builder.get();
        Call call = client.newCall(builder.build());
        try {
            Response response = call.execute();
            int code = response.code();
            // Only 200 and 201 count as success. Any other code, or a missing body, is logged as
            // an Answers event and returns false without creating the file.
            if ((code != 200 && code != 201) || response.body() == null) {
                Answers logger = Answers.getInstance();
                CustomEvent event = new CustomEvent("changePack");
                event.putCustomAttribute("error_download", "Error with download , pack - " + path + ", file url - " + fileKey + ", response code - " + code);
                logger.logCustom(event);
                response.close();
                return false;
            }
            InputStream input = null;
            FileOutputStream output = null;
            try {
                input = response.body().byteStream();
                output = new FileOutputStream(path);
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[2048];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (Throwable e) {
                if(input != null) {
                    input.close();
                }
                if(output != null) {
                    output.close();
                    output.flush();
                    // A file cut off while being written is not kept, so the next load fetches it
                    // again.
                    new File(path).delete();
                }
                // An IOException, timeouts included, goes on to the catches below. Unchecked
                // errors propagate out of downloadFile.
                throw e;
            }
            if(input != null) {
                input.close();
            }
            output.close();
            output.flush();
            return true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Answers logger = Answers.getInstance();
            CustomEvent event = new CustomEvent("changePack");
            event.putCustomAttribute("error_download", "Timeout with download , pack - " + path + ", file url - " + fileKey);
            logger.logCustom(event);
        } catch (IOException e) {
            e.printStackTrace();
            Answers logger = Answers.getInstance();
            CustomEvent event = new CustomEvent("changePack");
            event.putCustomAttribute("error_download", "Error with download , pack - " + path + ", file url - " + fileKey);
            logger.logCustom(event);
        }
        // Reached only after one of the logged exceptions.
        return false;
    }

    /**
     * One download-and-load request: the remote key, the local path and a checksum.
     */
    static class DriveFile {
        String key, path, checksum;

        DriveFile(String key, String path, String checksum) {
            this.key = key;
            this.path = path;
            this.checksum = checksum;
        }
    }
}
