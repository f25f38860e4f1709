/*
 * Each broadcast is handled in one pass: the channel is ensured, a tap intent aimed at
 * MainActivity with the action ACTION_SCHEDULE is built, the notification is posted and SkinUtils
 * then schedules the next broadcast. The receiver keeps no state between broadcasts; CHANNEL and
 * NOTIFICATION_ID are the fixed keys every reminder shares.
 */
package ralvitra.constructor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ralvitra.herobrineskins.R;

/**
 * The reminder alarm: posts a notification that opens the pack switcher, then sets the next alarm.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL = "reminder";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists just updates it, so
        // doing this on every alarm is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class);
        open.setAction("ACTION_SCHEDULE");
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
        // activities above an existing MainActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT makes every alarm reuse the same PendingIntent,
        // refreshing it with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id replaces an earlier reminder still on screen instead of adding a second
        // one.
        manager.notify(NOTIFICATION_ID, builder.build());
        SkinUtils.scheduleNotification(context);
    }
}
