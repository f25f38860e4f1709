/*
 * Runs on the UI thread once every preview has been rendered. It clears the notification,
 * refreshes the skin widget, detaches and releases the offscreen viewer, shows 100 percent, and
 * opens the main activity.
 */
package ralvitra.constructor;

import ralvitra.herobrineskins.R;

class ProgressFinishRunnable implements Runnable {
    final SkinRenderTask task;

    ProgressFinishRunnable(SkinRenderTask skinRenderTask) {
        this.task = skinRenderTask;
    }

    @Override
    public void run() {
        SkinUtils.cancelNotification(this.task.activity);
        SkinUtils.updateSkinWidget(this.task.activity);
        this.task.activity.viewerContainer.removeView(this.task.activity.viewer);
        // Nulling the field after removing the view leaves no reference to the detached viewer.
        this.task.activity.viewer = null;
        StringBuilder sb = new StringBuilder();
        sb.append(this.task.activity.getString(R.string.loading));
        sb.append(" 100%");
        this.task.activity.progressText.setText(sb.toString());
        this.task.activity.progressBar.setProgress(100);
        this.task.activity.openMainActivity();
    }
}
