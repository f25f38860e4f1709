package ralvitra.constructor;

import android.view.View;

/**
 * The exit dialog's button that says yes to leaving
 */
class ExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
    }
}
