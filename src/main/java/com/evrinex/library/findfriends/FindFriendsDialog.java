/*
 * Top-level find-friends menu with three buttons: Facebook, contacts, and name-or-email search,
 * each wired to a listener in this package. Those listeners create the matching sub-dialog, store
 * it in a field here, show it and hide this menu. The sub-dialogs' dismiss listeners show the
 * activity's find-friends menu again. The stored fields let dismissSubDialogs refresh whichever
 * sub-dialogs have been opened.
 */
package com.evrinex.library.findfriends;

import android.view.View;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.dialogs.BaseDialog;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

public class FindFriendsDialog extends BaseDialog {
    /**
     * Package-private so that FindFriendsSearchClickListener can assign it; it stays null until
     * the search button is first tapped.
     */
    FriendsSearchDialog searchDialog;
    private ContactFriendsDialog contactsDialog;
    /**
     * Assigned by FindFriendsFacebookClickListener; it stays null until the Facebook button is
     * first tapped.
     */
    FacebookFriendsDialog facebookDialog;
    ProfilePageActivity activity;
    private IconAndTextViewExtended facebookButton;
    private IconAndTextViewExtended contactsButton;
    private IconAndTextViewExtended searchButton;

    public FindFriendsDialog(ProfilePageActivity act) {
        super(act, StyleResources.custom_dialog);
        activity = act;
        facebookButton = (IconAndTextViewExtended) findViewById(IdResources.find_friends_fb_btn);
        contactsButton = (IconAndTextViewExtended) findViewById(IdResources.find_friends_from_contacts_btn);
        searchButton = (IconAndTextViewExtended) findViewById(IdResources.find_friends_name_or_email_txt);
        View fbDivider = findViewById(IdResources.find_friends_fb_btn_divider);

        // Reads the "feature_with_find_friends_facebook" toggle, which defaults to shown; the
        // divider is shown or hidden together with the button.
        if (HomeStylerUtils
                .getConfigBoolean("toggleFeatures", "feature_with_find_friends_facebook", true)) {
            facebookButton.setVisibility(View.VISIBLE);
            fbDivider.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
            fbDivider.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is GONE, where it cannot be tapped.
        facebookButton.setOnClickListener(new FindFriendsFacebookClickListener(
                this));
        setOnDismissListener(new FindFriendsDismissListener(this));
        contactsButton.setOnClickListener(new FindFriendsContactsClickListener(
                this));
        searchButton.setOnClickListener(new FindFriendsSearchClickListener(this));
    }

    /**
     * Builds a new contacts dialog on every call, replacing the field, and logs an analytics
     * event. It is reached from the contacts button after consent or from the approval prompt.
     */
    public void showContacts() {
        AnalyticsLogger.logFlurryEvent("find friends - Contacts");
        contactsDialog = new ContactFriendsDialog(activity);
        contactsDialog.show();
    }

    /**
     * Reloads the list of each sub-dialog created so far and skips any that are still null; none
     * of them is dismissed here.
     */
    public void dismissSubDialogs() {
        if (searchDialog != null) {
            searchDialog.loadSearchResults();
        }
        if (contactsDialog != null) {
            contactsDialog.showSocialFriends();
        }
        if (facebookDialog != null) {
            facebookDialog.loadFriends();
        }
    }

    @Override
    protected int getDialogLayout() {
        return LayoutResources.find_friends_options;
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

    /**
     * Returns 0 where FacebookFriendsDialog returns a drawable id.
     */
    @Override
    protected int getTitleLeftImage() {
        return 0;
    }

    @Override
    protected int getTitle() {
        return StringResources.find_friends_title;
    }

    @Override
    protected int getTitleColor() {
        return ColorResources.C858282;
    }

    @Override
    protected int getBorderLine() {
        return DrawableResources.find_friends_line_dark;
    }

    @Override
    protected boolean isBack() {
        return false;
    }
}
