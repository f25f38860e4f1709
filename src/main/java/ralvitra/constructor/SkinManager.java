/*
 * Process-wide holder of the skin list; init must run before getInstance returns anything but
 * null. loadSkinList reads a cached list and starts a background refresh. downloadPack starts a
 * pack downloader whose events go to the pack listener or, when there is none, to the pending
 * list.
 */
package ralvitra.constructor;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ralvitra.constructor.download.SkinDownloader;

public class SkinManager {
    private static SkinManager instance;
    private String cacheDir;
    File skinListFile;
    PackListener packListener;
    /**
     * Skins finished while no pack listener was set; removePendingSkin drops them by id.
     */
    List<JsonSkin> pendingSkins = new ArrayList<>();
    /**
     * Null until a list file is parsed; it is also written from the download thread.
     */
    List<JsonSkin> skins;

    interface DownloadListener {
        void onDownloadComplete();

        void onDownloadFailed(int message);
    }


    interface PackListener {
        void onFileProgress(String progress, String fileName, int position);

        void onError(int message);

        void onSkinReady(JsonSkin jsonSkin);
    }

    public static SkinManager getInstance() {
        return instance;
    }

    /**
     * Creates one cache subfolder per skin and requires skins to be non-null.
     */
    final void ensureSkinFolders() {
        for (JsonSkin jsonSkin : this.skins) {
            File file = new File(this.cacheDir, jsonSkin.getFolder());
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    File getSkinListFile() {
        return this.skinListFile;
    }

    List<JsonSkin> getSkins() {
        return this.skins;
    }

    /**
     * Removes every pending entry whose id matches, so duplicates go too. Removing through the
     * iterator avoids a ConcurrentModificationException.
     */
    void removePendingSkin(JsonSkin jsonSkin) {
        Iterator<JsonSkin> it = this.pendingSkins.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == jsonSkin.getId()) {
                it.remove();
            }
        }
    }

    public static void init(Context context) {
        instance = new SkinManager();
        instance.cacheDir = context.getCacheDir().getAbsolutePath();
    }

    void loadSkinList(Context context, DownloadListener downloadListener) {
        // With no network nothing happens: the cached file is not read and the listener is never
        // called.
        if (SkinUtils.isNetworkAvailable(context)) {
            this.skinListFile = new File(this.cacheDir, "new-list.json");
            if (this.skinListFile.exists()) {
                this.skins = SkinUtils.loadSkins(this.skinListFile.getAbsolutePath());
            }
            // The refresh runs even when a cached list was just loaded; the task compares sizes to
            // decide whether to rewrite it.
            downloadFile("new_skins.json", this.cacheDir, "new-list.json", downloadListener);
        }
    }

    private void downloadFile(String remotePath, String folder, String fileName, DownloadListener downloadListener) {
        new Thread(new SkinDownloadTask(this, remotePath, folder, fileName, downloadListener)).start();
    }

    public void setPackListener(PackListener packListener) {
        this.packListener = packListener;
    }

    public void downloadPack(String saveDir, JsonSkin pack, int position) {
        SkinDownloader skinDownloader = new SkinDownloader(saveDir, pack, position);
        skinDownloader.setListener(new ForwardingDownloadListener(this));
        skinDownloader.start();
    }

    List<JsonSkin> getPendingSkins() {
        return this.pendingSkins;
    }

    /**
     * Scans for a matching id, then looks up the argument itself with indexOf, which compares by
     * the entries' equals. Returns -1 when no id matches.
     */
    int indexOfSkin(JsonSkin jsonSkin) {
        for (JsonSkin skin : this.skins) {
            if (skin.getId() == jsonSkin.getId()) {
                return this.skins.indexOf(jsonSkin);
            }
        }
        return -1;
    }
}
