package ralvitra.constructor;

import android.app.Activity;
import android.view.View;

class YoutubeShareClickListener implements View.OnClickListener {

    final VideoPreviewView preview;
    final Activity context;
    final String packName;

    YoutubeShareClickListener(VideoPreviewView yotubeViewPreview, Activity activity, String packName) {
        preview = yotubeViewPreview;
        context = activity;
        this.packName = packName;
    }

    @Override
    public void onClick(View v) {
        SkinUtils.shareVideoToYoutube(context, packName);
    }
}
