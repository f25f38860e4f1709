/*
 * Relays a pack downloader's progress, completion and error events to the manager's current pack
 * listener, which is read again at each event. Progress and errors that arrive with no listener
 * are dropped, while finished skins are queued in the manager's pending list for later pickup.
 */
package ralvitra.constructor;

import ralvitra.constructor.download.SkinDownloader;

class ForwardingDownloadListener implements SkinDownloader.DownloadListener {
    final SkinManager manager;

    @Override
    public void onDownloadProgress(String progress, String fileName, int index) {
        if (this.manager.packListener != null) {
            this.manager.packListener.onFileProgress(progress, fileName, index);
        }
    }

    ForwardingDownloadListener(SkinManager skinManager) {
        this.manager = skinManager;
    }

    @Override
    public void onDownloadComplete(JsonSkin jsonSkin) {
        if (this.manager.packListener != null) {
            this.manager.packListener.onSkinReady(jsonSkin);
        } else {
            // Kept until removePendingSkin drops it by id.
            this.manager.pendingSkins.add(jsonSkin);
        }
    }

    @Override
    public void showError(int message) {
        if (this.manager.packListener != null) {
            this.manager.packListener.onError(message);
        }
    }
}
