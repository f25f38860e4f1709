package ralvitra.constructor;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

import solletec.viewer.ModelData;
import solletec.viewer.SkinBitmapConverter;
import solletec.viewer.SkinRenderer;

/**
 * Renders a preview for each item whose file is missing and saves it on this thread, so every
 * preview is written before completion is posted. Progress and completion are posted to the UI
 * thread.
 */
class SkinRenderTask implements Runnable {
    final RenderActivity activity;
    final int highlightColour;
    final HashMap rotations;

    SkinRenderTask(RenderActivity renderActivity, int highlightColour, HashMap rotations) {
        this.activity = renderActivity;
        this.highlightColour = highlightColour;
        this.rotations = rotations;
    }

    @Override
    public void run() {
        HashMap<String, Object> partTransforms = new HashMap<>();
        SkinBitmapConverter.addTransforms(partTransforms, ModelData.partNames);
        SkinRenderer skinRenderer = new SkinRenderer(partTransforms, ModelData.partNames);
        skinRenderer.initParts(this.highlightColour, ModelData.boxIndices, ModelData.unitBox, ModelData.faceNormals, ModelData.partBoxes, ModelData.textureOrigins, ModelData.pickColours);
        skinRenderer.setDrawExtra(true);
        skinRenderer.setPartsExtra(true);
        skinRenderer.applyRotation(0.0f, 0.5f, 0.0f, 1.0f);
        skinRenderer.applyRotations(this.rotations);
        this.activity.viewer.setRenderer(skinRenderer);
        this.activity.viewer.setPerspective(2.0f);
        this.activity.viewer.setCanTouch(false);
        for (SkinEntry skinEntry : this.activity.items) {
            // An id of 0 checks cacheFolder itself. Other ids check its preview subfolder.
            String folder = this.activity.skin.getId() == 0 ? this.activity.cacheFolder : this.activity.cacheFolder + "/preview";
            if (!new File(folder, skinEntry.previewName).exists()) {
                // The frame number sits between the "f" and ".png" of the file name
                Bitmap cropSkinFrame = SkinUtils.cropSkinFrame(this.activity.mapsBitmap, Integer.parseInt(skinEntry.fileName.substring(skinEntry.fileName.indexOf("f") + 1, skinEntry.fileName.indexOf(".png"))) + 1);
                // Frames 32 pixels high are converted to the 64x64 layout before texturing.
                if (cropSkinFrame.getHeight() == 32) {
                    cropSkinFrame = SkinBitmapConverter.convertToLayout(cropSkinFrame);
                }
                skinRenderer.setTexture(cropSkinFrame);
                Bitmap captureBitmap = skinRenderer.captureBitmap();
                // The crop is freed once captured. The captured bitmap is recycled by the save; a
                // capture that failed saves nothing, and the next start renders that preview again.
                cropSkinFrame.recycle();
                if (captureBitmap != null) this.activity.new SaveRunnable(captureBitmap, skinEntry.previewName).run();
                // The screen is cleared before the next item is drawn.
                skinRenderer.clearScreen();
                // Only rendered items post progress, so skipped items leave no update.
                this.activity.runOnUiThread(new ProgressUpdateRunnable(this, skinEntry));
            }
        }
        // Posted even when nothing needed rendering, so the finish step always runs.
        this.activity.runOnUiThread(new ProgressFinishRunnable(this));
    }
}
