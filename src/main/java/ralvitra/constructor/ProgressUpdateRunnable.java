/*
 * Posted to the UI thread after each rendered preview, it shows the entry's position in the item
 * list as a loading percentage.
 */
package ralvitra.constructor;

import ralvitra.herobrineskins.R;

class ProgressUpdateRunnable implements Runnable {
    final SkinRenderTask task;
    final SkinEntry skin;

    ProgressUpdateRunnable(SkinRenderTask skinRenderTask, SkinEntry skinEntry) {
        this.task = skinRenderTask;
        this.skin = skinEntry;
    }

    @Override
    public void run() {
        // The integer division happens before the float cast, so the value is truncated rather
        // than rounded. For example, entry index 2 of 3 items gives 200/3 = 66. The finish
        // runnable sets the final 100.
        int round = Math.round((float) ((this.task.activity.items.indexOf(this.skin) * 100) / this.task.activity.items.size()));
        StringBuilder sb = new StringBuilder();
        sb.append(this.task.activity.getString(R.string.loading));
        sb.append(" ");
        sb.append(round);
        sb.append("%");
        String text = sb.toString();
        this.task.activity.progressText.setText(text);
        this.task.activity.progressBar.setProgress(round);
    }
}
