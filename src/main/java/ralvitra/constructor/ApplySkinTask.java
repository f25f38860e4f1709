package ralvitra.constructor;

/**
 * Posted to the UI thread by UiPackListener.onSkinReady with the finished pack.
 */
class ApplySkinTask implements Runnable {

    final UiPackListener referencesFilterStrategy;
    final JsonSkin skin;

    ApplySkinTask(UiPackListener listener, JsonSkin skin) {
        this.referencesFilterStrategy = listener;
        this.skin = skin;
    }

    @Override
    public void run() {
        referencesFilterStrategy.activity.loadSkinFromUri(this.skin);
    }
}
