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

/**
 * Works on a private copy of the entries, so later changes to the caller's list do not show here.
 * Each page object is the inflated view itself.
 */
public class SkinPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private LinkedHashSet<SkinEntry> favorites;
    private View previousView;
    private View currentView;
    private Context context;
    private boolean favoritesLocked;
    private int initialPosition;
    private String preferenceKey;
    private JsonSkin skin;
    private List<SkinEntry> skins;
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
        this.skins = new ArrayList<>(list);
        this.clickListener = pagerClickListener;
        this.favoritesLocked = favoritesLocked;
        this.initialPosition = initialPosition;
        this.preferenceKey = preferenceKey;
        // favorites stays null when nothing is stored. Page building treats null as "no
        // favorites".
        this.loadFavorites();
    }

    public SkinEntry getSkin(int i) {
        return this.skins.get(i);
    }

    public List<SkinEntry> getSkins() {
        return this.skins;
    }

    /**
     * Replaces the favorite set only when a stored value exists. With none stored, any set already
     * loaded is kept.
     */
    public void loadFavorites() {
        String stored = PreferenceStore.getString(this.context, this.preferenceKey, (String) null);
        if (stored != null) {
            this.favorites = PreferenceStore.parseSkinEntrySet(stored);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        VectorDrawableCompat starDrawable;
        SkinEntry skinEntry = this.skins.get(i);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.pager_item, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.skin_image);
        // An id of 0 reads previews from cache/preview. Other ids read from
        // cache/<folder>/preview, e.g. a folder named "pack1" gives
        // cache/pack1/preview/<previewName>.
        imageView.setImageBitmap(BitmapFactory.decodeFile(this.skin.getId() == 0 ? this.context.getCacheDir().getAbsolutePath() + "/preview/" + skinEntry.previewName : this.context.getCacheDir().getAbsolutePath() + "/" + this.skin.getFolder() + "/preview/" + skinEntry.previewName));
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.btn_favorite);
        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.btn_download);
        LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.btn_edit);
        LinearLayout linearLayout4 = (LinearLayout) inflate.findViewById(R.id.btn_3d);
        LinearLayout linearLayout5 = (LinearLayout) inflate.findViewById(R.id.btn_wardrobe);
        LinearLayout linearLayout6 = (LinearLayout) inflate.findViewById(R.id.btn_paper);
        ImageView imageView2 = (ImageView) inflate.findViewById(R.id.iv_favorite);
        ImageView imageView3 = (ImageView) inflate.findViewById(R.id.iv_download);
        ImageView imageView4 = (ImageView) inflate.findViewById(R.id.iv_edit);
        ImageView imageView5 = (ImageView) inflate.findViewById(R.id.iv_3d);
        ImageView imageView6 = (ImageView) inflate.findViewById(R.id.iv_paper);
        ImageView imageView7 = (ImageView) inflate.findViewById(R.id.iv_wardrobe);
        // When favorites are locked, every star is black whatever is stored. Otherwise only
        // entries in the set get a black star.
        if (!this.favoritesLocked) {
            LinkedHashSet<SkinEntry> linkedHashSet = this.favorites;
            if (linkedHashSet == null || !linkedHashSet.contains(skinEntry)) {
                starDrawable = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_star_white, this.context.getTheme());
            } else {
                starDrawable = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_star_black, this.context.getTheme());
            }
        } else {
            starDrawable = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_star_black, this.context.getTheme());
        }
        imageView2.setImageDrawable(starDrawable);
        linearLayout.setOnClickListener(new PreviewClickListener(this, skinEntry, imageView2));
        imageView3.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_file_download, this.context.getTheme()));
        linearLayout2.setOnClickListener(new DownloadClickListener(this, skinEntry));
        imageView4.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_drawing_2, this.context.getTheme()));
        linearLayout3.setOnClickListener(new EditClickListener(this, skinEntry));
        imageView5.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_rotation, this.context.getTheme()));
        linearLayout4.setOnClickListener(new View3DClickListener(this, skinEntry));
        imageView7.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_drawing, this.context.getTheme()));
        linearLayout5.setOnClickListener(new WardrobeClickListener(this, skinEntry));
        imageView6.setImageDrawable(VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_drawing_3, this.context.getTheme()));
        linearLayout6.setOnClickListener(new PaperClickListener(this, skinEntry));
        TextView textView = (TextView) inflate.findViewById(R.id.tv_edit);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_paper);
        TextView textView3 = (TextView) inflate.findViewById(R.id.tv_wardrobe);
        // When the matching package is missing, the button reads "Ad" in yellow. When it is
        // installed, it shows the real label in white. Each package is checked twice, once for
        // text and once for color.
        textView.setText(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.editor_id)) ? this.context.getString(R.string.detail_edit) : "Ad");
        textView2.setText(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.paper_id)) ? this.context.getString(R.string.open_paper_skin) : "Ad");
        textView3.setText(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.wardrobe_id)) ? this.context.getString(R.string.open_wardrobe) : "Ad");
        textView.setTextColor(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.editor_id)) ? ContextCompat.getColor(this.context, R.color.white) : ContextCompat.getColor(this.context, R.color.yellow));
        textView2.setTextColor(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.paper_id)) ? ContextCompat.getColor(this.context, R.color.white) : ContextCompat.getColor(this.context, R.color.yellow));
        textView3.setTextColor(SkinUtils.isPackageInstalled(this.context, this.context.getString(R.string.wardrobe_id)) ? ContextCompat.getColor(this.context, R.color.white) : ContextCompat.getColor(this.context, R.color.yellow));
        viewGroup.addView(inflate);
        // The tag is the same transition name this position receives once its page becomes
        // current.
        imageView.setTag(this.context.getString(R.string.transition_name, new Object[]{Integer.valueOf(i)}));
        return inflate;
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        View view = this.previousView;
        if (view != null) {
            ViewCompat.setTransitionName(view, (String) null);
            ViewCompat.setTransitionName(this.previousView.findViewById(R.id.skin_image), (String) null);
        }
        this.previousView = this.currentView;
        this.currentView = (View) obj;
        ViewCompat.setTransitionName(this.currentView.findViewById(R.id.skin_image), this.context.getString(R.string.transition_name, new Object[]{Integer.valueOf(i)}));
        ViewCompat.setTransitionName(this.currentView.findViewById(R.id.pager_main_layout), this.context.getString(R.string.transition_name_container, new Object[]{Integer.valueOf(i)}));
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
        if (obj == this.previousView) {
            this.previousView = null;
        }
    }

    @Override
    public int getCount() {
        return this.skins.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        return this.skins.contains(obj) ? -1 : -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
