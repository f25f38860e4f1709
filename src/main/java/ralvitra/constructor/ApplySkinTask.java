/*
 * Runs on the UI thread, posted by UiPackListener once a skin is ready, and hands that skin to the
 * activity's switchPack.
 */
package ralvitra.constructor;

class ApplySkinTask implements Runnable {

    final UiPackListener listener;
    final JsonSkin skin;

    ApplySkinTask(UiPackListener listener, JsonSkin skin) {
        this.listener = listener;
        this.skin = skin;
    }

    @Override
    public void run() {
        listener.activity.switchPack(this.skin);
    }
}
