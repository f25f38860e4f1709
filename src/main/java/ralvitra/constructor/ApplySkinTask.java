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
        MainActivity.access$4700(referencesFilterStrategy.activity, this.skin);
    }
}
