/*
 * A vertical LinearLayout that inflates its own layout into itself; loadPreview fills in the
 * picture, length and size read from the file, and bindActions hooks each button to a handler
 * built with this view, the activity and the path. The two methods are independent, since each
 * only looks up child views by id.
 */
package ralvitra.constructor;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralvitra.herobrineskins.R;

/**
 * The panel that shows a finished recording: its picture, length and size, and the buttons to
 * share it, save it to the gallery or close it.
 */
class VideoPreviewView extends LinearLayout {
    interface ShareListener {
        void onShare();
    }

    ShareListener listener;

    VideoPreviewView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below find them.
        inflate(context, R.layout.view_video_preview, this);
    }

    void setListener(ShareListener listener) {
        this.listener = listener;
    }

    void loadPreview(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Stays 0 when the file has no duration or reading fails, so formatDuration then gets 0.
        int duration = 0;
        try {
            retriever.setDataSource(videoPath);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds; a non-numeric value makes
            // parseInt throw NumberFormatException, a RuntimeException caught below.
            if (length != null) duration = Integer.parseInt(length);
            ((ImageView) findViewById(R.id.iv_video_picture)).setImageBitmap(retriever.getFrameAtTime());
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException for an unreadable path, also a
            // RuntimeException, so the picture is simply left empty while the length and size are
            // still shown.
            e.printStackTrace();
        } finally {
            // release sits in finally so the retriever is freed however the try ends; its own
            // failures are only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.tv_video_duration)).setText(SkinUtils.formatDuration(duration));
        ((TextView) findViewById(R.id.tv_video_size)).setText(SkinUtils.formatFileSize(videoPath));
    }

    void bindActions(Activity activity, String videoPath) {
        // Each share and save handler gets this view, the activity and the same path, so all act
        // on one file; the close handler gets only the view.
        findViewById(R.id.btn_video_share).setOnClickListener(new VideoShareClickListener(this, activity, videoPath));
        findViewById(R.id.btn_video_facebook).setOnClickListener(new FacebookShareClickListener(this, activity, videoPath));
        findViewById(R.id.btn_video_instagram).setOnClickListener(new InstagramShareClickListener(this, activity, videoPath));
        findViewById(R.id.btn_video_youtube).setOnClickListener(new YoutubeShareClickListener(this, activity, videoPath));
        findViewById(R.id.btn_video_save).setOnClickListener(new StorageDownloadClickListener(this, activity, videoPath));
        findViewById(R.id.btn_video_close).setOnClickListener(new ParentClickListener(this));
    }
}
