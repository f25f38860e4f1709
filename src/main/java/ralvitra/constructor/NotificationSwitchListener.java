/*
 * Keeps the notification setting in step with its switch. It stores the checked state under
 * NOTIFICATION_ON, then schedules the notification when the switch is turned on or cancels it when
 * turned off.
 */
package ralvitra.constructor;

import android.widget.CompoundButton;

class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    NotificationSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PreferenceStore.putBoolean(this.activity, "NOTIFICATION_ON", checked);
        if (!checked) {
            SkinUtils.cancelNotification(this.activity);
        } else {
            SkinUtils.scheduleNotification(this.activity);
        }

    }
}
