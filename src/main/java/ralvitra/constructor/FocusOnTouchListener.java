/*
 * Touch handler that lets the activity's search field take focus in touch mode when the view is
 * touched.
 */
package ralvitra.constructor;

import android.view.MotionEvent;
import android.view.View;

class FocusOnTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    FocusOnTouchListener(MainActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.searchEdit.setFocusableInTouchMode(true);
        // Returning false leaves the event unconsumed, so the view still handles the touch as
        // usual.
        return false;
    }
}
