package ralvitra.constructor;

/**
 * Every callback is re-posted with runOnUiThread, so the tasks touch MainActivity views only on
 * the UI thread.
 */
class UiPackListener implements SkinManager.PackListener {

    final MainActivity activity;

    UiPackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress) {
        this.activity.runOnUiThread(new LongToastTask(this, progress));
    }

    @Override
    public void onSkinReady(JsonSkin jsonSkin) {
        this.activity.runOnUiThread(new ApplySkinTask(this, jsonSkin));
    }

    @Override
    public void onFileProgress(String string, String string2, int n) {
        this.activity.runOnUiThread(new ProgressUpdateTask(this, n, string, string2));
    }
}
