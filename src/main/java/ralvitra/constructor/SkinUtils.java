/*
 * Static helpers shared by the app's screens for skin packs, sharing, scheduling and bitmaps. Skin
 * lists come from JSON files or from a preference string, and ensureDefaultPack and
 * getFavoritesKey both treat id 0 as the default pack. To share a file, the video and image
 * helpers copy it into a cache subfolder ("videos" or "images") and expose the copy through the
 * FileProvider authority "ralvitra.herobrineskins", so each share overwrites the previous copy of
 * the same name. scheduleNotification and cancelNotification build matching PendingIntents, so
 * cancel removes what schedule set. The bitmap helpers cut 64x64 frames out of a skin sheet, tile
 * images and trim transparent borders.
 */
package ralvitra.constructor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionSet;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import ralvitra.herobrineskins.R;

public class SkinUtils {

    /**
     * Id 0 (the default pack) shares one fixed key, and every other skin is keyed by its name, so
     * two non-default skins with the same name share a key.
     */
    static String getFavoritesKey(JsonSkin skin){
        if (skin.getId() == 0) return "FAVORITE_LIST";
        else return skin.getName();
    }

    /**
     * Returns null when the file is missing or its JSON is malformed; both exceptions are only
     * printed, so callers must check for null.
     */
    static List<JsonSkin> loadSkins(String fileName) {
        List<JsonSkin> jsonSkins = null;
        try {
            Gson gson = new Gson();
            Type type = new JsonSkinListType().getType();
            // The TypeToken-style subclass carries the generic List<JsonSkin> type that a plain
            // class literal would lose to erasure.
            jsonSkins = gson.fromJson(new JsonReader(new FileReader(fileName)), type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return jsonSkins;
    }

    static void clearRecordings(Context context) {
        // Touches only the "Recordings" folder inside the app cache, not the external folder that
        // saveVideoToGallery writes to.
        File recordDir = new File(context.getCacheDir() + File.separator + "Recordings");
        if (recordDir.exists() && recordDir.listFiles().length > 0) {
            File[] recordArray = recordDir.listFiles();
            // Deletes each direct entry; a subdirectory that still holds files is not removed,
            // because File.delete fails on non-empty directories.
            for (File record : recordArray) {
                record.delete();
            }
        }
    }

    /**
     * Gives an empty set when no "PACK_LIST" preference has been stored, so callers get a set even
     * on first launch.
     */
    static LinkedHashSet<JsonSkin> getSavedPacks(Context context){
        LinkedHashSet<JsonSkin> jsonSkins = new LinkedHashSet<>();
        String saved_pack_set = PreferenceStore.getString(context, "PACK_LIST", null);
        if (saved_pack_set != null) jsonSkins = PreferenceStore.parseSkinSet(saved_pack_set);
        return jsonSkins;
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; a network that is
     * still connecting already counts as available.
     */
    static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return isAvailable;
    }

    static void openMarketSearch(Context context){
        String search = "pub:Example Publisher";
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + search));
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // would throw on a device with no market app; a toast is shown instead.
        if (marketIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(marketIntent);
        else Toast.makeText(context, R.string.error_missing_market, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the caption for the video shares; the format string takes three arguments in this
     * order: hashtag, app hashtag name, app URL built from the package id.
     */
    private static String getShareText(Context context){
        String minecraftHash = context.getString(R.string.minecraft_hash_tag);
        String appName = context.getString(R.string.app_name_hash);
        String appUrl = context.getString(R.string.app_url, "ralvitra.herobrineskins");
        String shareText = context.getString(R.string.share_app_two_hash_text);
        return String.format(shareText, minecraftHash, appName, appUrl);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static Transition createTransitionSet(){
        TransitionSet transitionSet = new TransitionSet();
        ChangeBounds transition = new ChangeBounds();
        transitionSet.addTransition(transition);
        return transitionSet;
    }

    /**
     * The list must allow removal and insertion, and it must still hold at least one entry after
     * the removal step, or get(0) throws IndexOutOfBoundsException.
     */
    static void ensureDefaultPack(Context context, List<JsonSkin> jsonSkins){
        Iterator<JsonSkin> iterator = jsonSkins.iterator();
        while (iterator.hasNext()){
            JsonSkin jsonSkin = iterator.next();
            String packName = jsonSkin.getName();
            // Entries whose name equals the ad unit placeholder are dropped through the iterator,
            // which avoids a ConcurrentModificationException during the loop.
            if (packName.equals(AdUnitIds.unknownAdUnitId))
                iterator.remove();
        }
        // Id 0 marks the default pack, which getFavoritesKey and shareApp treat specially. It
        // is inserted only if the first entry is not already id 0, so calling this twice does not
        // add a duplicate.
        if (jsonSkins.get(0).getId() != 0) {
            JsonSkin defaultJsonSkin = new JsonSkin(0,
                    context.getString(R.string.default_pack) , "");
            jsonSkins.add(0, defaultJsonSkin);
        }
    }

    /**
     * Shares a video straight to one target package. If getPackageInfo throws
     * NameNotFoundException because the app is absent, nothing is copied and control goes to the
     * outer catch, which only logs.
     */
    static void shareVideoToFacebook(Context context, String videoPath) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            intent.setPackage("com.facebook.katana");
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            File videoFile = new File(videoPath);
            // The copy must sit under the cache directory so FileProvider can grant the target
            // read access; the fixed name "shared_video.mp4" means each share replaces the last.
            File videosDir = new File(context.getCacheDir(), "videos");
            try {
                videosDir.mkdirs();
                File destinationFile= new File(videosDir, "shared_video.mp4");
                inputStream = new FileInputStream(videoFile);
                outputStream=new FileOutputStream(destinationFile);
                byte[] buff = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop; each chunk is written
                // with its actual length, so a final partial buffer is copied exactly.
                while ((read = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, read);
                }
                Uri videoUri = FileProvider.getUriForFile(context,
                        "ralvitra.herobrineskins",
                        destinationFile);
                String appTitle = context.getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.putExtra(Intent.EXTRA_TITLE, appTitle);
                intent.putExtra(Intent.EXTRA_SUBJECT, getShareText(context));
                // The intent is started only when the target package has an activity for it;
                // otherwise the method returns without telling the user.
                if (intent.resolveActivity(packageManager) != null) context.startActivity(intent);
            } catch (IOException e){
                Crashlytics.log(Log.ERROR, "ViewerTools.shareToFacebook",
                        "IOException - something wrong with inputstream/outputstream");
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "ViewerTools.shareToFacebook",
                    "NameNotFoundException - facebook isn't found");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "ViewerTools.shareToFacebook",
                    "ActivityNotFoundException - something wrong with intent");
        }
    }

    /**
     * Same install check, cache copy and FileProvider flow as the Facebook share, but without
     * EXTRA_TITLE, and it logs under its own tag.
     */
    static void shareVideoToInstagram(Context context, String videoPath) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.instagram.android", 0);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            intent.setPackage("com.instagram.android");
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            File videoFile = new File(videoPath);
            File videosDir = new File(context.getCacheDir(), "videos");
            try {
                videosDir.mkdirs();
                File destinationFile= new File(videosDir, "shared_video.mp4");
                inputStream = new FileInputStream(videoFile);
                outputStream=new FileOutputStream(destinationFile);
                byte[] buff = new byte[1024];
                int read;
                while ((read = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, read);
                }
                Uri videoUri = FileProvider.getUriForFile(context,
                        "ralvitra.herobrineskins",
                        destinationFile);
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.putExtra(Intent.EXTRA_SUBJECT, getShareText(context));
                if (intent.resolveActivity(packageManager) != null) context.startActivity(intent);
            } catch (IOException e){
                Crashlytics.log(Log.ERROR, "ViewerTools.shareToInstagram",
                        "IOException - something wrong with inputstream/outputstream");
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "ViewerTools.shareToInstagram",
                    "NameNotFoundException - instagram isn't found");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "ViewerTools.shareToInstagram",
                    "ActivityNotFoundException - something wrong with intent");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
     * means the package is installed.
     */
    static boolean isPackageInstalled(Context context, String applicationId){
        PackageManager manager = context.getPackageManager();
        boolean appInstalled;
        try {
            manager.getPackageInfo(applicationId, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Unlike the targeted shares, this one keeps the source file's name for the cache copy, puts
     * the caption in EXTRA_TEXT and lets the user pick the app in a chooser. Every failure ends in
     * the same error toast.
     */
    static void shareVideo(Context context, String videoPath){
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File videoFile = new File(videoPath);
        File videosDir = new File(context.getCacheDir(), "videos");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            videosDir.mkdirs();
            File destinationFile= new File(videosDir, videoFile.getName());
            inputStream = new FileInputStream(videoFile);
            outputStream=new FileOutputStream(destinationFile);
            byte[] buff = new byte[1024];
            int read;
            while ((read = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, read);
            }
            Uri videoUri = FileProvider.getUriForFile(context,
                    "ralvitra.herobrineskins",
                    destinationFile);
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            intent.putExtra(Intent.EXTRA_TEXT, getShareText(context));
            try {
                // A chooser rarely has no handler, but the catch still turns
                // ActivityNotFoundException into the error toast rather than a crash.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
            } catch (ActivityNotFoundException e){
                Toast.makeText(context, R.string.error_save, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e){
            e.printStackTrace();
            Toast.makeText(context, R.string.error_save, Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the Facebook share (install check, cache copy, title and subject extras), aimed
     * at the YouTube package and logged under its own tag.
     */
    static void shareVideoToYoutube(Context context, String videoPath) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.google.android.youtube", 0);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            intent.setPackage("com.google.android.youtube");
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            File videoFile = new File(videoPath);
            File videosDir = new File(context.getCacheDir(), "videos");
            try {
                videosDir.mkdirs();
                File destinationFile= new File(videosDir, "shared_video.mp4");
                inputStream = new FileInputStream(videoFile);
                outputStream=new FileOutputStream(destinationFile);
                byte[] buff = new byte[1024];
                int read;
                while ((read = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, read);
                }
                Uri videoUri = FileProvider.getUriForFile(context,
                        "ralvitra.herobrineskins",
                        destinationFile);
                String appTitle = context.getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.putExtra(Intent.EXTRA_TITLE, appTitle);
                intent.putExtra(Intent.EXTRA_SUBJECT, getShareText(context));
                if (intent.resolveActivity(packageManager) != null) context.startActivity(intent);
            } catch (IOException e){
                Crashlytics.log(Log.ERROR, "ViewerTools.shareToYoutube",
                        "IOException - something wrong with inputstream/outputstream");
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "ViewerTools.shareToYoutube",
                    "NameNotFoundException - youtube isn't found");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "ViewerTools.shareToYoutube",
                    "ActivityNotFoundException - something wrong with intent");
        }
    }

    /**
     * True only when the runtime permission is currently granted to this app.
     */
    public static boolean hasPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns at once when the user has turned notifications off; the preference defaults to on
     * when never set.
     */
    static void scheduleNotification(Context context){
        boolean enabled = PreferenceStore.getBoolean(context,
                "NOTIFICATION_ON", true);
        if (!enabled) return;
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar to noon today, and the branches below then add days. Called at 09:00
        // on first run, the alarm fires at noon the next day; on later runs it fires at noon three
        // days ahead.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE,  0);
        calendar.set(Calendar.SECOND,  0);
        calendar.set(Calendar.MILLISECOND,  0);
        boolean isFirstRun = PreferenceStore.getBoolean(context,
                "FIRST_NOTIFICATION", true);
        if (isFirstRun) {
            calendar.add(Calendar.DATE, 1);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at that wall-clock time. Request code 0 with the same
            // receiver intent means a new call replaces any alarm already pending for it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    PendingIntent.getBroadcast(context,
                            0,
                            new Intent(context, NotificationReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            // Cleared only after the first alarm is set, so every later call takes the three-day
            // branch.
            PreferenceStore.putBoolean(context, "FIRST_NOTIFICATION", false);
        } else {
            calendar.add(Calendar.DATE, 3);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    PendingIntent.getBroadcast(context,
                            0,
                            new Intent(context, NotificationReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    static void updateSkinWidget(Activity activity){
        // Sends the standard widget update broadcast to SkinWidget with every placed instance's
        // id, so each one redraws; with none placed, the id array is empty.
        Intent intent = new Intent(activity, SkinWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(activity.getApplication()).getAppWidgetIds(
                new ComponentName(activity.getApplication(), SkinWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        activity.sendBroadcast(intent);
    }

    /**
     * Fills a width x height bitmap by repeating the source from the origin on both axes. A 16x16
     * source in a 40x20 target gives 2.5 tiles across and 1.25 down, so the right and bottom tiles
     * are cut off.
     */
    static Bitmap createRepeatedBitmap(int width, int height, Bitmap bitmap) {
        Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(imageBitmap);
        Paint paint=new Paint();
        BitmapShader shader=new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);
        return imageBitmap;
    }

    /**
     * Draws a vector resource scaled to exactly width x height; returns null if the bitmap cannot
     * be allocated, so callers must handle null.
     */
    public static Bitmap loadDrawableBitmap(Context context, int drawableId, int width, int height) {
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme());
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Logs the analytics event only when the market activity actually starts; otherwise it shows
     * the missing-market toast.
     */
    static void openMarketDetails(Activity activity, String applicationId) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + applicationId));
        if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(marketIntent);
            Answers.getInstance().logCustom(new CustomEvent("open Market")
                    .putCustomAttribute("package_id", applicationId));
        } else
            Toast.makeText(activity, R.string.error_missing_market, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the store page for applicationId when that package is absent or cannot handle the
     * action; otherwise it sends the cropped frame as a PNG through FileProvider along with the
     * skin's file name.
     */
    static void shareImage(Activity activity, SkinEntry skinEntry, String action,
                                  String applicationId, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            packageManager.getPackageInfo(applicationId, 0);
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File imagePath = new File(activity.getCacheDir(), "images");
            imagePath.mkdirs();
            File imageFile = new File(imagePath, "shared_image.png");
            fos = new FileOutputStream(imageFile);
            String skinName = skinEntry.fileName;
            // Takes the digits between the first "f" in the file name and ".png" and adds one,
            // because cropSkinFrame counts frames from 1. For "f4.png" that gives "4", so frame 5,
            // and the crop is taken at (256, 0).
            String skinFrame = skinName.substring(skinName.indexOf("f") + 1, skinName.indexOf(".png"));
            SkinUtils.cropSkinFrame(bitmap, Integer.parseInt(skinFrame) + 1)
                    .compress(Bitmap.CompressFormat.PNG, 100, fos);
            Uri fileUri = FileProvider.getUriForFile(activity, "ralvitra.herobrineskins", imageFile);
            intent.setDataAndType(fileUri, "image/png");
            intent.putExtra("EXTRA_FILENAME", skinEntry.fileName);
            if (intent.resolveActivity(packageManager) != null) activity.startActivity(intent);
            else openMarketDetails(activity, applicationId);
        } catch (PackageManager.NameNotFoundException e) {
            openMarketDetails(activity, applicationId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the sheet as rows of ten 64x64 frames numbered from 1. The last decimal digit picks
     * the column, with 0 meaning the tenth. Frame 23 gives x=3 and y=2*64, so the crop is at (128,
     * 128). Frame 20 gives x=10 and y=(2-1)*64, so the crop is at (576, 64).
     */
    static Bitmap cropSkinFrame(Bitmap originalBitmap, int frame){
        String number = String.format(Locale.getDefault(), "%d", frame);
        int x = Integer.parseInt(number.substring(number.length() - 1 ));
        int y;
        if (number.length() == 1 || frame == 10) y = 0;
        else {
            y = Integer.parseInt(number.substring(0, number.length() - 1));
            // Multiples of ten end their own row instead of starting the next, so the row taken
            // from the leading digits is lowered by one.
            if (frame % 10 == 0) y--;
            y = y * 64;
        }
        if (x == 0) x = 10;
        return Bitmap.createBitmap(originalBitmap, (x - 1) * 64, y, 64, 64);
    }

    /**
     * A pack counts as cached only when all four asset files exist in its folder under the cache;
     * if any one is missing, the method returns false.
     */
    static boolean isSkinCached(Context context, JsonSkin jsonSkin){
        String packPath = context.getCacheDir() + "/" + jsonSkin.getFolder();
        return new File(packPath, "maps.png").exists() &&
                new File(packPath, "background.webp").exists() &&
                new File(packPath, "background-land.webp").exists() &&
                new File(packPath, "icon.webp").exists();
    }

    /**
     * Rounds to the nearest pixel; 16dp on a 2.625 density screen gives 42 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Uses the drawable's intrinsic size. A drawable that reports no intrinsic size returns -1,
     * and createBitmap then throws IllegalArgumentException.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the cropped frame to a fixed folder under external storage as skinName plus ".png".
     * Any file already there is deleted first, and the frame number comes from skinTag, parsed the
     * same way as in shareImage.
     */
    public static void saveSkinImage(Context context, String skinTag, String skinName,
                                     Bitmap bitmap){
        String baseDir = Environment.getExternalStorageDirectory().toString() + "/Minecraft PE";
        File myDir = new File(baseDir);
        if (!myDir.exists()) myDir.mkdirs();
        skinName += ".png";
        File file = new File(baseDir + "/" + skinName);
        if (file.exists()) file.delete();
        FileOutputStream out = null;
        try {
            int face = Integer.parseInt(skinTag.substring(skinTag.indexOf("f") + 1, skinTag.indexOf(".png"))) + 1;
            Bitmap skinBitmap = cropSkinFrame( bitmap, face);
            out = new FileOutputStream(file);
            skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Asks the media scanner to index the new file so gallery apps can see it without a
            // rescan.
            MediaScannerConnection.scanFile(context, new String[] { file.getPath() },
                    null, null);
            Toast.makeText(context, context.getString(R.string.skin_downloaded) + "\n" +
                    file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.error_download_skin),
                    Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty array returns true, because no element can fail the check.
     */
    public static boolean isAllZero(int[] array){
        for(int item:array) if(item != 0) return false;
        return true;
    }

    /**
     * Finds the smallest rectangle holding every pixel that is not 0 and returns that region. A
     * 10x10 image opaque only from (3,4) to (5,6) gives smallX=3, smallY=4, largeX=6 and largeY=7,
     * so the result is 3x3.
     */
    static Bitmap trimTransparent(Bitmap bitmap){

        int imgHeight = bitmap.getHeight();
        int imgWidth  = bitmap.getWidth();

        int smallX=0, largeX=imgWidth, smallY=0, largeY=imgHeight;

        int i,j;
        // Pixels are stored row by row, so (i, j) sits at index i + width*j.
        int[] pixels = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());;

        outerloop:
        //Crop from left
        for(i=0; i<bitmap.getWidth(); i++){
            for(j=0; j<bitmap.getHeight(); j++){
                // The whole ARGB int is compared with Color.TRANSPARENT (0), so a pixel with zero
                // alpha but nonzero colour bits still counts as content.
                if(pixels[i+(bitmap.getWidth()*j)] != Color.TRANSPARENT){ // try pixel at (i,j)
                    smallX = i;
                    break outerloop;
                }
            }
        }

        // If the image is fully transparent, no scan finds a pixel and the bounds keep their
        // starting values, so the whole image is returned.
        outerloop:
        //Crop from top
        for(j=0; j<bitmap.getHeight(); j++){
            // Columns left of smallX are already known to be empty, so each row scan starts there.
            for(i=smallX; i<bitmap.getWidth(); i++){
                if(pixels[i+(bitmap.getWidth()*j)] != Color.TRANSPARENT){ // try pixel at (i,j)
                    smallY = j;
                    break outerloop;
                }
            }
        }

        outerloop:
        //Crop from right
        for(i=bitmap.getWidth()-1; i>=smallX; i--){
            for(j=bitmap.getHeight()-1; j>=smallY; j--){
                if(pixels[i+(bitmap.getWidth()*j)] != Color.TRANSPARENT){ // try pixel at (i,j)
                    largeX = i + 1;
                    break outerloop;
                }
            }
        }

        outerloop:
        //Crop from bottom
        for(j=bitmap.getHeight()-1; j>=smallY; j--){
            for(i=bitmap.getWidth()-1; i>=smallX; i--){
                if(pixels[i+(bitmap.getWidth()*j)] != Color.TRANSPARENT){ // try pixel at (i,j)
                    largeY = j + 1;
                    break outerloop;
                }
            }
        }

        return Bitmap.createBitmap(bitmap, smallX, smallY, largeX-smallX, largeY-smallY);

    }

    /**
     * The default pack (id 0) is shared with the app's own hashtag, and every other pack with its
     * own hashtag; the text is plain and sent through a chooser.
     */
    static void shareApp(Activity activity, JsonSkin jsonSkin){
        String hashtag;
        if (jsonSkin.getId() == 0) hashtag = activity.getString(R.string.app_name_hash);
        else hashtag = jsonSkin.getHashtag();
        String url = activity.getString(R.string.app_url, "ralvitra.herobrineskins");
        ShareCompat.IntentBuilder.from(activity)
                .setText(String.format(activity.getString(R.string.share_app_default_text), hashtag, url))
                .setType("text/plain")
                .setChooserTitle(R.string.share_via)
                .startChooser();
    }

    /**
     * The thresholds are strict, so exactly 1024 bytes prints "1024 B". 1,572,864 bytes prints
     * "1.5 MB", because "#.##" drops trailing zeros. A missing file has length 0 and prints "0 B".
     */
    static String formatFileSize(String videoPath){
        File videoFile = new File(videoPath);
        DecimalFormat df = new DecimalFormat("#.##");
        long size = videoFile.length();
        long MB = 1024 * 1024;
        long KB = 1024;
        if (size > MB) return df.format((double) size / MB) + " MB";
        else if (size > KB) return df.format((double) size / KB) + " KB";
        else return df.format(size) + " B";
    }

    /**
     * Takes milliseconds and never caps the minutes: 125000 gives "02:05" and 3,725,000 gives
     * "62:05".
     */
    static String formatDuration(int duration){
        return String.format(Locale.getDefault(), "%02d:%02d", (duration/1000)/60, (duration/1000)%60);
    }

    /**
     * Copies the video under its own file name into a "Recordings" folder on external storage,
     * then has it scanned so galleries list it, and reports the full path in a toast.
     */
    static void saveVideoToGallery(Context context, String videoPath) {
        File oldVideo = new File(videoPath);
        String newVideoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        File recordDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Recordings");
        if (!recordDir.exists()) recordDir.mkdirs();
        File newVideo = new File(recordDir, newVideoName);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Has no effect if the file already exists, and FileOutputStream then truncates it, so
            // an earlier copy with the same name is overwritten.
            newVideo.createNewFile();
            in = new FileInputStream(oldVideo);
            out = new FileOutputStream(newVideo);
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff)) > 0) out.write(buff, 0, len);
            MediaScannerConnection.scanFile(context, new String[] { newVideo.getPath() },
                    null, null);
            String saved = String.format(Locale.getDefault(),
                    context.getString(R.string.video_saved), newVideo.getAbsoluteFile());
            Toast.makeText(context, saved, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.error_save, Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The PendingIntent here is equal to the one scheduleNotification builds (same request code
     * and receiver component), which is what lets cancel find and remove that alarm.
     */
    static void cancelNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context,
                0,
                new Intent(context, NotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
