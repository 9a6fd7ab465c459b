/*
 * Searches for friends by name or email. The constructor adds a search box to the title bar, wires
 * its button and keyboard action to SearchSubmitClickListener, and fills the list from the
 * profile's cached search results. Submitting sends a request through RemoteApi, and
 * loadSearchResults, called here and from FindFriendsDialog.dismissSubDialogs, shows what the
 * profile holds. The soft keyboard is hidden during construction and shown again by a runnable
 * posted 50 ms earlier. Dismissing the dialog reopens the find-friends menu.
 */
package com.evrinex.library.findfriends;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AppState;

public class FriendsSearchDialog extends SearchableListDialog {
    EditText searchInput;
    ImageButton searchButton;
    ProfilePageActivity activity;
    private ListView friendsList;

    public FriendsSearchDialog(ProfilePageActivity act) {
        super(act);
        activity = act;
        LinearLayout titleLayout = (LinearLayout) findViewById(IdResources.homestylerRightLayoutForBtns);
        friendsList = (ListView) findViewById(IdResources.socialFriendsList);
        // Inflated with a null parent and then added to the title layout, which is made visible to
        // hold it.
        RelativeLayout searchBox = (RelativeLayout) getLayoutInflater().inflate(
                LayoutResources.find_friends_search, null);
        titleLayout.addView(searchBox);
        titleLayout.setVisibility(View.VISIBLE);
        searchInput = (EditText) searchBox.findViewById(IdResources.find_friends_name_or_email_et);
        searchButton = (ImageButton) searchBox
                .findViewById(IdResources.find_friends_name_or_email_btn);

        // Display the soft keyboard
        searchInput.postDelayed(new ShowSearchKeyboardRunnable(this), 50);
        // Both this button and the keyboard's search action end in SearchSubmitClickListener,
        // because the editor listener just clicks this button.
        searchButton.setOnClickListener(new SearchSubmitClickListener(this));

        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        // Hides any keyboard open on the activity window and keeps it hidden when this dialog's
        // window appears. The runnable posted above runs later and opens it for the search box.
        // Any failure is printed, and construction continues.
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadSearchResults();
        this.setOnDismissListener(new SearchDismissListener(this));
    }

    /**
     * Reads the profile's search results at call time, so it must be called again after they
     * change.
     */
    public void loadSearchResults() {
        super.populateList(AppState.getUserDetails().getUserProfile()
                .getSocialFriendsSearch(),
                friendsList, activity, -2, false);
    }

    @Override
    protected int getDialogLayout() {
        return LayoutResources.find_friends;
    }

    @Override
    protected int getDialogWidth() {
        return DimenResources.dialog_find_friends_width;
    }

    @Override
    protected int getDialogHeight() {
        return DimenResources.dialog_find_friends_height;
    }
    @Override
    protected int getDialogTopMargin() {
        return DimenResources.dialog_find_friends_search_margin_top;
    }
    @Override
    protected int getTitleLeftImage() {
        return 0;
    }

    @Override
    protected int getTitle() {
        return 0;
    }

    @Override
    protected int getTitleColor() {
        return 0;
    }

    @Override
    protected int getBorderLine() {
        return DrawableResources.find_friends_line_dark;
    }

    @Override
    protected boolean isBack() {
        return true;
    }
}
