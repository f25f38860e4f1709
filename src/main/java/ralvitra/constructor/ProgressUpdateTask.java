/*
 * Shows a file's progress text on the grid cell at one adapter position; UiPackListener runs it on
 * the UI thread.
 */
package ralvitra.constructor;

class ProgressUpdateTask implements Runnable {

    final int position;
    final String progress;
    final String fileName;

    final UiPackListener listener;

    ProgressUpdateTask(UiPackListener listener, int pos, String progress, String fileName) {
        this.listener = listener;
        this.progress = progress;
        this.fileName = fileName;
        this.position = pos;
    }

    @Override
    public void run() {
        if (this.listener.activity.viewState == 6) {
            // Updates apply only in viewState 6. A position with no bound view holder, such as one
            // scrolled off screen, gives null and the update is dropped.
            SkinAdapter.GridViewHolder gridViewHolder = (SkinAdapter.GridViewHolder) this.listener.activity.recyclerView.findViewHolderForAdapterPosition(this.position);
            if (gridViewHolder != null) {
                gridViewHolder.setProgressVisible(true);
                gridViewHolder.setProgress(this.progress, this.fileName);
            }
        }
    }
}
