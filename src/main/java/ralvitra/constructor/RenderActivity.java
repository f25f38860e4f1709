/*
 * Start-up screen that picks the active skin pack, then either renders preview images or goes
 * straight to MainActivity. onCreate loads the pack named by PACK_TYPE into skin, items,
 * cacheFolder and mapsBitmap, reads any shortcut or widget action, and counts the files in the
 * pack's preview folder. If that folder has fewer files than the pack has items, a
 * ModelGLSurfaceView is added and SkinRenderTask starts on a new thread. SaveRunnable writes a
 * rendered bitmap into the same folder. Otherwise openMainActivity forwards the chosen position
 * and action and finishes this activity.
 */
package ralvitra.constructor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import ralvitra.constructor.share.XorCipher;
import ralvitra.herobrineskins.R;
import solletec.viewer.ModelGLSurfaceView;

public class RenderActivity extends Activity{
    /**
     * Folder of the active pack. The built-in pack uses getCacheDir()/preview. A saved pack uses
     * getCacheDir()/<folder>, and its previews sit in that folder's preview subfolder.
     */
    String cacheFolder;
    JsonSkin skin;
    /**
     * Sent to MainActivity as EXTRA_POS; it stays -1 unless handleIntent sets it from a shortcut
     * or OPEN_SKIN intent.
     */
    private int selectedPos = -1;
    /**
     * Action forwarded to MainActivity; it stays empty when the launch intent has no known action.
     */
    private String action = "";
    ModelGLSurfaceView viewer;
    ProgressBar progressBar;
    LinearLayout viewerContainer;
    List<SkinEntry> items = new ArrayList<>();
    Bitmap mapsBitmap;
    TextView progressText;
    private LinearLayout mainLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_render);
        viewerContainer = findViewById(R.id.viewer_container);
        progressBar = findViewById(R.id.progress);
        progressText = findViewById(R.id.tv_progress);
        mainLayout = findViewById(R.id.main_layout);
        // This must run after mainLayout is found, because it sets the background, and before
        // handleIntent, whose random pick needs items.size().
        loadPackFromPrefs();
        handleIntent(getIntent());
        File file;
        // The built-in pack's cacheFolder already ends in preview, so only saved packs add the
        // subfolder; SaveRunnable chooses the folder the same way.
        if (this.skin.getId() == 0) {
            file = new File(this.cacheFolder);
        } else {
            file = new File(this.cacheFolder + "/preview");
        }
        // A render starts whenever any preview is missing. For example, 12 items with 11 files
        // starts a render, while 12 or more files opens MainActivity at once.
        if (!file.exists() || file.listFiles().length == 0 || file.listFiles().length < this.items.size()) {
            viewer = new ModelGLSurfaceView(this);
            viewer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewerContainer.addView(viewer);
            progressText.setText(getString(R.string.loading) + " 0%");
            progressBar.setProgress(0);
            startRender();
        } else{
            openMainActivity();
        }
    }


    private void startRender(){
        // The accent color and a fixed set of four floats for each named model part go to
        // SkinRenderTask, which runs off the UI thread.
        final int color = ContextCompat.getColor(this, R.color.colorAccent);
        HashMap<String, float[]> rotationsMap = new HashMap<>();
        rotationsMap.put("SKIN_LEG_R", new float[]{0.9580171f, 0.28574577f, -0.019169344f, -0.01360551f});
        rotationsMap.put("SKIN_LEG_L", new float[]{0.9858092f, -0.15674819f, -0.0597402f, -0.00643277f});
        rotationsMap.put("SKIN_ARM_R", new float[]{0.9638216f, 0.26182926f, 0.049773026f, 0.0040055444f});
        rotationsMap.put("SKIN_ARM_L", new float[]{0.97449887f, -0.22420268f, 0.008121892f, -0.0043830927f});
        rotationsMap.put("SKIN_HEAD", new float[]{1.0f, -0.0f, -0.0f, -0.0f});
        rotationsMap.put("SKIN_BODY", new float[]{1.0f, -0.0f, -0.0f, -0.0f});


        new Thread(new SkinRenderTask(this, color, rotationsMap)).start();
    }

    /**
     * Sets up the built-in pack: status bar color and background from resources, entries from
     * SkinCatalog, cacheFolder under the cache dir, a JsonSkin with id 0, and maps.png from the
     * assets.
     */
    private void applyDefaultTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg));
        } else {
            //noinspection deprecation
            mainLayout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg));
        }
        this.items = SkinCatalog.createEntries();
        cacheFolder = getCacheDir() + "/" +"preview";
        skin = new JsonSkin(0, getString(R.string.default_pack), "");

        try {
            InputStream inputStream = getAssets().open("maps.png");
            mapsBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // If maps.png cannot be read, the error is only printed and mapsBitmap keeps its
            // earlier value.
            e.printStackTrace();
        }
    }

    final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("EXTRA_POS", this.selectedPos);
        intent.setAction(this.action);
        startActivity(intent);
        // Calling finish removes this screen, so pressing back in MainActivity does not return
        // here.
        finish();
    }

    /**
     * PACK_TYPE 0 selects the built-in pack; any other value is a saved pack id. A saved pack that
     * is not fully cached, or an id no saved pack has, resets the preference to 0, so later
     * launches fall back too.
     */
    private void loadPackFromPrefs() {
        int cur = PreferenceStore.getInt(RenderActivity.this, "PACK_TYPE", 0);
        if (cur == 0) {
            applyDefaultTheme();
        } else {
            LinkedHashSet<JsonSkin> savedPacks = SkinUtils.getSavedPacks(RenderActivity.this);
            if(savedPacks.size() > 0){
                for (JsonSkin jsonSkin : savedPacks) {
                    if (jsonSkin.getId() == cur) {
                        if (!SkinUtils.isSkinCached(RenderActivity.this, jsonSkin)) {
                            // the skin hasn't been cached successfully, set default
                            PreferenceStore.putInt(RenderActivity.this, "PACK_TYPE", 0);
                            applyDefaultTheme();
                        } else {
                            // Unlike the built-in path, the look comes from the pack itself:
                            // color_dark for the status bar and background.webp from the pack's
                            // folder.
                            this.skin = jsonSkin;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(Color.parseColor(jsonSkin.getColor_dark()));
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mainLayout.setBackground(Drawable.createFromPath(getCacheDir() + "/" + jsonSkin.getFolder() + "/background" + ".webp"));
                            } else {
                                //noinspection deprecation
                                mainLayout.setBackgroundDrawable(Drawable.createFromPath(getCacheDir() + "/" + jsonSkin.getFolder() + "/background" + ".webp"));
                            }
                            cacheFolder = getCacheDir() + "/" + jsonSkin.getFolder();
                            mapsBitmap = BitmapFactory.decodeFile(cacheFolder + "/maps.png");
                            items = new ArrayList<>();
                            List<String> list = new ArrayList<>(jsonSkin.getArray());

                            for (int i = 0; i < list.size(); i++) {
                                // Each entry name is decrypted with the pack's array key, and
                                // entry i uses files named from its index; for example, entry 3
                                // gets i3.png and f3.png.
                                items.add(new SkinEntry(XorCipher.decrypt(list.get(i), jsonSkin.getArray_key()), "i" + i + ".png", "f" + i + ".png"));
                            }


                        }
                    }
                }
                // A stored id that no saved pack has any more falls back the same way.
                if (this.skin == null) {
                    PreferenceStore.putInt(RenderActivity.this, "PACK_TYPE", 0);
                    applyDefaultTheme();
                }
            } else {
                applyDefaultTheme();
            }
        }
    }

    /**
     * Both random shortcuts pick an index in [0, items.size()). OPEN_SKIN takes the pos extra,
     * which defaults to 0. Other or missing actions leave selectedPos at -1 and action empty.
     */
    private void handleIntent(Intent intent){
        if(intent.getAction() != null ){
            switch (intent.getAction()){
                case "shortcut.action.RANDOM":{
                    Random r = new Random();
                    selectedPos = r.nextInt(items.size());
                    action = "shortcut.action.RANDOM";
                    break;
                }
                case "shortcut.action.RANDOM_3D":{
                    Random r = new Random();
                    selectedPos = r.nextInt(items.size());
                    action = "shortcut.action.RANDOM_3D";
                    break;
                }
                case "OPEN_SKIN":{
                    selectedPos = intent.getIntExtra("pos" , 0);
                    action = "OPEN_SKIN";
                    break;
                }
            }
        }
    }

    /**
     * Writes one rendered bitmap, trimmed of its transparent edges, as a PNG into the active
     * pack's preview folder, creating the folder on first use.
     */
    class SaveRunnable implements Runnable {

        private Bitmap bitmap;
        private String fileName;

        SaveRunnable(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        public void run(){

            bitmap = SkinUtils.trimTransparent(bitmap);
            File file;
            if (skin.getId() == 0) {
                file = new File(cacheFolder);
            } else {
                file = new File(cacheFolder+ "/preview");
            }
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();
            }
            FileOutputStream fos;
            try {
                File mediaFile = new File(file, fileName);
                fos = new FileOutputStream(mediaFile);
                // PNG is lossless, so the quality argument 0 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The bitmap is recycled in finally, so its memory is freed even when writing
                // fails, and it must not be used after run.
                bitmap.recycle();
            }
        }

    }

}
