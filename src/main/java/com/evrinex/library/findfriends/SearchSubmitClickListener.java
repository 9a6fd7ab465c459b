/*
 * Validates the filtered search text, then asks RemoteApi to find a friend by email or by name.
 * The query is wrapped in a single MyHomeItem, and email queries are also kept in the activity's
 * searchedFriends map.
 */
package com.evrinex.library.findfriends;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.myhome.MyHomeItem;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.RemoteApi;

import java.util.ArrayList;

class SearchSubmitClickListener implements View.OnClickListener {
    final FriendsSearchDialog dialog;

    SearchSubmitClickListener(FriendsSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String userInput = HomeStylerUtils.stripInvalidChars(dialog.searchInput.getText().toString());

        boolean isEmail;

        // Example: "  " trims to empty and gets the no-input toast; "a " trims to "a", length 1,
        // and gets the minimum-length toast.
        if (userInput.trim().equals("")) {
            AppUtils.showToastResource(StringResources.find_friends_no_input, dialog.activity,
                    false);
        } else if (userInput.trim().length() < 2) {
            AppUtils.showToastResource(StringResources.find_friends_min_input, dialog.activity,
                    false);
        } else {

            RemoteApi.getInstance().showDefaultProgressDialog(dialog.activity);
            Logger.logDebug("_TESTING_", "Searching for: " + userInput);
            // The length checks above ran on the filtered text, the same value that is sent.
            userInput = HomeStylerUtils.stripInvalidChars(dialog.searchInput.getText().toString());
            Logger.logDebug("_TESTING_", "After filtering, Searching for: " + userInput);
            // Decides whether the query goes into the item through setPassword as an email, or as
            // the third constructor argument as a name.
            isEmail = Patterns.EMAIL_ADDRESS.matcher(userInput).matches();
            // Cleared on each submit, so entries from the previous search are dropped before the
            // new request.
            dialog.activity.searchedFriends.clear();
            
            MyHomeItem friend;
            if (isEmail) {
                userInput = userInput.toLowerCase();
                friend = new MyHomeItem("-1", "", "", "1");
                friend.setPassword(userInput);
                // Keyed by the item's passwordHash, which is read after setPassword has run.
                dialog.activity.searchedFriends.put(friend.passwordHash, friend);
            } else { 
                // A name search is not added to searchedFriends.
                friend = new MyHomeItem("-1", "", userInput, "1");
            }

            ArrayList<MyHomeItem> friendList = new ArrayList<MyHomeItem>();
            friendList.add(friend);
            RemoteApi.findContactFriends(dialog.activity, dialog.activity, null, "findSearchFriends",
                    String.valueOf(0), friendList);

            // Dismiss keyboard on submit
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Uses the clicked view's window token, which is also present when the click comes
            // from the editor listener's performClick on this button.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
