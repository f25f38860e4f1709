package ralvitra.constructor;

class ProgressUpdateTask implements Runnable {

    final int position;
    final String text;
    final String detail;

    final UiPackListener referencesFilterStrategy;

    ProgressUpdateTask(UiPackListener listener, int pos, String text, String detail) {
        this.referencesFilterStrategy = listener;
        this.text = text;
        this.detail = detail;
        this.position = pos;
    }

    @Override
    public void run() {
        // Progress is drawn only while viewState is 6; in every other state the update is dropped.
        if (this.referencesFilterStrategy.activity.viewState == 6) {
            SkinAdapter.GridViewHolder gridViewHolder = (SkinAdapter.GridViewHolder) this.referencesFilterStrategy.activity.recyclerView.findViewHolderForAdapterPosition(this.position);
            // The holder lookup can return null, and then this update is skipped.
            if (gridViewHolder != null) {
                gridViewHolder.setProgressVisible(true);
                gridViewHolder.setProgress(this.text, this.detail);
            }
        }
    }
}
