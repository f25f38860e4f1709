/*
 * Fetches up to three skin assets into saveDir on a thread of its own and reports the outcome
 * through a DownloadListener. run checks maps.png, background.webp and background-land.webp in
 * turn and calls downloadFile only for those not already on disk, so a finished file is not
 * fetched again. downloadFile streams each response to disk, sends progress tagged with the index
 * given at construction, and deletes its partial file when the transfer throws. setListener must
 * be called before start, since run and downloadFile use the listener with no null check.
 */
package ralvitra.constructor.download;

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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ralvitra.constructor.JsonSkin;
import ralvitra.herobrineskins.R;

public class SkinDownloader extends Thread {
    private DownloadListener listener;
    private JsonSkin skin;
    private String saveDir;
    /**
     * Passed back unchanged in every onDownloadProgress call and used nowhere else here.
     */
    private int index;

    public interface DownloadListener {
        void onDownloadProgress(String progress, String fileName, int index);
        void onDownloadComplete(JsonSkin skin);
        void showError(int resError);
    }

    public SkinDownloader(String saveDir, JsonSkin skin, int index) {
        this.saveDir = saveDir;
        this.skin = skin;
        this.index = index;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // resp starts as success and is overwritten by each failing file, so the last failure
        // wins: a timeout on maps.png followed by a plain failure on background.webp reports fail.
        String resp = "success";
        boolean exist = new File(saveDir, "maps.png").exists();

        // A file already in saveDir counts as done, which is why a failed transfer must remove
        // what it wrote.
        if (!exist) {
            String response = downloadFile(skin.getZip_url(), "maps.png");
            if (response.equals("fail") || response.equals("timeout")) resp = response;
        }

        if (!new File(saveDir, "background.webp").exists()) {
            String response = downloadFile(skin.getBackground_url(), "background.webp");
            if (response.equals("fail") || response.equals("timeout")) resp = response;
        }

        if (!new File(saveDir, "background-land.webp").exists()) {
            String response = downloadFile(skin.getBackground_land_url(), "background-land.webp");
            if (response.equals("fail") || response.equals("timeout")) resp = response;
        }

        // Every result reaches the listener: success, a timeout or another failure.
        if (resp.equals("success")) listener.onDownloadComplete(skin);
        else if (resp.equals("timeout")) listener.showError(R.string.network_timeout);
        else listener.showError(R.string.error_download);
    }

    /**
     * Returns "success", "fail" or "timeout"; the URL is the base URL (property
     * skins.storage.url) plus fileUrl.
     */
    private String downloadFile(String fileUrl, String fileName) {
        // HTTP client with 30-second timeouts
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient httpClient = clientBuilder.build();
        // GET request for the file on the resource server
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(System.getProperty("skins.storage.url", "https://storage.example/") + fileUrl);
        requestBuilder.get();
        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);
        Response response;

        try {
            response = call.execute();
            // && binds tighter than ||, so this reads (code is neither 200 nor 201) or no body: a
            // 204 or 404 fails, while a 201 with a body is saved.
            if (response.code() != 200 &&
                    response.code() != 201 || response.body() == null) {
                CustomEvent event = new CustomEvent("changePack");
                event.putCustomAttribute("error_download", "downloadFile response"+fileName+",file url- "+fileUrl+",res_code- "+response.code());
                Answers.getInstance().logCustom(event);
                // Closing the unused response releases its connection before returning.
                response.close();
                return "fail";
            }
            long fileLength = response.body().contentLength();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = response.body().byteStream();
                String filePath = saveDir + File.separator + fileName;
                // Opening the stream replaces any earlier file at this path; the body is then
                // copied in chunks of at most 2048 bytes.
                fos = new FileOutputStream(filePath);
                byte[] data = new byte[2048];
                int total = 0;
                int count;
                int progress;
                while ((count = is.read(data)) != -1) {
                    fos.write(data, 0, count);
                    total += count;
                    // Percent done: 1024 of 4096 bytes gives 25; the 100.0 keeps floating point so
                    // the result is not truncated to 0. Without a known length (-1) none is told.
                    progress = (int) (total * (100.0 / fileLength));
                    if (fileLength > 0)
                        listener.onDownloadProgress(String.format(Locale.getDefault(), "%d", progress), fileName, index);
                }
                // The finally block closes both streams before this value is returned, and an
                // IOException thrown while closing still lands in the catch clauses below.
                return "success";
            } finally {
                if (is != null) is.close();
                if (fos != null) {
                    fos.close();
                    fos.flush();
                }
            }
        } catch (SocketTimeoutException ste) {
            // This clause must come before the IOException one because SocketTimeoutException is a
            // subclass of it; the partial file is removed so the exists check in run fetches it
            // again next time.
            ste.printStackTrace();
            File file = new File(saveDir + File.separator + fileName);
            if (file.exists()) file.delete();
            return "timeout";
        } catch (IOException e) {
            e.printStackTrace();
            CustomEvent event = new CustomEvent("changePack");
            event.putCustomAttribute("error_download", "downloadFile IOException"+fileName+", file url - "+fileUrl);
            Answers.getInstance().logCustom(event);
            // A partial file is deleted too, for the same reason.
            File file = new File(saveDir + File.separator + fileName);
            if (file.exists()) file.delete();
            return "fail";
        }
    }
}
