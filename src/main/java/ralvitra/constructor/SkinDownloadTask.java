/*
 * Downloads one remote skin list over HTTP with 30 second timeouts. When its size differs from the
 * cached file, it replaces the file and reloads the manager's skins. The listener gets
 * onDownloadComplete after a successful load or an unchanged size, and onDownloadFailed with a
 * message resource after a timeout or other I/O error. Other response codes are only logged as an
 * analytics event. The manager's skinListFile and skins fields are written from this background
 * thread.
 */
package ralvitra.constructor;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs on a thread of its own, started by SkinManager.downloadFile. It fetches remotePath from the
 * base URL (property skins.files.url), writes it to folder/fileName, and reloads the manager's
 * skin list from that file.
 */
class SkinDownloadTask implements Runnable {
    /**
     * Path appended to the base URL; it is also recorded in the failure events.
     */
    final String remotePath;
    /**
     * Folder and name of the local file that the response body is written to.
     */
    final String folder;
    final String fileName;
    /**
     * May be null; every callback checks for it first.
     */
    final SkinManager.DownloadListener listener;
    /**
     * Manager whose skinListFile and skins fields this task reads and replaces.
     */
    final SkinManager manager;

    SkinDownloadTask(SkinManager skinManager, String remotePath, String folder, String fileName, SkinManager.DownloadListener downloadListener) {
        this.manager = skinManager;
        this.remotePath = remotePath;
        this.folder = folder;
        this.fileName = fileName;
        this.listener = downloadListener;
    }

    @Override
    public void run() {
        // The outer try only catches what the inner I/O handlers do not, and passes it on
        // unchanged through rethrow.
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient httpClient = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            StringBuilder sb = new StringBuilder();
            // The system property overrides the default base. remotePath is appended with no
            // separator, so the base needs its trailing slash: the default plus new_skins.json
            // yields a URL ending in /new_skins.json.
            sb.append(System.getProperty("skins.files.url", "https://files.example/"));
            sb.append(this.remotePath);
            requestBuilder.url(sb.toString());
            requestBuilder.get();
            Call newCall = httpClient.newCall(requestBuilder.build());
            try {
                // execute blocks this thread until the response headers arrive or a timeout fires.
                Response response = newCall.execute();
                int code = response.code();
                // Only 200 and 201 with a body are handled here; any other code falls through to
                // the analytics event below. contentLength is -1 when the server sends no length,
                // which never equals a file length, so such bodies are always written.
                if ((code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) && response.body() != null) {
                    // The cached list already has the remote size, so there is nothing to update;
                    // the listener is still told that the list is ready.
                    if (response.body().contentLength() == this.manager.skinListFile.length()) {
                        // Completion needs a loaded list: skins comes from the cached file in
                        // loadSkinList and is null if that file was absent or did not parse.
                        if (this.manager.skins != null && this.listener != null) {
                            this.listener.onDownloadComplete();
                        }
                        // The response is closed before returning because its body is never read
                        // on this path.
                        response.close();
                        return;
                    }
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        // Opening the stream truncates any existing file, so the old cached list
                        // is gone from this point on.
                        fileOutputStream = new FileOutputStream(this.folder + File.separator + this.fileName);
                        // Copies in 2 KB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[2048];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        // Points the manager at a new File object for the same path that was just
                        // written.
                        this.manager.skinListFile = new File(this.folder + File.separator + this.fileName);
                        this.manager.skins = SkinUtils.loadSkins(this.manager.skinListFile.getAbsolutePath());
                        // A null result means the file did not parse; then no callback is sent and
                        // the method still returns normally.
                        if (this.manager.skins != null) {
                            // Folders are created before the listener runs, so every listed skin
                            // has its cache subfolder by the time the listener hears of it.
                            this.manager.ensureSkinFolders();
                            if (this.listener != null) {
                                this.listener.onDownloadComplete();
                            }
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        fileOutputStream.close();
                        fileOutputStream.flush();
                        return;
                    } catch (Throwable th) {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                            fileOutputStream.flush();
                            // A list cut off while being written is not kept.
                            new File(this.folder + File.separator + this.fileName).delete();
                        }
                        // An IOException rethrown here lands in the matching catch below; anything
                        // else reaches the outer catch and leaves run.
                        throw th;
                    }
                }
                // Reached for any code other than 200 or 201, or a missing body; the listener gets
                // no callback on this path.
                response.close();
                Answers logger = Answers.getInstance();
                CustomEvent event = new CustomEvent("changePack");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("checkFileForUpdates ");
                sb2.append(this.fileName);
                sb2.append(", pack - ");
                sb2.append(this.folder);
                sb2.append(", file url - ");
                sb2.append(this.remotePath);
                sb2.append(", response code - ");
                sb2.append(code);
                // The attribute records file, folder, path and code, for example
                // "checkFileForUpdates new-list.json, pack - <folder>, file url - new_skins.json,
                // response code - 404".
                event.putCustomAttribute("error_download", sb2.toString());
                logger.logCustom(event);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Answers logger = Answers.getInstance();
                CustomEvent event = new CustomEvent("changePack");
                StringBuilder sb3 = new StringBuilder();
                sb3.append("checkFileForUpdates ");
                sb3.append(this.fileName);
                sb3.append(", pack - ");
                sb3.append(this.folder);
                event.putCustomAttribute("error_download", sb3.toString());
                logger.logCustom(event);
                // The local list is deleted on a timeout, so the next loadSkinList finds no cached
                // file to read.
                File file = new File(this.folder + File.separator + this.fileName);
                if (file.exists()) {
                    file.delete();
                }
                if (this.listener != null) {
                    this.listener.onDownloadFailed(ralvitra.herobrineskins.R.string.network_timeout);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                Answers logger = Answers.getInstance();
                CustomEvent event = new CustomEvent("changePack");
                StringBuilder sb4 = new StringBuilder();
                sb4.append("checkFileForUpdates ");
                sb4.append(this.fileName);
                sb4.append(", pack - ");
                sb4.append(this.folder);
                sb4.append(", file url - ");
                sb4.append(this.remotePath);
                event.putCustomAttribute("error_download", sb4.toString());
                logger.logCustom(event);
                if (this.listener != null) {
                    this.listener.onDownloadFailed(ralvitra.herobrineskins.R.string.error_download);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as it is
     * without being wrapped. The RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
