/*
 * Click handler that passes a tap on to the preview's share listener by calling its onShare. That
 * listener must be set first.
 */
package ralvitra.constructor;

import android.view.View;

class ParentClickListener implements View.OnClickListener {

    final VideoPreviewView preview;

    ParentClickListener(VideoPreviewView preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        preview.listener.onShare();
    }
}
