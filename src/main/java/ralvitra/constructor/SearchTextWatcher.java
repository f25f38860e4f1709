/*
 * Only afterTextChanged does anything: once an edit is applied it passes the whole current text to
 * the activity's grid adapter filter; the other two callbacks are required by TextWatcher and left
 * empty.
 */
package ralvitra.constructor;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the grid by the search text as it is typed.
 */
class SearchTextWatcher implements TextWatcher {
    final MainActivity activity;

    SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.gridAdapter.filter(s.toString());
    }
}
