/*
 * Reports a tap on a pack row to the PackListener with the pack's id and the row position captured
 * at bind time. The stored holder plays no part in the click.
 */
package ralvitra.constructor;

import android.view.View;

class PackClickListener implements View.OnClickListener {
    final SkinAdapter.GridViewHolder holder;
    final SkinAdapter.PackListener listener;
    final JsonSkin skin;
    final int position;

    PackClickListener(SkinAdapter.GridViewHolder holder, SkinAdapter.PackListener listener, JsonSkin skin, int position) {
        this.holder = holder;
        this.listener = listener;
        this.skin = skin;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.listener.onPackClick(this.skin.getId(), this.position);
    }
}
