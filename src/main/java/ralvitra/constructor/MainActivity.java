/*
 * Runs the whole app UI in one activity. It swaps five inflated content views inside frameLayout
 * (skin grid, detail pager, how-to, 3D viewer and settings), and the integer viewState records
 * which one is showing; the pack switcher reuses the grid. On API 21+ the swap uses transition
 * Scenes, and on older versions all views are stacked and their visibility toggled. The skin data
 * starts in currentPack and currentItems, which are read from preferences. A grid tap copies the
 * shown skins into the pager. The pager's 3D action crops one frame from mapsBitmap and renders it
 * in a ModelGLSurfaceView. Pack downloads go through SkinManager, sometimes behind a rewarded ad,
 * and results that arrive while paused are applied in onResume.
 */
package ralvitra.constructor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import solletec.viewer.AdLoader;
import solletec.viewer.AdManager;
import solletec.viewer.ModelCallback;
import solletec.viewer.ModelData;
import solletec.viewer.ModelGLSurfaceView;
import solletec.viewer.SkinBitmapConverter;
import solletec.viewer.SkinDialogs;
import solletec.viewer.SkinRenderer;
import ralvitra.constructor.share.ImageShare;
import ralvitra.constructor.share.XorCipher;
import ralvitra.constructor.icons.BitmapLruCache;
import ralvitra.constructor.icons.DriveIconThread;
import ralvitra.constructor.icons.IconThread;
import ralvitra.herobrineskins.R;

public class MainActivity extends Activity implements SkinAdapter.ClickListener, ModelCallback, SkinPagerAdapter.PagerClickListener {

    /**
     * Request codes passed to requestPermissions and dispatched in onRequestPermissionsResult;
     * each code decides what is resumed once the grant arrives.
     */
    private static final int PERMISSION_BITMAP = 101;
    static final int PERMISSION_VIDEO = 102;
    static final int PERMISSION_SWAP = 103;

    /**
     * Full skin list of the active pack; loadDefaultPack, loadSelectedPack and switchPack replace
     * it, and home and back navigation rebuild the grid from it.
     */
    List<SkinEntry> currentItems = new ArrayList<>();
    /**
     * Snapshot of the list the pager shows, copied at click time so later grid filtering cannot
     * shift pages; after recreation it is reloaded from the DETAIL_LIST preference rather than the
     * bundle.
     */
    private List<SkinEntry> detailItems = new ArrayList<>();

    /**
     * Active pack; id 0 is the built-in default pack, whose titles and backgrounds come from
     * resources instead of the pack's cache folder.
     */
    JsonSkin currentPack;

    private LinearLayout searchToolbar;
    private LinearLayout mainToolbar;

    private LinearLayout viewerContainer;
    private LinearLayout poseButtons;
    FrameLayout toolbarLayout;
    private FrameLayout frameLayout;

    private ProgressBar progressBar;
    private TextView toolbarTitle;

    private ImageView clothesButton;
    ImageView switchButton;
    ImageView videoButton;
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView searchButton;
    private ImageView shareButton;
    private ImageView menuButton;

    RecyclerView recyclerView;
    private ViewPager viewPager;
    private RelativeLayout mainLayout;

    /**
     * Set by initRenderer and cleared by removeViewer, so both are non-null only while the 3D
     * viewer is attached; saveViewerImage relies on that.
     */
    public SkinRenderer renderer;
    ModelGLSurfaceView glView;

    /**
     * The three fields below are created only in setupVideo, which runs on API 21+; on older
     * devices they stay null, so every use sits behind a version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    ScreenRecorder videoHelper;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    Animation blinkAnimation;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    VideoPreviewView videoPreview;

    /**
     * Sheet holding every skin frame of the pack; showViewer crops one frame from it, and the
     * share and download actions pass it along whole.
     */
    private Bitmap mapsBitmap;
    private RelativeLayout backgroundLayout;
    EditText searchEdit;
    SkinPagerAdapter pagerAdapter;
    SkinAdapter gridAdapter;
    AlertDialog dialog;

    private View mainView;
    private View detailView;
    private View infoView;
    private View view3dView;
    private View settingsView;

    /**
     * Launch counter, incremented once per onCreate and written back when the exit prompt appears;
     * its parity picks which prompt is shown.
     */
    private int runCount;

    PopupWindow popupWindow;
    /**
     * Grid position that opened the pager; onPageSelected plays the entry transition only when the
     * selected page matches it.
     */
    private int currentRecyclerPos;
    /**
     * Page currently selected in the pager; used to scroll the grid back and to target that cell's
     * transition names.
     */
    int currentPagerPos;
    private IconThread<SkinAdapter.GridViewHolder> thumbLoader;
    private DriveIconThread<SkinAdapter.GridViewHolder> packLoader;
    /**
     * One bitmap cache shared by both icon loaders, sized in initLoaders and shrunk in
     * onTrimMemory.
     */
    private BitmapLruCache memoryCache;

    // 0 home, 1 detail pager, 2 how-to, 3 favorites, 4 3D viewer, 5 settings, 6 pack switcher
    int viewState = 0;
    /**
     * State to return to from the current screen, or -1 for none; the return methods only test for
     * 3, which means go back to the favorites grid.
     */
    private int prevState = -1;

    /**
     * Pack switcher row of the pack waiting to be downloaded, -1 when none; startDownload needs it
     * together with pendingSkin and pendingDir.
     */
    int recyclerPos = -1;

    boolean hasPendingAction = false;
    /**
     * Whether the pager was opened from favorites; it is passed to SkinPagerAdapter, and when
     * true, unfavoriting a skin closes the pager and rebuilds the favorites grid.
     */
    private boolean isFavoriteList = false;
    /**
     * Set by the 3D shortcut so showPagerAt opens the viewer for that skin straight after building
     * the pager.
     */
    private boolean pendingPreview = false;
    /**
     * Restored search toolbar state, applied once by bindViews.
     */
    private boolean searchOpen = false;
    /**
     * Makes onPageSelected run the entry animation at most once per showPagerAt call.
     */
    private boolean pageChanged = false;
    /**
     * Cleared after recreation and on shortcuts so the first entry into the pager uses a plain
     * scene change instead of the shared transition set; reset to true after use.
     */
    private boolean useTransition = true;
    /**
     * scheduleStartup posts the AdLoader only while this is false.
     */
    private boolean isInitialized = false;
    /**
     * Whether the grid currently shows favorites; saved across recreation so setupInitialView
     * reloads the right list.
     */
    private boolean isFavorite = false;
    /**
     * Whether the renderer draws the outer layer; reset to true for every skin opened in the
     * viewer and mirrored by updateClothesIcon.
     */
    boolean isClothesOn = true;
    /**
     * A restored videoPath waits here until setupVideo has created videoPreview to show it in.
     */
    private boolean pendingVideo = false;
    /**
     * Set by a granted PERMISSION_SWAP request; onResume consumes it after glView resumes.
     */
    private boolean pendingSave = false;

    /**
     * Pack chosen for download and its cache folder path; cleared by startDownload once the
     * download is handed to SkinManager, and saved across recreation.
     */
    private JsonSkin pendingSkin = null;
    private String pendingDir = null;
    /**
     * Name and frame file of the skin in the viewer, where the frame file looks like f3.png; saved
     * so the viewer can be rebuilt after recreation.
     */
    private String fileName;
    /**
     * Arguments of onDownloadClick kept while the storage permission is requested: downloadPath
     * holds the file name and downloadFile the skin name, so the later saveSkinImage call passes
     * them in the same order as the direct call does.
     */
    private String downloadFile;
    private String filePath;
    /**
     * Path of the last recording; while it is non-null, onDestroy keeps the recordings and
     * onSaveInstanceState carries it over.
     */
    String videoPath = null;
    private String downloadPath;

    /**
     * Filled by ImageShare.fillPoseMaps during inflateViews.
     */
    public ArrayList<HashMap> mapList = new ArrayList<>();
    /**
     * Listener objects created once with this activity and reused every time they are attached.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new MainPageChangeListener(this);
    SkinManager.PackListener packListener = new UiPackListener(this);
    ScreenRecorder.VideoListener videoListener = new MainVideoListener(this);

    /**
     * Shows the pack hint popup; posted one second after the first ever resume, and removed on
     * pause or when search opens so it never pops over another screen.
     */
    private Runnable hintRunnable = new PopupShowTask(this);
    View.OnClickListener clickListener = new PoseButtonClickListener(this);

    /**
     * Shows the how-to page. prevState takes the caller's state, so opening it from the pager (1)
     * or viewer (4) makes returnFromInfo go to the home grid, and only favorites (3) leads back to
     * favorites.
     */
    private void showHowTo(){
        // The GL surface and pose buttons are detached before leaving the viewer, so the renderer
        // stops drawing into a hidden view.
        if (viewState == 4){
            removeViewer();
        }

        prevState = viewState;
        viewState = 2;
        toolbarTitle.setText(R.string.howtous);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        backButton.setOnClickListener(new ReturnFromInfoClickListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animateTo(infoView);
        } else {
            detailView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.INVISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the toolbar for the home grid and clears favorites mode. It neither rebuilds the list
     * nor changes the visible content view, so callers pair it with showList or a scene change.
     */
    final void showHome(){
        viewState = 0;
        prevState = -1;
        isFavorite = false;

        // The default pack (id 0) uses the app name; other packs show their decoded stored name.
        if (currentPack.getId() == 0){
            toolbarTitle.setText(R.string.app_name);
        } else {
            updateToolbarTitle();
        }

        // A search query that is still typed keeps the search toolbar showing on return.
        if (!searchEdit.getText().toString().equals("")){
            searchToolbar.setVisibility(View.VISIBLE);
            mainToolbar.setVisibility(View.GONE);
        }

        searchButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens settings. Coming from the pager or viewer, it first swaps to the grid view so that
     * view is what the settings scene replaces, then animates to settings.
     */
    public final void showSettings(){
        if (viewState == 1 || viewState == 4){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                animateTo(mainView);
            } else {
                detailView.setVisibility(View.INVISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                mainView.setVisibility(View.VISIBLE);
                view3dView.setVisibility(View.INVISIBLE);
                settingsView.setVisibility(View.INVISIBLE);
            }
        }

        if (viewState == 4){
            removeViewer();
        }

        // Remembers the caller so returnToPackHome can go back to favorites when they were open.
        prevState = viewState;
        viewState = 5;
        toolbarTitle.setText(R.string.settings);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        backButton.setOnClickListener(new ActionClickListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animateTo(settingsView);
        } else {
            detailView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.INVISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
            settingsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the chosen pack to SkinManager for download. It returns at once unless the pack, its
     * folder and its switcher row are all set. It then clears all three, so a second trigger (for
     * example the reward callback after a direct start) does nothing.
     */
    final void startDownload(){
        if (pendingDir == null || pendingSkin == null || recyclerPos == -1){
            return;
        }

        switchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Toast.makeText(this, R.string.snackbar_download, Toast.LENGTH_SHORT).show();
        if (pendingSkin != null && pendingDir != null && recyclerPos != -1){
            // Only the pack switcher grid holds pack rows, so the row's own progress indicator is
            // shown only in state 6, and only if that row is currently bound.
            if (viewState == 6){
                SkinAdapter.GridViewHolder holder = (SkinAdapter.GridViewHolder) recyclerView.findViewHolderForAdapterPosition(recyclerPos);
                if (holder != null){
                    holder.setProgressVisible(true);
                }
            }

            SkinManager.getInstance().downloadPack(pendingDir, pendingSkin, recyclerPos);
            pendingSkin = null;
            pendingDir = null;
            recyclerPos = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screen capture consent: the projection result is forwarded only when the user accepted
        // and data came back.
        if (requestCode == ScreenRecorder.REQUEST_CAPTURE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null){
                videoHelper.onProjectionResult(resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the screen each state came from: pager to grid, how-to and settings through
        // prevState, favorites and pack switcher to the full home list.
        switch (viewState){

            case 0:
                // On API levels below 21 videoPreview is never created (setupVideo runs only on
                // 21+), so the version test must come first to avoid touching a null view. When the
                // video preview is showing, back closes it and drops videoPath instead of offering
                // exit.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || videoPreview.getVisibility() != View.VISIBLE){
                    // Even counts show the rate prompt and odd counts the exit prompt; for example
                    // the 4th launch rates and the 5th offers exit, and the count saved here
                    // drives the next launch.
                    if (runCount % 2 == 0){
                        dialog = DialogFactory.createExtwoDialog(this);
                        if (dialog != null){
                            dialog.show();

                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RateClickListener(this));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this));
                        }
                    } else {
                        dialog = DialogFactory.createExitDialog(this);
                        if (dialog != null){
                            dialog.show();

                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ExitClickListener(this));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CloseClickListener(this));
                        }
                    }

                    PreferenceStore.putInt(this, "NUMBER_RUNNINGS", runCount);
                } else {
                    videoPreview.setVisibility(View.GONE);
                    videoPath = null;
                }
                break;

            case 1:
                returnToList();
                break;

            case 2:
                returnFromInfo();
                break;

            case 3:
                // Leaving favorites rebuilds the grid from the full pack list before restoring the
                // home toolbar.
                showList(currentItems);
                showHome();
                break;

            case 4:
                // Back is ignored while an ad covers the viewer, so the viewer is not torn down
                // under it.
                if (!AdManager.getInstance().isAdShowing()){
                    showDetail();
                }
                break;

            case 5:
                returnToPackHome();
                break;

            case 6:
                returnHome();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. Restored fields, viewState most of all, must be set
        // before restoreViewState reads them. The pack must be loaded before its theme is applied,
        // and the loaders must exist before showList passes thumbLoader to the adapter. Shortcuts
        // come last because they open the pager over a finished layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) restoreInstanceState(savedInstanceState);
        inflateViews();
        loadSelectedPack();
        initLoaders();
        restoreViewState();
        scheduleStartup();

        // Incremented here once per creation, which also includes recreation after rotation.
        runCount = PreferenceStore.getInt(this, "NUMBER_RUNNINGS", 0);
        runCount++;

        SkinUtils.scheduleNotification(this);

        handleShortcut(getIntent());
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroy();
        // The adapter is detached before the loader threads quit, so no holder asks a stopped
        // thread for icons.
        recyclerView.setAdapter(null);
        thumbLoader.quit();
        packLoader.quit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoHelper.release();

            // Recordings are cleared only when no recorded video is waiting to be previewed or
            // saved.
            if (videoPath == null){
                SkinUtils.clearRecordings(this);
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // SkinManager callbacks are detached while paused. Packs that finish downloading meanwhile
        // are picked up by applyPendingPacks on resume.
        SkinManager.getInstance().setPackListener(null);
        AdManager.getInstance().pause();

        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        switchButton.removeCallbacks(hintRunnable);

        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // An active screen recording is stopped with true when the activity leaves the
            // foreground.
            if (videoHelper.isRecording()){
                videoHelper.stopRecording(true);
            }
        }

        if (glView != null) {
            glView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case PERMISSION_BITMAP:
                // isAllZero treats every result equal to 0, the platform's PERMISSION_GRANTED
                // value, as a full grant.
                if (SkinUtils.isAllZero(grantResults)){
                    // The saved file and path come from onDownloadClick or restored state; if
                    // either is lost, the user only sees the storage error.
                    if (downloadFile != null && downloadPath != null){
                        SkinUtils.saveSkinImage(this, downloadPath, downloadFile, mapsBitmap);
                    } else {
                        Toast.makeText(this, R.string.error_write_external_storage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_write_external_storage, Toast.LENGTH_LONG).show();
                }
                break;

            case PERMISSION_VIDEO:
                if (SkinUtils.isAllZero(grantResults)){
                    if (videoPath != null){
                        SkinUtils.saveVideoToGallery(this, videoPath);
                    } else {
                        Toast.makeText(this, R.string.error_write_external_storage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_write_external_storage, Toast.LENGTH_LONG).show();
                }
                break;

            case PERMISSION_SWAP:
                if (SkinUtils.isAllZero(grantResults)){
                    // The result comes while paused, when glView draws no frame to capture:
                    // onResume saves once glView runs again.
                    pendingSave = true;
                } else {
                    Toast.makeText(this, R.string.error_write_external_storage, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is attached before pending packs are applied, so downloads that finish now
        // and downloads that finished during the pause are both handled.
        SkinManager.getInstance().setPackListener(packListener);
        applyPendingPacks();
        AdManager.getInstance().resume();
        observeViewerState();

        // The preference is written before posting, so the hint is scheduled on one resume only.
        if (!PreferenceStore.getBoolean(this, "PACK_HINT_IS_SHOWN", false)) {
            PreferenceStore.putBoolean(this, "PACK_HINT_IS_SHOWN", true);
            switchButton.postDelayed(hintRunnable, 1000L);
        }

        // The pager is refreshed in case favorites changed while the activity was away.
        if (viewState == 1 && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        if (glView != null) {
            glView.onResume();
        }

        // The image is saved only after glView.onResume, because capturing needs a running GL
        // surface.
        if (pendingSave) {
            pendingSave = false;
            saveViewerImage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("EXTRA_VIEW", viewState);
        outState.putInt("EXTRA_PREV", prevState);
        outState.putBoolean("EXTRA_SEARCH", searchToolbar.getVisibility() == View.VISIBLE);
        outState.putBoolean("EXTRA_IS_FAVORITE", isFavorite);
        searchEdit.setFocusable(false);

        // Pager and viewer state is saved only when one of them is open. The detail list goes to
        // preferences as a set, and restoreInstanceState reads it back.
        if (viewState == 1 || viewState == 4) {
            outState.putBoolean("EXTRA_TYPE", isFavoriteList);
            outState.putInt("EXTRA_CURRENT_RECYCLER", currentRecyclerPos);
            outState.putInt("EXTRA_CURRENT_PAGER", currentPagerPos);

            if (pagerAdapter != null) {
                PreferenceStore.putSkinEntrySet(this, new LinkedHashSet<>(pagerAdapter.getSkins()), "DETAIL_LIST");
            }

            outState.putString("EXTRA_FILE", filePath);
            outState.putString("EXTRA_FILENAME", fileName);
        }

        // Empty or missing values are skipped, so restore keeps its null defaults.
        if (downloadFile != null && !downloadFile.equals("")) {
            outState.putString("EXTRA_DOWNLOAD_FILE", downloadFile);
        }

        if (downloadPath != null && !downloadPath.equals("")) {
            outState.putString("EXTRA_DOWNLOAD_PATH", downloadPath);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && videoPath != null) {
            outState.putString("EXTRA_VIDEO_PATH", videoPath);
        }

        if (pendingDir != null) {
            outState.putString("EXTRA_DIR", pendingDir);
        }

        if (pendingSkin != null) {
            outState.putSerializable("EXTRA_JS", pendingSkin);
        }

        if (recyclerPos != -1) {
            outState.putInt("EXTRA_RECYCLER_POS", recyclerPos);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Queued icon loads are dropped while not visible; the threads themselves live until
        // onDestroy.
        thumbLoader.cancelPending();
        packLoader.cancelPending();
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        // At TRIM_MEMORY_MODERATE and above the whole cache is dropped. At background level it is
        // halved, for example from 8000 units to 4000.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            memoryCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            memoryCache.trimToSize(memoryCache.size() / 2);
        }
    }

    /**
     * Re-registered on every resume so that closing an ad reports back to the current instance.
     */
    private void observeViewerState() {
        AdManager.getInstance().setAdClosedCallback(this, new AdClosedCallback(this));
    }

    /**
     * When a rewarded ad is ready, a dialog is shown and its positive button takes over; without
     * an ad the download starts right away.
     */
    private void confirmDownload() {
        if (AdManager.getInstance().isAdLoaded()){
            dialog = DialogFactory.createSwitchDialog(this);
            if (dialog != null){
                dialog.show();

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DismissDialogClickListener(this));
            }
        } else {
            startDownload();
        }
    }

    /**
     * Requires videoPreview, which exists only on API 21+, and a non-null videoPath.
     */
    final void showVideoPreview(){
        videoPreview.setVisibility(View.VISIBLE);

        videoPreview.loadPreview(this, videoPath);
        videoPreview.bindActions(this, videoPath);
    }

    /**
     * Saves a snapshot of the 3D viewer named after the toolbar title, for example "photo_"
     * followed by the skin name; nothing happens when no renderer is attached or no frame can be
     * captured.
     */
    public final void saveViewerImage() {
        if (renderer != null) {
            String displayName = "photo_" + toolbarTitle.getText().toString();
            Bitmap bitmap = renderer.captureBitmap();

            if (bitmap != null) {
                SkinDialogs.showSaveDialog(this, displayName, bitmap, mainLayout);
            }
        }
    }

    /**
     * Builds the built-in pack (id 0, empty folder) from SkinCatalog and reads its frame sheet
     * from the app assets; on a read error mapsBitmap keeps its earlier value.
     */
    private void loadDefaultPack(){
        currentPack = new JsonSkin(0, getString(R.string.default_pack), "");
        currentItems = SkinCatalog.createEntries();

        try {
            InputStream inputStream = getAssets().open("maps.png");
            mapsBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException exception){
            exception.printStackTrace();
        }
    }

    private void applyDefaultTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg));
        } else {
            backgroundLayout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg));
        }

        // Posted so the background image update runs after the toolbar has been laid out.
        toolbarLayout.post(new BackgroundImageUpdater(this));
    }

    /**
     * Reads the current pack's favorites from preferences and shows them in the grid, then
     * reapplies any typed search so the filter survives the list swap.
     */
    private void loadFavorites() {
        LinkedHashSet<SkinEntry> savedList = new LinkedHashSet<>();
        String json = PreferenceStore.getString(this, SkinUtils.getFavoritesKey(currentPack), null);

        if (json != null) {
            savedList = PreferenceStore.parseSkinEntrySet(json);
        }

        // A null result from parseSkinEntrySet leaves the grid unchanged.
        if (savedList != null) {
            showList(new ArrayList<>(savedList));
        }

        if (!searchEdit.getText().toString().equals("")){
            gridAdapter.filter(searchEdit.getText().toString());
        }
    }

    private void initLoaders() {
        // Cache budget is one eighth of the maximum heap counted in kibibytes; for example a 256
        // MiB heap gives 262144 / 8 = 32768.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
        memoryCache = new BitmapLruCache(cacheSize);
        // Created on the main thread during onCreate, so both loaders post their results back to
        // the UI thread.
        Handler handler = new Handler();

        // Grid thumbnails are loaded at a target size of 200 dp converted to pixels; pack previews
        // use the same cache with no size given.
        thumbLoader = new IconThread<>(handler, memoryCache, SkinUtils.dpToPx(this, 200.0F));
        thumbLoader.setListener(new IconLoadListener(this));
        thumbLoader.start();
        thumbLoader.getLooper();

        packLoader = new DriveIconThread<>(handler, memoryCache);
        packLoader.setListener(new PreviewLoadListener(this));
        packLoader.start();
        packLoader.getLooper();
    }

    /**
     * Fades from opaque to clear over one second and back in reverse, without end, so one full
     * blink takes two seconds.
     */
    private void createBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0);

        blinkAnimation.setDuration(1000);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        toolbarLayout = findViewById(R.id.toolbar_layout);
        progressBar = findViewById(R.id.progress);
        toolbarTitle = findViewById(R.id.tv_toolbar_name);
        backButton = findViewById(R.id.iv_back);
        menuButton = findViewById(R.id.iv_menu);
        searchButton = findViewById(R.id.iv_search);
        searchEdit = findViewById(R.id.et_search);
        clothesButton = findViewById(R.id.iv_viewer_clothes);
        saveButton = findViewById(R.id.iv_viewer_save);
        shareButton = findViewById(R.id.iv_viewer_share);

        TextView versionTextView = infoView.findViewById(R.id.tv_version);
        versionTextView.setText(String.format(getString(R.string.version), "1.0.11", 11));

        mainToolbar = findViewById(R.id.toolbar_main);
        searchToolbar = findViewById(R.id.toolbar_search);
        ImageView closeSearch = findViewById(R.id.iv_cancel);
        switchButton = findViewById(R.id.iv_switch);
        menuButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_more_vert, getTheme()));
        backButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));
        searchButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_search, getTheme()));
        closeSearch.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_clear, getTheme()));
        switchButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_switch, getTheme()));
        clothesButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_viewer_clothes_black, getTheme()));
        saveButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_viewer_save, getTheme()));
        shareButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share, getTheme()));
        backButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        // Reopens the search toolbar if it was open before recreation.
        searchToolbar.setVisibility(searchOpen ? View.VISIBLE : View.GONE);
        mainToolbar.setVisibility(searchOpen ? View.GONE : View.VISIBLE);
        menuButton.setOnClickListener(new ToggleClickListener(this));
        searchButton.setOnClickListener(new OpenSearchClickListener(this));
        closeSearch.setOnClickListener(new CloseSearchClickListener(this));
        searchEdit.setOnTouchListener(new FocusOnTouchListener(this));
        switchButton.setOnClickListener(new ActivityCallClickListener(this));
        clothesButton.setOnClickListener(new OuterToggleClickListener(this));
        saveButton.setOnClickListener(new StoragePermissionClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        switchButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Pack names are stored Base64-encoded; the decoded UTF-8 text becomes the title, and the raw
     * stored name is shown if decoding to a string fails.
     */
    private void updateToolbarTitle(){
        try {
            byte[] b = Base64.decode(currentPack.getName(), Base64.DEFAULT);
            toolbarTitle.setText(new String(b, "UTF-8"));
        } catch (UnsupportedEncodingException exception){
            exception.printStackTrace();
            toolbarTitle.setText(currentPack.getName());
        }
    }

    /**
     * Inflates the five content views without attaching them. On API 21+ each Scene change places
     * one of them into frameLayout, and below that setupInitialView adds them all.
     */
    private void inflateViews() {
        frameLayout = findViewById(R.id.frame_layout);

        mainView = getLayoutInflater().inflate(R.layout.include_main, frameLayout, false);
        detailView = getLayoutInflater().inflate(R.layout.include_detail, frameLayout, false);
        infoView = getLayoutInflater().inflate(R.layout.include_info, frameLayout, false);
        view3dView = getLayoutInflater().inflate(R.layout.include_3d, frameLayout, false);
        settingsView = getLayoutInflater().inflate(R.layout.include_settings, frameLayout, false);

        recyclerView = mainView.findViewById(R.id.recyclerView);
        viewPager = detailView.findViewById(R.id.viewpager);
        mainLayout = findViewById(R.id.main_layout);
        viewerContainer = view3dView.findViewById(R.id.viewer_container);
        poseButtons = view3dView.findViewById(R.id.pose_buttons);
        backgroundLayout = findViewById(R.id.bg_layout);

        // Matching transition names pair the grid root with the detail root and the recycler with
        // the pager, so scene changes between them animate as one element.
        ViewCompat.setTransitionName(mainView ,"MainParent");
        ViewCompat.setTransitionName(detailView ,"MainParent");
        ViewCompat.setTransitionName(recyclerView ,"Recycler/Pager");
        ViewCompat.setTransitionName(viewPager ,"Recycler/Pager");

        ImageShare.fillPoseMaps(mapList);
    }

    /**
     * Sets favorites mode and its toolbar; callers load the favorites list themselves. prevState
     * is fixed at 0 so back leads home.
     */
    private void showFavorites(){
        if (viewState == 4){
            removeViewer();
        }

        viewState = 3;
        prevState = 0;
        isFavorite = true;

        if (!searchEdit.getText().toString().equals("")){
            searchToolbar.setVisibility(View.VISIBLE);
            mainToolbar.setVisibility(View.GONE);
        }

        toolbarTitle.setText(R.string.title_favorite);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        backButton.setOnClickListener(new ReloadClickListener(this));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void animateToMain(){
        Scene mScene = new Scene(frameLayout, mainView);

        Transition set = SkinUtils.createTransitionSet();
        set.addTarget(getString(R.string.transition_name, currentPagerPos));
        set.addTarget(getString(R.string.transition_name_container, currentPagerPos));

        TransitionSet transition = new TransitionSet();
        transition.addTransition(set);

        TransitionManager.go(mScene, transition);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateToDetail(){
        Scene mScene = new Scene(frameLayout, detailView);
        TransitionSet transition = new TransitionSet();

        transition.addTransition(SkinUtils.createTransitionSet());

        TransitionManager.go(mScene, transition);
    }

    final void updateClothesIcon(){
        if (isClothesOn){
            clothesButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_viewer_clothes_black, getTheme()));
        } else {
            clothesButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_viewer_clothes, getTheme()));
        }
    }

    /**
     * Fills the grid with favorites or the full list and shows the grid for home, favorites and
     * pack switcher states; the other states are shown later by restoreViewState.
     */
    private void setupInitialView() {
        if (isFavorite) {
            loadFavorites();
        } else {
            showList(currentItems);
        }

        // Before API 21 there are no Scenes, so all five views are stacked in the frame once and
        // later shown one at a time by visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            infoView.setVisibility(View.INVISIBLE);
            detailView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.INVISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
            settingsView.setVisibility(View.INVISIBLE);

            frameLayout.addView(infoView);
            frameLayout.addView(detailView);
            frameLayout.addView(mainView);
            frameLayout.addView(view3dView);
            frameLayout.addView(settingsView);
        }

        if (viewState == 0 || viewState == 3 || viewState == 6) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animateTo(mainView);
            } else {
                infoView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.INVISIBLE);
                mainView.setVisibility(View.VISIBLE);
                view3dView.setVisibility(View.INVISIBLE);
                settingsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes saved non-default packs whose files are no longer cached, and writes the list back
     * only when something was removed.
     */
    private void removeMissingPacks() {
        LinkedHashSet<JsonSkin> packList = SkinUtils.getSavedPacks(this);
        boolean changesMade = false;

        if (packList.size() > 0) {
            Iterator<JsonSkin> iterator = packList.iterator();

            while (iterator.hasNext()) {
                JsonSkin pack = iterator.next();
                if (pack.getId() != 0) {
                    if (!SkinUtils.isSkinCached(this, pack)) {
                        changesMade = true;
                        iterator.remove();
                    }
                }
            }

            if (changesMade) {
                PreferenceStore.putSkinSet(this, packList, "PACK_LIST");
            }
        }
    }

    /**
     * Picks the pack stored under PACK_TYPE, falling back to the default pack when the id is 0, no
     * packs are saved, or the matching pack is not cached. For a cached pack each encrypted entry
     * is decrypted with the pack's key, and entry i gets preview i<i>.png and frame f<i>.png, so
     * index 3 maps to i3.png and f3.png.
     */
    private void loadSelectedPack() {
        int packId = PreferenceStore.getInt(this, "PACK_TYPE", 0);

        if (packId == 0) {
            loadDefaultPack();
        } else {
            LinkedHashSet<JsonSkin> packList = SkinUtils.getSavedPacks(this);

            if (packList.size() > 0) {
                for (JsonSkin pack : packList) {
                    if (pack.getId() == packId) {
                        if (!SkinUtils.isSkinCached(this, pack)){
                            PreferenceStore.putInt(this, "PACK_TYPE", 0);
                            loadDefaultPack();
                            continue;
                        }

                        currentPack = pack;
                        currentItems = new ArrayList<>();

                        List<String> encryptedArray = new ArrayList<>(pack.getArray());
                        for (int i = 0; i < encryptedArray.size(); i++) {
                            String name = XorCipher.decrypt(encryptedArray.get(i), pack.getArray_key());
                            String previewName = "i" + i + ".png";
                            String imageName = "f" + i + ".png";
                            currentItems.add(new SkinEntry(name, previewName, imageName));
                        }

                        mapsBitmap = BitmapFactory.decodeFile(getCacheDir() + "/" + pack.getFolder() + "/maps.png");
                    }
                }
                // A stored id that no saved pack has any more falls back the same way.
                if (currentPack == null) {
                    PreferenceStore.putInt(this, "PACK_TYPE", 0);
                    loadDefaultPack();
                }
            } else {
                loadDefaultPack();
            }
        }
    }

    /**
     * Applies packs whose downloads finished while no listener was attached, refreshing their
     * switcher rows when that grid is showing.
     */
    private void applyPendingPacks() {
        List<JsonSkin> packList = SkinManager.getInstance().getPendingSkins();

        if (packList.size() > 0){
            // Iterates over a copy because removePendingSkin changes the list being looped over.
            for (JsonSkin pack : new ArrayList<>(packList)){
                if (viewState == 6){
                    int position = SkinManager.getInstance().indexOfSkin(pack);

                    if (position != -1){
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }

                switchPack(pack);
                SkinManager.getInstance().removePendingSkin(pack);
            }
        }
    }

    /**
     * Default pack uses resource colors and background; others parse their stored primary and dark
     * colors and load background.webp from the pack's cache folder.
     */
    private void applyPackTheme() {
        if (currentPack.getId() == 0){
            applyDefaultTheme();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.parseColor(currentPack.getColor_dark()));
            }

            updateToolbarTitle();
            toolbarLayout.setBackgroundColor(Color.parseColor(currentPack.getColor_primary()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundLayout.setBackground(Drawable.createFromPath(getCacheDir() + "/" + currentPack.getFolder() + "/background.webp"));
            } else {
                backgroundLayout.setBackgroundDrawable(Drawable.createFromPath(getCacheDir() + "/" + currentPack.getFolder() + "/background.webp"));
            }
        }
    }

    /**
     * Detaches the GL view and pose buttons and drops both references, so the next showViewer
     * builds a fresh renderer.
     */
    private void removeViewer() {
        viewerContainer.removeView(glView);
        glView = null;
        renderer = null;
        poseButtons.removeAllViews();
    }

    /**
     * Rebuilds the screen for the restored viewState once views, pack and loaders exist.
     */
    private void restoreViewState() {
        bindViews();
        applyPackTheme();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupVideo();
        }

        setupSettings();

        // The grid shows two columns in portrait and four in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        setupInitialView();

        switch (viewState) {
            case 0:
                showHome();
                break;
            case 1:
                showPagerAt(currentRecyclerPos);
                break;
            case 2:
                showHowTo();
                break;
            case 3:
                showFavorites();
                break;
            case 4:
                showViewer(fileName, filePath);
                break;
            case 5:
                showSettings();
                break;
            // The pack switcher is reopened only when the network is up and the skin list is
            // already downloaded with entries; otherwise the state falls back to home, and when
            // online the list is fetched again without a callback.
            case 6:
                showHome();

                if (SkinUtils.isNetworkAvailable(this)) {
                    List<JsonSkin> packList = SkinManager.getInstance().getSkins();
                    File file = SkinManager.getInstance().getSkinListFile();

                    if (file != null && file.exists() && packList != null && packList.size() > 0) {
                        showPackSwitcher(SkinManager.getInstance().getSkins());
                    } else {
                        viewState = 0;
                        SkinManager.getInstance().loadSkinList(this, null);
                    }
                } else {
                    viewState = 0;
                }
                break;
        }
    }

    private void setupSettings() {
        Switch notificationSwitch = settingsView.findViewById(R.id.switch_notification);
        TextView moreAppsTextView = settingsView.findViewById(R.id.tv_more_apps);
        TextView shareTextView = settingsView.findViewById(R.id.tv_share);

        // Notifications count as on when the preference was never set.
        notificationSwitch.setChecked(PreferenceStore.getBoolean(this, "NOTIFICATION_ON", true));

        moreAppsTextView.setOnClickListener(new MainButtonClickListener2(this));
        shareTextView.setOnClickListener(new OpenClickListener(this));
        notificationSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(this));
    }

    /**
     * Builds the recording preview above the ad view, the record button, the recorder and the
     * blink animation; only called on API 21+.
     */
    private void setupVideo(){
        videoPreview = new VideoPreviewView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.ad_view);
        mainLayout.addView(videoPreview);

        videoPreview.setLayoutParams(params);
        videoPreview.setVisibility(View.GONE);
        videoPreview.setListener(new DismissShareListener(this));

        videoButton = findViewById(R.id.iv_video);
        videoButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_videocam, getTheme()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoButton.setVisibility(View.VISIBLE);
        }

        videoHelper = new ScreenRecorder(this, videoListener);
        videoButton.setOnClickListener(new RecordClickListener(this));

        createBlinkAnimation();

        // Shows a preview restored from saved state only after videoPreview exists.
        if (pendingVideo){
            showVideoPreview();
            pendingVideo = false;
        }
    }

    /**
     * Posts the ad loader to run after onCreate returns.
     */
    private void scheduleStartup() {
        if (!isInitialized){
            new Handler().post(new AdLoader(this));
        }
    }

    /**
     * Leaves the 3D viewer for the pager. The GL surface is torn down first, and the pager adapter
     * is rebuilt at the page that was open.
     */
    final void showDetail(){
        removeViewer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animateTo(detailView);
        } else {
            detailView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.INVISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
        }

        showPagerAt(currentPagerPos);
    }

    /**
     * Closes the pager back to the grid. The grid is scrolled so the current cell exists and is
     * fully on screen, since the shared transition needs that cell as its target.
     */
    final void returnToList(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            View selectedView = layoutManager.findViewByPosition(currentPagerPos);
            if (selectedView == null || layoutManager.isViewPartiallyVisible(selectedView, false, true)){
                layoutManager.scrollToPosition(currentPagerPos);
            }

            animateToMain();
        } else {
            infoView.setVisibility(View.INVISIBLE);
            detailView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.VISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
        }

        // Detaching the adapter releases the pager's pages while the grid is shown.
        viewPager.setAdapter(null);

        if (prevState == 3){
            showFavorites();
        } else {
            showHome();
        }
    }

    final void returnFromInfo(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animateTo(mainView);
        } else {
            detailView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.VISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
        }

        // prevState 3 means the how-to page was opened from favorites, so that list is reloaded;
        // any other value returns to the full pack list.
        if (prevState == 3){
            loadFavorites();
            showFavorites();
        } else {
            showList(currentItems);
            showHome();
        }
    }

    /**
     * Opens how-to from any screen, first swapping to the grid when leaving the pager or viewer.
     */
    final void showInfo(){
        if (viewState == 1 || viewState == 4){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                animateTo(mainView);
            } else {
                detailView.setVisibility(View.INVISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                mainView.setVisibility(View.VISIBLE);
                view3dView.setVisibility(View.INVISIBLE);
            }
        }

        showHowTo();
    }

    /**
     * Leaves the pack switcher. It restores the pack background that showPackSwitcher replaced
     * with white and rebuilds the grid from the full list.
     */
    final void returnHome() {
        prevState = -1;
        viewState = 0;
        showList(currentItems);

        switchButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoButton.setVisibility(View.VISIBLE);
        }

        backButton.setVisibility(View.GONE);

        if (currentPack.getId() == 0){
            toolbarTitle.setText(R.string.app_name);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg));
            } else {
                backgroundLayout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg));
            }
        } else {
            updateToolbarTitle();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundLayout.setBackground(Drawable.createFromPath(getCacheDir() + "/" + currentPack.getFolder() + "/background.webp"));
            } else {
                backgroundLayout.setBackgroundDrawable(Drawable.createFromPath(getCacheDir() + "/" + currentPack.getFolder() + "/background.webp"));
            }
        }
    }

    /**
     * Shows the favorites grid from any screen, swapping to the grid view unless home or favorites
     * is already shown.
     */
    final void refreshFavorites(){
        if (viewState != 0 && viewState != 3){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                animateTo(mainView);
            } else {
                detailView.setVisibility(View.INVISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                mainView.setVisibility(View.VISIBLE);
                view3dView.setVisibility(View.INVISIBLE);
            }
        }

        loadFavorites();
        showFavorites();
    }

    final void returnToPackHome(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animateTo(mainView);
        } else {
            detailView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.VISIBLE);
            view3dView.setVisibility(View.INVISIBLE);
        }

        if (prevState == 3){
            loadFavorites();
            showFavorites();
        } else {
            showList(currentItems);
            showHome();
        }
    }

    /**
     * Opens the pack switcher. Missing packs are pruned first; a cached skin list is shown
     * directly, otherwise it is downloaded and DownloadCallback continues; without network only an
     * error toast appears.
     */
    final void loadPacks(){
        if (viewState == 1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                animateTo(mainView);
            } else {
                detailView.setVisibility(View.INVISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                mainView.setVisibility(View.VISIBLE);
                view3dView.setVisibility(View.INVISIBLE);
            }

            showHome();
        }

        removeMissingPacks();

        if (SkinUtils.isNetworkAvailable(this)) {
            List<JsonSkin> packList = SkinManager.getInstance().getSkins();
            File file = SkinManager.getInstance().getSkinListFile();

            if (file != null && file.exists() && packList != null && packList.size() > 0) {
                showPackSwitcher(packList);
            } else {
                SkinManager.getInstance().loadSkinList(this, new DownloadCallback(this));
            }
        } else {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clearing the text also resets any filter the search watcher applied, and the keyboard is
     * hidden before focus is dropped.
     */
    final void closeSearch() {
        searchToolbar.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        searchEdit.setText("");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

        searchEdit.clearFocus();
    }

    /**
     * Shows the search field, cancels the pending pack hint and opens the keyboard; typing filters
     * the grid through SearchTextWatcher.
     */
    final void openSearch() {
        mainToolbar.setVisibility(View.GONE);
        searchToolbar.setVisibility(View.VISIBLE);
        switchButton.removeCallbacks(hintRunnable);

        searchEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }

        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Shares the skin to an external app chosen by the paper intent and id strings, sending the
     * frame sheet along.
     */
    @Override
    public void onPaperClick(SkinEntry skinEntry) {
        SkinUtils.shareImage(this, skinEntry, getString(R.string.paper_intent), getString(R.string.paper_id), mapsBitmap);
    }

    /**
     * Builds the renderer for the bitmap, then loads the pose buttons on a background thread.
     */
    private void showBitmap(Bitmap bitmap) {
        initRenderer(bitmap);
        startRenderThread();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateTo(View mTo) {
        TransitionManager.go(new Scene(frameLayout, mTo), null);
    }

    public void startRenderThread() {
        // Each call starts a new thread that runs PoseButtonsLoader.
        new Thread(new PoseButtonsLoader(this)).start();
    }

    /**
     * Opens the detail pager at a position in detailItems. prevState follows isFavorite so back
     * returns to the right grid. A new SkinPagerAdapter is created on each call with the pack's
     * favorites key.
     */
    private void showPagerAt(int position){
        pageChanged = false;

        if (searchToolbar.getVisibility() == View.VISIBLE) {
            searchToolbar.setVisibility(View.GONE);
            mainToolbar.setVisibility(View.VISIBLE);
        }

        if (isFavorite){
            prevState = 3;
        } else {
            prevState = 0;
        }

        viewState = 1;

        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        backButton.setOnClickListener(new RefreshClickListener(this));

        String favoritesKey = SkinUtils.getFavoritesKey(currentPack);
        pagerAdapter = new SkinPagerAdapter(this, detailItems, this, isFavoriteList, currentPagerPos, currentPack, favoritesKey);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new CarouselPageTransformer());
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(position);

        // ViewPager does not report selecting the page it already shows, so page 0 of a fresh
        // adapter is selected by hand.
        if (position == 0){
            onPageSelected(0);
        }

        // Set only by the 3D shortcut: the viewer opens for that skin straight away.
        if (pendingPreview){
            SkinEntry skinEntry = pagerAdapter.getSkin(position);
            showViewer(skinEntry.name, skinEntry.fileName);
            pendingPreview = false;
        }
    }

    @Override
    public void onWardrobeClick(SkinEntry skinEntry) {
        SkinUtils.shareImage(this, skinEntry, getString(R.string.wardrobe_intent), getString(R.string.wardrobe_id), mapsBitmap);
    }

    /**
     * Records the selected page and puts its skin name in the title.
     */
    void onPageSelected(int position){
        currentPagerPos = position;

        // numbered titles are only used by the hero, anime and cartoon builds for the default pack
        if (!"ralvitra.herobrineskins".equals("ralvitra.heroskins")
                && !"ralvitra.herobrineskins".equals("ralvitra.animeskins")
                && !"ralvitra.herobrineskins".equals("ralvitra.cartoonskins")
                || currentPack.getId() != 0) {
            toolbarTitle.setText(pagerAdapter.getSkins().get(position).name);
        } else {
            toolbarTitle.setText("Skin " + (position + 1));
        }

        // The entry animation plays once, and only for the page the grid tap opened; later swipes
        // just update the title.
        if (currentRecyclerPos == position && !pageChanged){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (useTransition){
                    animateToDetail();
                } else {
                    animateTo(detailView);
                }
            } else {
                mainView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                view3dView.setVisibility(View.INVISIBLE);
            }

            pageChanged = true;
            useTransition = true;
        }
    }

    /**
     * Reads back what onSaveInstanceState stored, before any view exists; restoreViewState acts on
     * these fields later.
     */
    private void restoreInstanceState(Bundle savedInstanceState){
        searchOpen = savedInstanceState.getBoolean("EXTRA_SEARCH", false);
        viewState = savedInstanceState.getInt("EXTRA_VIEW", 0);
        prevState = savedInstanceState.getInt("EXTRA_PREV", -1);
        isFavorite = savedInstanceState.getBoolean("EXTRA_IS_FAVORITE", false);

        // Pager and viewer restores skip the shared transition because the grid cell that would
        // anchor it is not laid out yet.
        if (viewState == 1 || viewState == 4){
            useTransition = false;
            isFavoriteList = savedInstanceState.getBoolean("EXTRA_TYPE");
            currentRecyclerPos = savedInstanceState.getInt("EXTRA_CURRENT_RECYCLER");
            currentPagerPos = savedInstanceState.getInt("EXTRA_CURRENT_PAGER");

            String pagerItems = PreferenceStore.getString(this, "DETAIL_LIST", null);
            if (pagerItems != null){
                LinkedHashSet<SkinEntry> savedList = new LinkedHashSet<>(PreferenceStore.parseSkinEntrySet(pagerItems));
                if (savedList.size() > 0){
                    detailItems = new ArrayList<>(savedList);
                }
            }

            filePath = savedInstanceState.getString("EXTRA_FILE");
            fileName = savedInstanceState.getString("EXTRA_FILENAME");
        }

        String file = savedInstanceState.getString("EXTRA_DOWNLOAD_FILE", null);
        if (file != null){
            downloadFile = file;
        }

        String path = savedInstanceState.getString("EXTRA_DOWNLOAD_PATH", null);
        if (path != null){
            downloadPath = path;
        }

        String video = savedInstanceState.getString("EXTRA_VIDEO_PATH", null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && video != null){
            videoPath = video;
            pendingVideo = true;
        }

        // A download that was waiting for ad or dialog action survives recreation through these
        // three values.
        pendingDir = savedInstanceState.getString("EXTRA_DIR", null);
        pendingSkin = (JsonSkin) savedInstanceState.getSerializable("EXTRA_JS");
        recyclerPos = savedInstanceState.getInt("EXTRA_RECYCLER_POS", -1);
    }

    /**
     * Opens the 3D viewer. The frame index is parsed from the frame file name; for f12.png,
     * indexOf("f") + 1 is 1 and indexOf(".png") is 3, giving "12". cropSkinFrame then gets 13,
     * because frames are numbered from 1 there.
     */
    final void showViewer(String name, String path){
        viewState = 4;
        prevState = 1;
        isClothesOn = true;

        updateClothesIcon();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateTo(view3dView);
        } else {
            detailView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.INVISIBLE);
            view3dView.setVisibility(View.VISIBLE);
        }

        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        clothesButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new PremiumCheckClickListener(this));

        fileName = name;
        filePath = path;
        toolbarTitle.setText(name);

        int startPos = filePath.indexOf("f") + 1;
        int endPos = filePath.indexOf(".png");
        String frameNumber = filePath.substring(startPos, endPos);
        int mPosition = Integer.parseInt(frameNumber);

        Bitmap frameBitmap = SkinUtils.cropSkinFrame(this.mapsBitmap, mPosition + 1);
        // If no frame could be cut from the sheet, the viewer is abandoned and the pager is shown
        // again.
        if(frameBitmap != null){
            setSkinBitmap(frameBitmap);
        } else {
            showDetail();
        }
    }

    /**
     * Opens the pager at the EXTRA_POS position from a launcher shortcut or notification, also
     * opening the viewer for the 3D shortcut; a missing position (-1) is ignored. ACTION_SCHEDULE
     * acts like tapping the pack switch button.
     */
    private void handleShortcut(Intent intent){
        if (intent.getAction() != null){
            switch (intent.getAction()){
                case "shortcut.action.RANDOM_3D":
                    int position = intent.getIntExtra("EXTRA_POS", -1);
                    if (position != -1){
                        useTransition = false;
                        isFavoriteList = false;
                        currentRecyclerPos = position;
                        pendingPreview = true;
                        detailItems = new ArrayList<>(currentItems);
                        showPagerAt(currentRecyclerPos);
                    }
                    break;
                case "shortcut.action.RANDOM":
                case "OPEN_SKIN":
                    int pos = intent.getIntExtra("EXTRA_POS", -1);

                    if (pos != -1){
                        useTransition = false;
                        isFavoriteList = false;
                        currentRecyclerPos = pos;
                        pendingPreview = false;
                        detailItems = new ArrayList<>(currentItems);
                        showPagerAt(currentRecyclerPos);
                    }
                    break;
                case "ACTION_SCHEDULE":
                    switchButton.performClick();
                    break;
            }
        }
    }

    /**
     * Replaces the grid with the pack list. A running recording is stopped with false and the
     * record button reset, and the background turns white until returnHome restores it.
     */
    void showPackSwitcher(List<JsonSkin> packList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (videoHelper.isRecording()) {
                videoHelper.stopRecording(false);

                videoButton.setVisibility(View.VISIBLE);
                videoButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_videocam, getTheme()));
                videoButton.clearAnimation();
            }
        }

        if (viewState == 0) {
            switchButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        prevState = 0;
        viewState = 6;
        backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        // The default pack is added to the list if needed, so it can always be selected again.
        SkinUtils.ensureDefaultPack(this, packList);

        toolbarTitle.setText(getString(R.string.switch_pack));
        backButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        clothesButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new MainButtonClickListener(this));

        // Pack rows are loaded by packLoader, and the current pack's skin count is passed in.
        gridAdapter = new SkinAdapter(packList, currentItems.size(), packLoader, new PackLoadListener(this, packList));
        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * Switches to the pack with the given id unless it is already selected. The default and
     * already cached packs switch at once; others need network and are queued as pendingSkin with
     * their folder. startDownload acts only once recyclerPos is also set.
     */
    void switchPackById(List<JsonSkin> packList, int ID) {
        if (PreferenceStore.getInt(this, "PACK_TYPE", 0) == ID) {
            return;
        }

        for (JsonSkin pack : packList) {
            if (pack.getId() == ID) {
                if (pack.getId() == 0) {
                    switchPack(pack);
                } else {
                    if (SkinUtils.isSkinCached(this, pack)) {
                        switchPack(pack);
                    } else {
                        if (SkinUtils.isNetworkAvailable(this)) {
                            pendingDir = getCacheDir() + "/" + pack.getFolder();
                            pendingSkin = pack;
                            confirmDownload();
                        } else {
                            Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes a pack current. It stores PACK_TYPE, adds the pack to the saved PACK_LIST, and counts
     * its entries to check its rendered previews.
     */
    void switchPack(JsonSkin pack){
        if (viewState == 0){
            switchButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        Toast.makeText(this, R.string.snackbat_switch, Toast.LENGTH_SHORT).show();
        PreferenceStore.putInt(this, "PACK_TYPE", pack.getId());

        if (pack.getId() != 0) {
            LinkedHashSet<JsonSkin> packList = new LinkedHashSet<>();
            String json = PreferenceStore.getString(this, "PACK_LIST", null);

            if (json != null) {
                packList = PreferenceStore.parseSkinSet(json);
            }

            if (packList.size() > 0) {
                if (!packList.contains(pack)) {
                    packList.add(pack);
                    PreferenceStore.putSkinSet(this, packList, "PACK_LIST");
                }
            } else {
                packList.add(pack);
                PreferenceStore.putSkinSet(this, packList, "PACK_LIST");
            }
        }

        List<SkinEntry> extraList;
        File extra;
        if (pack.getId() == 0) {
            extraList = SkinCatalog.createEntries();
            extra = new File(getCacheDir() + "/preview");
        } else {
            String loadFolder = getCacheDir() + "/" + pack.getFolder();
            extraList = new ArrayList<>();
            currentItems = new ArrayList<>();

            List<String> encryptedArray = new ArrayList<>(pack.getArray());

            for (int i = 0; i < encryptedArray.size(); i++) {
                String name = XorCipher.decrypt(encryptedArray.get(i), pack.getArray_key());
                String previewName = "i" + i + ".png";
                String imageName = "f" + i + ".png";

                extraList.add(new SkinEntry(name, previewName, imageName));
            }

            extra = new File(loadFolder + "/preview");
        }

        String decodedSkinName;
        try {
            byte[] b = Base64.decode(pack.getName(), Base64.DEFAULT);
            decodedSkinName = new String(b, "UTF-8");

            Answers.getInstance().logCustom(new CustomEvent("changePack")
                    .putCustomAttribute("pack_name", decodedSkinName));
        } catch (UnsupportedEncodingException exception){
            exception.printStackTrace();
            Answers.getInstance().logCustom(new CustomEvent("changePack")
                    .putCustomAttribute("pack_name", pack.getName()));
        }

        // Previews are missing when the preview folder is absent, empty or holds fewer files than
        // there are skins, for example 38 files for 40 entries. RenderActivity then takes over to
        // render them, and this activity finishes.
        if (!extra.exists() || extra.listFiles().length == 0 || extra.listFiles().length < extraList.size()) {
            startActivity(new Intent(this, RenderActivity.class));
            finish();
        } else {
            showHome();
            SkinUtils.cancelNotification(this);
            SkinUtils.updateSkinWidget(this);
            // loadSelectedPack rebuilds currentItems and mapsBitmap from the PACK_TYPE just
            // stored, then the theme and grid follow.
            loadSelectedPack();
            applyPackTheme();
            showList(currentItems);
        }
    }

    /**
     * Earning the rewarded ad's reward starts the queued pack download.
     */
    @Override
    public void onRewarded() {
        startDownload();
    }

    @Override
    public void onEditClick(SkinEntry skinEntry) {
        SkinUtils.shareImage(this, skinEntry, getString(R.string.editor_intent), getString(R.string.editor_id), mapsBitmap);
    }

    /**
     * Builds a new GL view and renderer with the model's part geometry, the accent color for its
     * parts and the current outer-layer setting, then adds it to the viewer and sets the skin
     * texture.
     */
    private void initRenderer(Bitmap targetBitmap) {
        int color = ContextCompat.getColor(this, R.color.colorAccent);
        HashMap<String, Object> partTransforms = new HashMap<>();
        SkinBitmapConverter.addTransforms(partTransforms, ModelData.partNames);

        glView = new ModelGLSurfaceView(this);
        renderer = new SkinRenderer(partTransforms, ModelData.partNames);
        renderer.initParts(color, ModelData.boxIndices, ModelData.unitBox, ModelData.faceNormals, ModelData.partBoxes,
                ModelData.textureOrigins, ModelData.pickColours);
        renderer.setDrawExtra(isClothesOn);
        glView.setRenderer(renderer);
        glView.setPerspective(2.0f);
        glView.setAutoRotate(true);
        glView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewerContainer.addView(glView);
        renderer.setTexture(targetBitmap);
    }

    /**
     * Shows the overflow menu through MenuPopupHelper so item icons are drawn, aligned to the
     * anchor's end.
     */
    void showOverflowMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(this, anchorView);
        popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this));

        MenuPopupHelper helper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), anchorView);
        helper.setForceShowIcon(true);
        helper.setGravity(Gravity.END);
        helper.show();
    }

    /**
     * Each call creates a new adapter over the given list using the shared thumbnail loader;
     * stable ids let the grid keep item views across updates.
     */
    public void showList(List<SkinEntry> items) {
        gridAdapter = new SkinAdapter(this, items, thumbLoader, currentPack);
        gridAdapter.setHasStableIds(true);
        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * Favorites mode is inferred from the toolbar title. The displayed skins, including any
     * filter, are copied so the pager indexes match the tapped position.
     */
    @Override
    public void onSkinClick(ImageView view, int position) {
        isFavoriteList = toolbarTitle.getText().toString().equals(getString(R.string.title_favorite));
        currentRecyclerPos = position;
        pendingPreview = false;
        detailItems = new ArrayList<>(gridAdapter.getDisplayedSkins());

        showPagerAt(currentRecyclerPos);
    }

    /**
     * Shows the rewarded ad with this activity as its callback, so a reward ends in onRewarded.
     */
    @Override
    public void onComplete() {
        AdManager.getInstance().showRewarded(this, AdUnitIds.rewardedAdUnitId, this);
    }

    /**
     * Saves the skin image when storage write is allowed; on API 23+ without the grant it stores
     * the names and asks, and onRequestPermissionsResult finishes the save. Below API 23 the
     * permission is granted at install.
     */
    @Override
    public void onDownloadClick(String fileName, String skinName) {
        if (skinName != null && fileName != null) {
            if (SkinUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                SkinUtils.saveSkinImage(this, fileName, skinName, mapsBitmap);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    downloadPath = fileName;
                    downloadFile = skinName;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_BITMAP);
                }
            }
        } else {
            Toast.makeText(this, R.string.empty_model_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds or removes the skin in the current pack's favorites, then refreshes the pager's
     * favorites and the star icon: black after adding, white after removing.
     */
    @Override
    public void onFavoriteClick(SkinEntry skinEntry, ImageView iconView) {
        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_star_black, getTheme());

        LinkedHashSet<SkinEntry> list = new LinkedHashSet<>();

        // Favorites are kept per pack, under the key loadFavorites and SkinPagerAdapter read them
        // back with: "FAVORITE_LIST" for the default pack, the stored name for other packs.
        String prefKey = SkinUtils.getFavoritesKey(currentPack);

        String json = PreferenceStore.getString(this, prefKey, null);

        if (json != null) {
            list = PreferenceStore.parseSkinEntrySet(json);
        }

        if (list != null) {
            boolean removed = false;

            if (list.size() > 0) {
                if (list.contains(skinEntry)) {
                    list.remove(skinEntry);
                    removed = true;

                    Toast.makeText(this, R.string.item_removed, Toast.LENGTH_LONG).show();

                    icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_star_white, getTheme());
                }
            }

            if (!removed) {
                list.add(skinEntry);

                Toast.makeText(this, R.string.item_added, Toast.LENGTH_LONG).show();
            }

            PreferenceStore.putSkinEntrySet(this, list, prefKey);
            pagerAdapter.loadFavorites();
            iconView.setImageDrawable(icon);

            // Removing a skin while browsing favorites closes the pager and rebuilds the favorites
            // grid without it.
            if (removed) {
                if (isFavoriteList) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animateTo(mainView);
                    } else {
                        infoView.setVisibility(View.INVISIBLE);
                        detailView.setVisibility(View.INVISIBLE);
                        mainView.setVisibility(View.VISIBLE);
                        view3dView.setVisibility(View.INVISIBLE);
                    }

                    viewPager.setAdapter(null);
                    loadFavorites();
                    showFavorites();
                    gridAdapter.removeSkin(skinEntry);
                }
            }
        }
    }

    /**
     * A null entry shows an error; while an ad is showing the tap is ignored.
     */
    @Override
    public void on3dClick(SkinEntry skinEntry) {
        if (skinEntry == null) {
            Toast.makeText(this, R.string.empty_model_error, Toast.LENGTH_LONG).show();
        } else {
            if (!AdManager.getInstance().isAdShowing()){
                showViewer(skinEntry.name, skinEntry.fileName);
            }
        }
    }

    /**
     * 64x64 skins render as they are and 64x32 skins are first converted by SkinBitmapConverter;
     * any other size renders nothing.
     */
    private void setSkinBitmap(Bitmap bitmap) {
        if (bitmap.getHeight() == 64 && bitmap.getWidth() == 64) {
            showBitmap(bitmap);
        } else if (bitmap.getHeight() == 32 && bitmap.getWidth() == 64) {
            // 64x32 skins are converted before rendering
            showBitmap(SkinBitmapConverter.convertToLayout(bitmap));
        }
    }
}
