/*
 * Takes the toast's context from the listener's activity field and its text from message, which
 * makeText reads as a string resource id.
 */
package ralvitra.constructor;

import android.widget.Toast;

/**
 * Shows the given string as a long toast.
 */
class LongToastTask implements Runnable {
    final UiPackListener listener;
    final int message;

    LongToastTask(UiPackListener listener, int message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.listener.activity, this.message, Toast.LENGTH_LONG).show();
    }
}
