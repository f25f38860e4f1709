package ralvitra.constructor;

import com.crashlytics.android.a.b_2;
import com.crashlytics.android.a.t;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import e.D;
import e.H;
import e.K;
import e.f_2;

/**
 * Runs on a thread of its own, started by SkinManager.downloadFile. It fetches remotePath from the
 * fixed base URL, writes it to folder/fileName, and reloads the manager's skin list from that
 * file.
 */
class SkinDownloadTask implements Runnable {
    final String remotePath;
    final String folder;
    final String fileName;
    final SkinManager.DownloadListener listener;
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
        try {
            D.Builder builder = new D.Builder();
            builder.a(30L, TimeUnit.SECONDS);
            builder.b(30L, TimeUnit.SECONDS);
            builder.c(30L, TimeUnit.SECONDS);
            D httpClient = builder.a();
            H.Builder builder2 = new H.Builder();
            StringBuilder sb = new StringBuilder();
            // remotePath is appended as it is, so it must be relative to the base, such as
            // "new_skins.json".
            sb.append("https://files.example/");
            sb.append(this.remotePath);
            builder2.b(sb.toString());
            builder2.b();
            f_2 newCall = httpClient.a(builder2.a());
            try {
                K response = newCall.execute();
                int code = response.l();
                // Only 200 or 201 with a body goes on. Any other code falls through to the logged
                // event, which records the code, and the listener is not called.
                if ((code == 200 || code == 201) && response.j() != null) {
                    // The cached list already has the remote size, so there is nothing to update
                    if (response.j().k() == this.manager.skinListFile.length()) {
                        return;
                    }
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = response.j().j();
                        // Opening the stream replaces any earlier copy of the file.
                        fileOutputStream = new FileOutputStream(this.folder + File.separator + this.fileName);
                        byte[] buffer = new byte[2048];
                        while (true) {
                            // read returns -1 at end of stream. Each pass writes exactly the bytes
                            // read, up to 2048.
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        // skinListFile now points at the fresh file, so the next size check
                        // compares against it.
                        this.manager.skinListFile = new File(this.folder + File.separator + this.fileName);
                        SkinManager skinManager = this.manager;
                        skinManager.skins = SkinUtils.loadSkins(skinManager.skinListFile.getAbsolutePath());
                        // If the list does not parse to a non-null value, no folders are made and
                        // the listener gets neither callback.
                        if (this.manager.skins != null) {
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
                        }
                        throw th;
                    }
                }
                // Reached on any code other than 200 or 201, or when there is no body.
                b_2 logger = b_2.y();
                t event = new t("changePack");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("checkFileForUpdates ");
                sb2.append(this.fileName);
                sb2.append(", pack - ");
                sb2.append(this.folder);
                sb2.append(", file url - ");
                sb2.append(this.remotePath);
                sb2.append(", response code - ");
                sb2.append(code);
                event.a("error_download", sb2.toString());
                logger.a(event);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                b_2 logger = b_2.y();
                t event = new t("changePack");
                StringBuilder sb3 = new StringBuilder();
                sb3.append("checkFileForUpdates ");
                sb3.append(this.fileName);
                sb3.append(", pack - ");
                sb3.append(this.folder);
                event.a("error_download", sb3.toString());
                logger.a(event);
                File file = new File(this.folder + File.separator + this.fileName);
                if (file.exists()) {
                    file.delete();
                }
                SkinManager.DownloadListener downloadListener = this.listener;
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed(ralvitra.herobrineskins.R.string.network_timeout);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                b_2 logger = b_2.y();
                t event = new t("changePack");
                StringBuilder sb4 = new StringBuilder();
                sb4.append("checkFileForUpdates ");
                sb4.append(this.fileName);
                sb4.append(", pack - ");
                sb4.append(this.folder);
                sb4.append(", file url - ");
                sb4.append(this.remotePath);
                event.a("error_download", sb4.toString());
                logger.a(event);
            }
        } catch (Throwable thrown) {
            // Anything that escapes the handlers is rethrown unchanged and unwrapped, even checked
            // exceptions that run() cannot declare.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so the throwable passes through as it is. The return
     * type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
