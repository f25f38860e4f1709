/*
 * Builds one page per skin entry for a view pager. Each page has a preview image read from the
 * cache folder, a favorite star, and six action buttons whose clicks go to a shared
 * PagerClickListener with that page's entry. The entry list is copied at construction, and
 * favorites are read from preferences under the given key. setPrimaryItem moves the shared-element
 * transition names onto the current page and strips them from the previous one, so only the
 * current page carries them.
 */
package ralvitra.constructor;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import ralvitra.herobrineskins.R;

public class SkinPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * Null when no value is stored under the preference key; then every star starts unfilled
     * unless favorites are locked.
     */
    private LinkedHashSet<SkinEntry> favorites;
    /**
     * The page that was primary before the latest setPrimaryItem call; its transition names are
     * cleared on the next call.
     */
    private View previousView;
    private View currentView;
    private Context context;
    /**
     * When true every star is drawn filled, regardless of the stored favorites.
     */
    private boolean favoritesLocked;
    private int initialPosition;
    private String preferenceKey;
    /**
     * Pack whose folder holds the previews; id 0 means previews sit directly under cache/preview.
     */
    private JsonSkin skin;
    private List<SkinEntry> skins;
    /**
     * Package-visible so the per-button listeners can reach it at click time.
     */
    PagerClickListener clickListener;

    interface PagerClickListener {
        void on3dClick(SkinEntry skinEntry);

        void onDownloadClick(String fileName, String skinName);

        void onEditClick(SkinEntry skinEntry);

        void onFavoriteClick(SkinEntry skinEntry, ImageView imageView);

        void onPaperClick(SkinEntry skinEntry);

        void onWardrobeClick(SkinEntry skinEntry);
    }

    SkinPagerAdapter(Context context, List<SkinEntry> list, PagerClickListener pagerClickListener, boolean favoritesLocked, int initialPosition, JsonSkin skin, String preferenceKey) {

        this.skin = skin;
        this.context = context;
        // Copying keeps the page count stable even if the caller later edits its own list.
        this.skins = new ArrayList<>(list);
        this.clickListener = pagerClickListener;
        this.favoritesLocked = favoritesLocked;
        this.initialPosition = initialPosition;
        this.preferenceKey = preferenceKey;
        // Favorites load last, after context and preferenceKey are set, because loadFavorites
        // reads both.
        this.loadFavorites();
    }

    public SkinEntry getSkin(int i) {
        return this.skins.get(i);
    }

    public List<SkinEntry> getSkins() {
        return this.skins;
    }

    public void loadFavorites() {
        // A missing key yields null and leaves favorites as they were, which is null on the first
        // load.
        String stored = PreferenceStore.getString(this.context, this.preferenceKey, null);
        if (stored != null) {
            this.favorites = PreferenceStore.parseSkinEntrySet(stored);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        VectorDrawableCompat starDrawable;
        SkinEntry skinEntry = this.skins.get(i);
        View pageView = LayoutInflater.from(this.context).inflate(R.layout.pager_item, viewGroup, false);
        ImageView skinImage = pageView.findViewById(R.id.skin_image);
        // The preview path depends on the pack: id 0 reads cache/preview/<previewName>, and any
        // other id reads cache/<folder>/preview/<previewName>. decodeFile returns null for a
        // missing file, which leaves the image empty.
        skinImage.setImageBitmap(BitmapFactory.decodeFile(this.skin.getId() == 0 ? this.context.getCacheDir().getAbsolutePath() + "/preview/" + skinEntry.previewName : this.context.getCacheDir().getAbsolutePath() + "/" + this.skin.getFolder() + "/preview/" + skinEntry.previewName));
        LinearLayout favoriteButton = pageView.findViewById(R.id.btn_favorite);
        LinearLayout downloadButton = pageView.findViewById(R.id.btn_download);
        LinearLayout editButton = pageView.findViewById(R.id.btn_edit);
        LinearLayout view3dButton = pageView.findViewById(R.id.btn_3d);
        LinearLayout wardrobeButton = pageView.findViewById(R.id.btn_wardrobe);
        LinearLayout paperButton = pageView.findViewById(R.id.btn_paper);
        ImageView favoriteIcon = pageView.findViewById(R.id.iv_favorite);
        ImageView downloadIcon = pageView.findViewById(R.id.iv_download);
        ImageView editIcon = pageView.findViewById(R.id.iv_edit);
        ImageView view3dIcon = pageView.findViewById(R.id.iv_3d);
        ImageView paperIcon = pageView.findViewById(R.id.iv_paper);
        ImageView wardrobeIcon = pageView.findViewById(R.id.iv_wardrobe);
        // Locked favorites always get the filled star; otherwise the star is filled only when the
        // stored set contains this entry.
        if (!this.favoritesLocked) {
            // contains relies on SkinEntry's equals and hashCode, since the set holds entries
            // parsed from preferences, not these objects.
            if (this.favorites == null || !this.favorites.contains(skinEntry)) {
                starDrawable = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_star_white, this.context.getTheme());
            } else {
                starDrawable = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_star_black, this.context.getTheme());
            }
        } else {
            starDrawable = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_star_black, this.context.getTheme());
        }
        favoriteIcon.setImageDrawable(starDrawable);
        // The favorite listener is also given the star view, matching onFavoriteClick, which takes
        // an ImageView along with the entry.
        favoriteButton.setOnClickListener(new PreviewClickListener(this, skinEntry, favoriteIcon));
        downloadIcon.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_file_download, this.context.getTheme()));
        downloadButton.setOnClickListener(new DownloadClickListener(this, skinEntry));
        editIcon.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_drawing_2, this.context.getTheme()));
        editButton.setOnClickListener(new EditClickListener(this, skinEntry));
        view3dIcon.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_rotation, this.context.getTheme()));
        view3dButton.setOnClickListener(new View3DClickListener(this, skinEntry));
        wardrobeIcon.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_drawing, this.context.getTheme()));
        wardrobeButton.setOnClickListener(new WardrobeClickListener(this, skinEntry));
        paperIcon.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_drawing_3, this.context.getTheme()));
        paperButton.setOnClickListener(new PaperClickListener(this, skinEntry));
        TextView editLabel = pageView.findViewById(R.id.tv_edit);
        TextView paperLabel = pageView.findViewById(R.id.tv_paper);
        TextView wardrobeLabel = pageView.findViewById(R.id.tv_wardrobe);
        // Each of the three labels shows its normal text when the package named by its string
        // resource is installed, and "Ad" otherwise.
        editLabel.setText(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.editor_id)) ? this.context.getString(R.string.detail_edit) : "Ad");
        paperLabel.setText(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.paper_id)) ? this.context.getString(R.string.open_paper_skin) : "Ad");
        wardrobeLabel.setText(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.wardrobe_id)) ? this.context.getString(R.string.open_wardrobe) : "Ad");
        // Colours follow the same install check, white when installed and yellow when not, so each
        // package is queried twice per page.
        editLabel.setTextColor(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.editor_id)) ? ContextCompat.getColor(this.context, R.color.white) : ContextCompat.getColor(this.context, R.color.yellow));
        paperLabel.setTextColor(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.paper_id)) ? ContextCompat.getColor(this.context, R.color.white) : ContextCompat.getColor(this.context, R.color.yellow));
        wardrobeLabel.setTextColor(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.wardrobe_id)) ? ContextCompat.getColor(this.context, R.color.white) : ContextCompat.getColor(this.context, R.color.yellow));
        // The page has to be added to the container before it is returned, as PagerAdapter
        // requires.
        viewGroup.addView(pageView);
        // The tag holds the same formatted name that setPrimaryItem later sets as the image's
        // transition name for this position.
        skinImage.setTag(this.context.getString(R.string.transition_name, i));
        return pageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        // setPrimaryItem can be called repeatedly for the same page; in that case the page is
        // cleared here and renamed just below.
        if (this.previousView != null) {
            ViewCompat.setTransitionName(this.previousView, null);
            ViewCompat.setTransitionName(this.previousView.findViewById(R.id.skin_image), null);
        }
        this.previousView = this.currentView;
        this.currentView = (View) obj;
        // Both the image and the page container get names formatted with the position. For
        // example, position 3 formats both resources with 3.
        ViewCompat.setTransitionName(this.currentView.findViewById(R.id.skin_image), this.context.getString(R.string.transition_name, i));
        ViewCompat.setTransitionName(this.currentView.findViewById(R.id.pager_main_layout), this.context.getString(R.string.transition_name_container, i));
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
        if (obj == this.previousView) {
            // Dropping the reference keeps a destroyed page from being held and renamed later.
            this.previousView = null;
        }
    }

    @Override
    public int getCount() {
        return this.skins.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE makes the pager destroy and recreate that page on notifyDataSetChanged,
        // while POSITION_UNCHANGED keeps it.
        return this.skins.contains(obj) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are their own keys, because instantiateItem returns the view itself.
        return view == obj;
    }
}
