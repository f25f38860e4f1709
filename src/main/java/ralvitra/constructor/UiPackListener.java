/*
 * Passes SkinManager pack callbacks on to MainActivity. Each callback wraps its data in a Runnable
 * and posts it with runOnUiThread, so errors, finished skins and progress reach the views on the
 * main thread.
 */
package ralvitra.constructor;

class UiPackListener implements SkinManager.PackListener {

    final MainActivity activity;

    UiPackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int message) {
        this.activity.runOnUiThread(new LongToastTask(this, message));
    }

    @Override
    public void onSkinReady(JsonSkin jsonSkin) {
        this.activity.runOnUiThread(new ApplySkinTask(this, jsonSkin));
    }

    @Override
    public void onFileProgress(String progress, String fileName, int position) {
        this.activity.runOnUiThread(new ProgressUpdateTask(this, position, progress, fileName));
    }
}
