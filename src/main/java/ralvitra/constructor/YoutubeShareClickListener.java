/*
 * Click handler that passes the video path, fixed when the handler is built, to SkinUtils so the
 * video is shared to YouTube from the given activity.
 */
package ralvitra.constructor;

import android.app.Activity;
import android.view.View;

class YoutubeShareClickListener implements View.OnClickListener {

    final VideoPreviewView preview;
    final Activity context;
    final String videoPath;

    YoutubeShareClickListener(VideoPreviewView preview, Activity activity, String videoPath) {
        this.preview = preview;
        context = activity;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        SkinUtils.shareVideoToYoutube(context, videoPath);
    }
}
