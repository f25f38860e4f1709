/*
 * Neither callback touches views directly; each posts a Runnable through the activity's
 * runOnUiThread: a PackSwitcherTask on success, a LongToastTask carrying the message resource id
 * on failure.
 */
package ralvitra.constructor;

/**
 * Shows the pack switcher once the pack list has arrived, or the failure's message.
 */
class DownloadCallback implements SkinManager.DownloadListener {
    final MainActivity activity;

    DownloadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadComplete() {
        this.activity.runOnUiThread(new PackSwitcherTask(this.activity));
    }

    @Override
    public void onDownloadFailed(int message) {
        // The activity's pack listener is always a UiPackListener.
        this.activity.runOnUiThread(new LongToastTask((UiPackListener) this.activity.packListener, message));
    }
}
