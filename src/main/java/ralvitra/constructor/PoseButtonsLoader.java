package ralvitra.constructor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import ralvitra.herobrineskins.R;
import solletec.viewer.SkinRenderer;

/**
 * Builds one button per pose map and adds each view through runOnUiThread.
 */
class PoseButtonsLoader implements Runnable {

    final MainActivity activity;
    /** The viewer's renderer when the loader is made; leaving the viewer clears it. */
    final SkinRenderer renderer;

    PoseButtonsLoader(MainActivity activity) {
        this.activity = activity;
        this.renderer = activity.renderer;
    }

    /** False once the viewer it loads for is gone: its buttons then go nowhere. */
    boolean isCurrent() {
        return activity.renderer == renderer;
    }

    @Override
    public void run() {
        LinearLayout layout = activity.findViewById(R.id.pose_buttons);
        if (activity.mapList != null) {
            int index = 0;

            for (HashMap map : activity.mapList) {
                if (!isCurrent()) return;
                View view = activity.getLayoutInflater().inflate(R.layout.item_pose_button, null);
                ImageView poseImage = view.findViewById(R.id.pose_image);
                // The tag is the pose's index in mapList, which PoseButtonClickListener reads
                // back.
                view.setTag(index);
                view.setOnClickListener(activity.clickListener);
                Bitmap captured = renderer.captureWithRotations(map);
                // A capture that failed (no memory for the pixels) ends the loading.
                if (captured == null) return;
                Bitmap bitmap = Bitmap.createBitmap(captured);
                int size = SkinUtils.dpToPx(activity, 56);
                // Scales to 56dp high and keeps the aspect ratio. For example, a 200x400 render
                // with size 147 becomes 73x147.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / bitmap.getHeight(), size, true);
                bitmap.recycle();
                poseImage.setImageBitmap(scaled);
                activity.runOnUiThread(new AddViewTask(this, layout, view));
                ++index;
            }

            // Posted after every AddViewTask, so the tag 0 button already exists when it is
            // clicked.
            activity.runOnUiThread(new AutoRotatePoseRunnable(this, layout));
        }

    }
}
