/*
 * Feeds a RecyclerView in one of two modes, fixed by the constructor used. Mode 0 is a filterable
 * grid of SkinEntry previews and mode 1 is a list of skin pack rows. Holders are inflated and
 * bound by mode, and GridViewHolder fills only the view fields of its own layout. Taps leave
 * through ClickListener and PackListener by way of small listener objects that capture the bound
 * position. Images are not decoded here: each holder and its cache path are handed to IconThread
 * or DriveIconThread.
 */
package ralvitra.constructor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ralvitra.constructor.icons.DriveIconThread;
import ralvitra.constructor.icons.IconThread;
import ralvitra.herobrineskins.R;

public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.GridViewHolder> {
    /**
     * 0 for the skin grid, 1 for packs. Only the constructors set it, and item count, inflation
     * and binding all branch on it.
     */
    private int mode;
    /**
     * The full list that filter searches; displayedSkins is the visible subset. Both are new
     * copies of the constructor's list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<SkinEntry> allSkins;
    /**
     * The pack the shown skins belong to; bindSkin reads its id and folder to build preview paths,
     * so mode 0 needs it non-null.
     */
    private JsonSkin selectedSkin;
    private List<JsonSkin> packSkins;
    private ClickListener clickListener;
    private PackListener packListener;
    private List<SkinEntry> displayedSkins;
    private DriveIconThread<GridViewHolder> packIconLoader;
    /**
     * Count printed on the row of the pack with id 0; other packs print their own getSkin_count().
     */
    private int packSkinCount;
    private IconThread<GridViewHolder> skinImageLoader;

    /**
     * Skin grid mode. packSkins, packListener and packIconLoader stay null, so only mode 0 paths
     * may run on this adapter.
     */
    SkinAdapter(ClickListener clickListener, List<SkinEntry> skins, IconThread<GridViewHolder> skinImageLoader, JsonSkin selectedSkin) {
        this.clickListener = clickListener;
        this.displayedSkins = new ArrayList(skins);
        this.allSkins = new ArrayList(skins);
        this.skinImageLoader = skinImageLoader;
        this.selectedSkin = selectedSkin;
        this.mode = 0;
    }

    @Override
    public int getItemCount() {
        // Mode 1 reads packSkins, which only the pack constructor sets.
        return this.mode == 0 ? this.displayedSkins.size() : this.packSkins.size();
    }

    List<SkinEntry> getDisplayedSkins() {
        return this.displayedSkins;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each mode has its own row layout. The holder receives the mode so it looks up only that
        // layout's view IDs.
        if (this.mode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_item, parent, false);
        }

        return new GridViewHolder(view, this.mode);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hashCode widened to long, so equal entries share an id.
        // RecyclerView reads it only when stable ids are enabled.
        return this.displayedSkins.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        if (this.mode == 0) {
            SkinEntry skin = this.displayedSkins.get(position);
            // indexOf returns the first equal entry, so with duplicates the position given to the
            // click listener and transition names is that first index. Without duplicates it
            // equals position.
            holder.bindSkin(skin, this.selectedSkin, this.skinImageLoader, this.clickListener, this.displayedSkins.indexOf(skin));
        } else {
            // Pack rows pass the adapter position directly, along with the shared count used for
            // the id 0 pack.
            holder.bindPack(this.packSkins.get(position), this.packSkinCount, this.packIconLoader, this.packListener, position);
        }

    }

    /**
     * Pack list mode. The skin lists and selectedSkin stay null, so filter returns without changes
     * on this adapter.
     */
    SkinAdapter(List<JsonSkin> packs, int skinCount, DriveIconThread<GridViewHolder> packIconLoader, PackListener packListener) {
        this.packSkins = new ArrayList(packs);
        this.packSkinCount = skinCount;
        this.packIconLoader = packIconLoader;
        this.packListener = packListener;
        this.mode = 1;
    }

    void removeSkin(SkinEntry skin) {
        // The index is read before removal so notifyItemRemoved targets the old slot. The skins
        // after it are bound again, since each holder reports the position it was bound with. A
        // skin missing from displayedSkins is left in allSkins too.
        if (this.displayedSkins.contains(skin)) {
            int index = this.displayedSkins.indexOf(skin);
            this.displayedSkins.remove(skin);
            this.allSkins.remove(skin);
            this.notifyItemRemoved(index);
            // Example: removing index 2 from six skins leaves five, so rows 2 to 4 (5 - 2 = 3
            // items) are bound again with their new positions.
            this.notifyItemRangeChanged(index, this.displayedSkins.size() - index);
        }

    }

    /**
     * Rebuilds displayedSkins from allSkins, keeping allSkins' order. An empty query restores
     * every skin; otherwise a name is kept when it contains the query, both lowercased in the
     * default locale, so "Red" matches "dark red". query must not be null.
     */
    void filter(String query) {
        if (this.displayedSkins != null && this.allSkins != null) {
            this.displayedSkins.clear();
            if (query.isEmpty()) {
                this.displayedSkins.addAll(this.allSkins);
            } else {
                query = query.toLowerCase();

                for (SkinEntry skin : this.allSkins) {
                    if (skin.name.toLowerCase().contains(query)) {
                        this.displayedSkins.add(skin);
                    }
                }
            }

            // Any number of rows can appear or vanish, so the whole list is refreshed.
            this.notifyDataSetChanged();
        }

    }

    /**
     * Holds the views of one layout; fields of the other mode stay null. bindSkin and
     * setSkinBitmap need a mode 0 holder, and bindPack, setIconBitmap, setProgressVisible and
     * setProgress need a mode 1 holder.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView skinImage;
        private ImageView downloadIcon;
        private LinearLayout cardLayout;
        private LinearLayout packLayout;
        private FrameLayout progressLayout;
        private LinearLayout countLayout;
        private ImageView iconImage;
        private TextView countText;
        private TextView nameText;
        private ProgressBar progressBar;
        private TextView progressText;

        GridViewHolder(View view, int mode) {
            super(view);
            if (mode == 0) {
                this.skinImage = view.findViewById(R.id.skin_image);
                this.cardLayout = view.findViewById(R.id.card_layout);
            } else {
                this.packLayout = view.findViewById(R.id.pack_layout);
                this.downloadIcon = view.findViewById(R.id.iv_download);
                this.countText = view.findViewById(R.id.tv_count);
                this.nameText = view.findViewById(R.id.tv_name);
                this.iconImage = view.findViewById(R.id.iv_icon);
                this.progressBar = view.findViewById(R.id.progress);
                this.progressText = view.findViewById(R.id.tv_progress);
                this.countLayout = view.findViewById(R.id.count_layout);
                this.progressLayout = view.findViewById(R.id.progress_layout);
            }

        }

        /**
         * Builds the preview path under the app cache directory and hands it, with this holder, to
         * the loader. Pack id 0 uses <cache>/preview/<previewName>; any other pack adds its
         * folder, e.g. folder p7 and a.webp give <cache>/p7/preview/a.webp.
         */
        void bindSkin(SkinEntry skin, JsonSkin pack, IconThread<GridViewHolder> imageLoader, ClickListener listener, int position) {
            Context context = this.skinImage.getContext();
            String path;
            if (pack.getId() == 0) {
                path = context.getCacheDir().getAbsolutePath() + "/" + "preview" + "/" + skin.previewName;
            } else {
                path = context.getCacheDir().getAbsolutePath() + "/" + pack.getFolder() + "/" + "preview" + "/" + skin.previewName;
            }

            imageLoader.setIconPath(this, path);
            // Transition names exist from API 21. Formatting the position into them gives each
            // tile's image and card distinct shared-element names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.skinImage.setTransitionName(this.skinImage.getContext().getString(R.string.transition_name, position));
                this.cardLayout.setTransitionName(this.skinImage.getContext().getString(R.string.transition_name_container, position));
            }

            // A new listener is made on each bind, so a tap reports the position of the latest
            // bind, not the holder's first one.
            this.skinImage.setOnClickListener(new GridItemClickListener(this, listener, position));
        }

        void setIconBitmap(Bitmap bitmap) {
            this.iconImage.setImageBitmap(bitmap);
        }

        void setProgressVisible(boolean visible) {
            // INVISIBLE keeps its space, so the count and progress swap without changing the row
            // size.
            this.countLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            this.progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        void setSkinBitmap(Bitmap bitmap) {
            this.skinImage.setImageBitmap(bitmap);
        }

        /**
         * The pack with id 0 shows the app's own icon, a fixed name, the count passed in and a
         * done mark. Other packs show a Base64-decoded name, their own count and an icon file
         * handed to iconLoader. Their mark is download or done, depending on whether SkinUtils
         * reports the pack cached.
         */
        void bindPack(JsonSkin pack, int skinCount, DriveIconThread<GridViewHolder> iconLoader, PackListener listener, int position) {
            Context context = this.downloadIcon.getContext();
            VectorDrawableCompat statusIcon;
            if (pack.getId() == 0) {
                Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
                this.iconImage.setImageBitmap(SkinUtils.drawableToBitmap(appIcon));
                this.nameText.setText(context.getString(R.string.default_pack));
                this.countText.setText(context.getString(R.string.skin_count) + " " + skinCount);
                statusIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_done, context.getTheme());
            } else {
                try {
                    // Names are stored as Base64 of UTF-8 text. UTF-8 is a charset every Java
                    // platform supports, so the catch covers only the checked exception and falls
                    // back to the raw string.
                    byte[] nameBytes = Base64.decode(pack.getName(), Base64.DEFAULT);
                    this.nameText.setText(new String(nameBytes, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    this.nameText.setText(pack.getName());
                }

                // A count of 0 is printed as "?" instead of a number.
                if (pack.getSkin_count() != 0) {
                    this.countText.setText(context.getString(R.string.skin_count) + " " + pack.getSkin_count());
                } else {
                    this.countText.setText(context.getString(R.string.skin_count) + " " + "?");
                }

                File cacheDir = context.getCacheDir();
                String folder = pack.getFolder();
                // The icon file is <cache>/<folder>/icon.webp and is passed along with the pack's
                // icon URL and checksum.
                iconLoader.setIconFile(this, cacheDir + "/" + folder + "/" + "icon.webp", pack.getIcon_url(), pack.getIcon_checksum(), 0);
                if (!SkinUtils.isSkinCached(context, pack)) {
                    statusIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, context.getTheme());
                } else {
                    statusIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_done, context.getTheme());
                }
            }

            this.downloadIcon.setImageDrawable(statusIcon);
            this.packLayout.setOnClickListener(new PackClickListener(this, listener, pack, position));
        }

        /**
         * percent must be a decimal integer string, or parseInt throws NumberFormatException.
         * Example: ("42", "Downloading") sets the bar to 42 and the text to "Downloading... 42%".
         */
        void setProgress(String percent, String label) {
            int progress = Integer.parseInt(percent);
            this.progressBar.setProgress(progress);
            this.progressText.setText(label + "... " + percent + "%");
        }
    }

    /**
     * Receives the tapped preview image, whose transition name bindSkin sets on API 21 and up, and
     * the position from bind time.
     */
    public interface ClickListener {
        void onSkinClick(ImageView view, int position);
    }

    /**
     * Receives the tapped pack's id and the row position from bind time.
     */
    public interface PackListener {
        void onPackClick(int packId, int position);
    }
}
