/*
 * Click handler that passes the video path, fixed when the handler is built, to SkinUtils so the
 * video is shared to Instagram from the given activity.
 */
package ralvitra.constructor;

import android.app.Activity;
import android.view.View;

class InstagramShareClickListener implements View.OnClickListener {

    final VideoPreviewView preview;
    final Activity context;
    final String videoPath;

    InstagramShareClickListener(VideoPreviewView preview, Activity activity, String videoPath) {
        this.preview = preview;
        context = activity;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        SkinUtils.shareVideoToInstagram(context, videoPath);
    }
}
