/*
 * Passes each change of the search text to the dialog adapter's filter, so the list narrows as the
 * user types.
 */
package com.evrinex.library.findfriends;

import android.text.Editable;
import android.text.TextWatcher;

class FilterTextWatcher implements TextWatcher {
    final SearchableListDialog dialog;

    FilterTextWatcher(SearchableListDialog l) {
        this.dialog = l;
    }

    public void afterTextChanged(Editable s) {
        // Do Nothing
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do Nothing
    }

    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // The adapter stays null until populateList runs, so typing before then is ignored.
        if (dialog.adapter != null) {
            dialog.adapter.getFilter().filter(s);
        }
    }

}
