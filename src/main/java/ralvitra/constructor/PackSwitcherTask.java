/*
 * Reads the pack list from the SkinManager singleton when it runs on the UI thread, not when it
 * was posted.
 */
package ralvitra.constructor;

/**
 * Posted to the UI thread by DownloadCallback once the pack list has arrived: shows the switcher
 * with the manager's packs.
 */
class PackSwitcherTask implements Runnable {
    final MainActivity activity;

    PackSwitcherTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showPackSwitcher(SkinManager.getInstance().getSkins());
    }
}
