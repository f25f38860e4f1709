/*
 * Forwards a tap on a skin tile to the adapter's ClickListener. It passes the holder's image view
 * and the position captured when the holder was bound. The position stays that value until
 * bindSkin makes a new listener.
 */
package ralvitra.constructor;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {
    final SkinAdapter.GridViewHolder holder;
    final SkinAdapter.ClickListener listener;
    final int position;

    GridItemClickListener(SkinAdapter.GridViewHolder holder, SkinAdapter.ClickListener listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.listener.onSkinClick(this.holder.skinImage, this.position);
    }
}
