/*
 * Home-screen widget that shows one preview image of the active skin pack, with previous and next
 * arrows and a position counter. Each broadcast first rebuilds items from PACK_TYPE. NEXT and
 * PREVIOUS compute a wrapped position and redraw, OPEN launches RenderActivity with OPEN_SKIN and
 * that position, and OPEN_APP launches it plainly. updateWidget picks the pack again, loads the
 * preview from the pack's preview folder, shrinks it to fit, and attaches click PendingIntents
 * that carry the shown position back in. When the folder holds fewer previews than the pack has
 * items, a placeholder is shown and a tap opens the app.
 */
package ralvitra.constructor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ralvitra.constructor.share.XorCipher;
import ralvitra.herobrineskins.R;

public class SkinWidget extends AppWidgetProvider {

    /**
     * Entries of the active pack, rebuilt on every broadcast and every update; navigate reads its
     * size to wrap positions.
     */
    private List<SkinEntry> items = new ArrayList<>();


    /**
     * Uses the same pack selection as updateWidget. PACK_TYPE 0 or no saved packs gives the
     * built-in entries, and an uncached or unknown pack resets the preference to 0.
     */
    private void loadItems(Context context) {
        // load the saved pack; 0 means the default pack
        int cur = PreferenceStore.getInt(context, "PACK_TYPE", 0);
        if (cur == 0) {
            this.items = SkinCatalog.createEntries();

        } else {
            LinkedHashSet<JsonSkin> savedPacks = SkinUtils.getSavedPacks(context);
            boolean found = false;
            if(savedPacks.size() > 0){
                for (JsonSkin jsonSkin : savedPacks) {
                    if (jsonSkin.getId() == cur) {
                        found = true;
                        if (!SkinUtils.isSkinCached(context, jsonSkin)) {
                            // the skin hasn't been cached successfully, set default
                            PreferenceStore.putInt(context, "PACK_TYPE", 0);
                            this.items = SkinCatalog.createEntries();
                        } else {
                            this.items = new ArrayList<>();
                            List<String> list = new ArrayList<>(jsonSkin.getArray());

                            for (int i = 0; i < list.size(); i++) {
                                items.add(new SkinEntry(XorCipher.decrypt(list.get(i), jsonSkin.getArray_key()), "i" + i + ".png", "f" + i + ".png"));
                            }
                        }
                    }
                }
                // A stored id that no saved pack has any more falls back the same way.
                if (!found) {
                    PreferenceStore.putInt(context, "PACK_TYPE", 0);
                    this.items = SkinCatalog.createEntries();
                }
            } else {
                this.items = SkinCatalog.createEntries();
            }
        }


    }

    private void openApp(Context context) {
        Intent intent = new Intent(context, RenderActivity.class);
        // A broadcast receiver's context has no task of its own, so NEW_TASK is needed to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super passes the standard widget broadcasts, such as updates, on to onUpdate; the custom
        // actions below come from the PendingIntents that updateWidget builds.
        super.onReceive(context, intent);
        // Items are loaded before the switch so that navigate wraps against the current pack's
        // item count.
        loadItems(context);
        if (intent.getAction() != null) {
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_OPEN_APP":{
                    openApp(context);
                    break;
                }
                case "ACTION_OPEN":{
                    openSkinFromIntent(intent, context);
                    break;
                }
                case "ACTION_NEXT":
                case "ACTION_PREVIOUS":{
                    navigate(intent , action , context);
                    break;
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A fresh update always shows the pack's first item.
        for (int appWidgetId :appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, 0);
        }
    }

    private void openSkinFromIntent(Intent intent, Context context) {
        final Bundle extras = intent.getExtras();
        // Without extras nothing is launched; the pos extra defaults to 0.
        if(extras != null) {
            int pos = extras.getInt("pos" , 0);
            Intent launch = new Intent(context, RenderActivity.class);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.setAction("OPEN_SKIN");
            launch.putExtra("pos" , pos);
            context.startActivity(launch);
        }

    }

    private void navigate(Intent intent, String action, Context context) {

        // Example with 5 items: NEXT from pos 4 tries 5, which is not below 5, so it wraps to 0.
        // PREVIOUS from pos 0 wraps to 4, and PREVIOUS from pos 3 gives 2.
        int pos = 0;
        int appWidgetId = 0;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // The key matches AppWidgetManager.EXTRA_APPWIDGET_ID, which updateWidget puts on each
            // click intent.
            appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            pos = extras.getInt("pos", 0);
        }
        if (action.equals("ACTION_NEXT")) {
            // Without a valid widget id, NEXT restarts at 0 and PREVIOUS goes to the last item.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                int checkPos = pos + 1;
                if(checkPos < items.size()){
                    pos = checkPos;
                } else{
                    pos = 0;
                }
            } else {
                pos = 0;
            }

        }

        if (action.equals("ACTION_PREVIOUS")) {
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && pos > 0) {
                pos = pos - 1;
            } else {
                pos = items.size() - 1;
            }

        }
        updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, pos);
    }


    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, int pos) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_skin);
        // The pack is chosen the same way as in loadItems, but the chosen JsonSkin is also kept so
        // its preview folder can be found.
        int cur = PreferenceStore.getInt(context, "PACK_TYPE", 0);
        JsonSkin skin = new JsonSkin(0, context.getString(R.string.default_pack), null);
        if (cur == 0) {
            this.items = SkinCatalog.createEntries();
            skin = new JsonSkin(0, context.getString(R.string.default_pack), null);
        } else {
            LinkedHashSet<JsonSkin> savedPacks = SkinUtils.getSavedPacks(context);
            if(savedPacks.size() > 0){
                for (JsonSkin jsonSkin : savedPacks) {
                    if (jsonSkin.getId() == cur) {
                        if (!SkinUtils.isSkinCached(context, jsonSkin)) {
                            // the skin hasn't been cached successfully, set default
                            PreferenceStore.putInt(context, "PACK_TYPE", 0);
                            this.items = SkinCatalog.createEntries();
                            skin = new JsonSkin(0, context.getString(R.string.default_pack), null);
                        } else {
                            this.items = new ArrayList<>();
                            List<String> list = new ArrayList<>(jsonSkin.getArray());

                            for (int i = 0; i < list.size(); i++) {
                                items.add(new SkinEntry(XorCipher.decrypt(list.get(i), jsonSkin.getArray_key()), "i" + i + ".png", "f" + i + ".png"));
                            }
                            skin = jsonSkin;
                        }
                    }
                }
                // A stored id that no saved pack has any more falls back the same way.
                if (skin.getId() != cur) {
                    PreferenceStore.putInt(context, "PACK_TYPE", 0);
                    this.items = SkinCatalog.createEntries();
                }
            } else {
                this.items = SkinCatalog.createEntries();
                skin = new JsonSkin(0, context.getString(R.string.default_pack), null);
            }
        }
        File folder;
        // Built-in previews live in cache/preview and a saved pack's in cache/<folder>/preview,
        // the same folders RenderActivity checks.
        if (skin.getId() == 0) {
            folder = new File(context.getCacheDir(), "preview");
        } else {
            folder = new File(context.getCacheDir() + "/" + skin.getFolder() + "/preview");
        }

        // Byte limit for the bitmaps sent to the widget; a value of -1 skips the preview image but
        // still sets up the controls.
        final int maximumAcceptedFileSize = BitmapUtils.getScreenArea(context);

        // Previews are shown only when the folder has at least as many files as the pack has
        // items; otherwise the placeholder branch runs.
        if (folder.exists() && folder.listFiles().length != 0 && folder.listFiles().length >= this.items.size()) {
            final SkinEntry item;
            if (pos != 0) {
                // Both branches come to items.get(pos), so pos must be a valid index into items.
                item = items.get(pos);
            } else {
                item = items.get(0);
            }
                if (maximumAcceptedFileSize != -1) {
                    final File file = new File(folder, item.previewName);
                    final int previewSize = SkinUtils.dpToPx(context, 200);
                    Bitmap toSet = BitmapUtils.decodeScaledBitmap(file.getPath(), previewSize);
                    if (toSet != null) {
                        try {
                            int width = toSet.getWidth();
                            int height = toSet.getHeight();
                            // The height is scaled to previewSize and the width kept in
                            // proportion; for example, a 400x800 decode with previewSize 600
                            // becomes 300x600.
                            toSet = Bitmap.createScaledBitmap(toSet, width * previewSize / height, previewSize, true);

                            if (toSet.getByteCount() >= maximumAcceptedFileSize) {
                                // Halving both sides cuts the byte count to a quarter; a single
                                // halving is applied, even if the result is still over the limit.
                                toSet = Bitmap.createScaledBitmap(toSet, toSet.getWidth() / 2, toSet.getHeight() / 2, true);
                            }

                            remoteViews.setImageViewBitmap(R.id.widget_image, toSet);

                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                remoteViews.setViewVisibility(R.id.widget_next, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_previous, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_count, View.VISIBLE);

                setVectorImage(context, remoteViews, R.id.widget_previous, R.drawable.ic_keyboard_arrow_left);
                setVectorImage(context, remoteViews, R.id.widget_next, R.drawable.ic_keyboard_arrow_right);
                // The counter is 1-based, so index 0 of 5 items shows 1 / 5.
                remoteViews.setTextViewText(R.id.widget_count, items.indexOf(item) + 1 + " / " + items.size());

                Intent next = new Intent(context, SkinWidget.class);
                next.setAction("ACTION_NEXT");
                next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The shown index travels in pos, so the next broadcast knows where to step from.
                next.putExtra("pos", items.indexOf(item));
                PendingIntent nextIntent =
                        PendingIntent.getBroadcast(context, appWidgetId, next, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_next, nextIntent);

                Intent prev = new Intent(context, SkinWidget.class);
                prev.setAction("ACTION_PREVIOUS");
                prev.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                prev.putExtra("pos", items.indexOf(item));
                PendingIntent previousIntent =
                        PendingIntent.getBroadcast(context, appWidgetId, prev, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_previous, previousIntent);

                Intent open = new Intent(context, SkinWidget.class);
                open.setAction("ACTION_OPEN");
                open.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                open.putExtra("pos", items.indexOf(item));
                PendingIntent openIntent =
                        PendingIntent.getBroadcast(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_layout, openIntent);
        } else{
            // Placeholder state: the arrows and counter are hidden, and tapping the widget only
            // opens the app.
            Toast.makeText(context , R.string.empty_widget , Toast.LENGTH_LONG).show();
            remoteViews.setViewVisibility(R.id.widget_next, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_previous, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_count, View.GONE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false decodes widget_preview at its stored pixel size, without density
            // scaling.
            options.inScaled = false;
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_preview, options);
            if (defaultBitmap.getByteCount() >= maximumAcceptedFileSize) {
                defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, defaultBitmap.getWidth() / 2, defaultBitmap.getHeight() / 2, true);
            }
            remoteViews.setImageViewBitmap(R.id.widget_image, defaultBitmap);
            Intent intent = new Intent(context, SkinWidget.class);
            intent.setAction("ACTION_OPEN_APP");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent openIntent =
                    PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, openIntent);
        }

        // If updateAppWidget throws IllegalStateException, the exception is caught and printed.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    private void setVectorImage(Context context, RemoteViews views, int viewId, int resId) {
        // From Lollipop the image view is given the vector resource directly; older versions draw
        // the vector into an ARGB_8888 bitmap at its intrinsic size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            views.setImageViewResource(viewId, resId);
        } else {
            Drawable drawable = VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
            if (drawable != null) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                views.setImageViewBitmap(viewId, bitmap);
            }
        }
    }

}
