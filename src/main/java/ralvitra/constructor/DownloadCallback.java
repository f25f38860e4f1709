package ralvitra.constructor;

import android.widget.Toast;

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
        this.activity.runOnUiThread(() -> MainActivity.access$4400(this.activity, SkinManager.getInstance().getSkins()));
    }

    @Override
    public void onDownloadFailed(int message) {
        this.activity.runOnUiThread(() -> Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show());
    }
}
