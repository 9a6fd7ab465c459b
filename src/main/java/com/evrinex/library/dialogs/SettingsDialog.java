/*
 * Builds the settings dialog: it shows the app version, restores each checkbox from preferences or
 * shared state, and connects the buttons and boxes to the listener classes that write those values
 * back. A language change goes from LanguageButtonClickListener's popup through showLanguageDialog
 * to a confirmation dialog. changeLanguage then saves pref_loc, updates the locale, reloads
 * AppState2 and sends the activity home with a restart flag. openBrowser is shared by the about,
 * terms and privacy listeners.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.BrowserActivity;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.NavigationHelper;

public class SettingsDialog extends BaseDialog implements  ObjectStringCallback {

    private String selectedLanguage = "";
    private String selectedLanguageCode = "";

    /**
     * defaultLanguageIndex stays 0 here, and restoreLanguageIndex copies it into languageIndex.
     * languageIndex holds the position in choose_language_code that updateLanguageLabel last
     * matched, or 0.
     */
    private int defaultLanguageIndex = 0;
    private int languageIndex = 0;

    private CheckBox receiveNotificationsCheckBox;
    private CheckBox receiveNewslettersCheckBox;
    private CheckBox allowCollectionCheckBox;

    private CheckBox syncLikesCheckBox;
    private RelativeLayout facebookLikesLayout;
    private RelativeLayout newslettersLayout;
    private RelativeLayout notificationsLayout;
    private IconAndTextViewExtended languageView;

    public SettingsDialog(final Activity activity) {
        super(activity, AppResources.StyleResources.custom_dialog);

        TextView version = (TextView) findViewById(AppResources.IdResources.settingVersionName);
        // The label is "v" followed by the app version, then the config's
        // environment_control.environment value when online or "o" when offline. For example,
        // version 3.0 with environment qa reads "v3.0qa", or "v3.0o" offline.
        version.setText("v" + HomeStylerUtils.getAppVersion(activity) + (AppState.isOnline() ? AppState2.getConfigJson().get("environment_control").getAsJsonObject().get("environment").getAsString() : "o"));

        receiveNotificationsCheckBox = (CheckBox) findViewById(AppResources.IdResources.recieveNotificationsCheckBox);
        receiveNewslettersCheckBox = (CheckBox) findViewById(AppResources.IdResources.recieveNewslettersCheckBox);
        allowCollectionCheckBox = (CheckBox) findViewById(AppResources.IdResources.allowCollectionCheckBox);
        syncLikesCheckBox = (CheckBox) findViewById(AppResources.IdResources.syncLikesCheckBox);
        facebookLikesLayout = (RelativeLayout) findViewById(AppResources.IdResources.facebookUserShowLikesRl);
        newslettersLayout = (RelativeLayout) findViewById(AppResources.IdResources.recieveNewslettersRl);
        notificationsLayout = (RelativeLayout) findViewById(AppResources.IdResources.recieveNotificationsRL);
        // The likes row is made visible only for Facebook users and the newsletter row only for
        // logged-in users; the resource check further down can still hide both.
        if (AppState.getUserDetails().isFacebookUser()) {
            facebookLikesLayout.setVisibility(View.VISIBLE);
        }
        if (HomeStylerUtils.isUserLoggedIn()) {
            newslettersLayout.setVisibility(View.VISIBLE);
        }

        languageView = (IconAndTextViewExtended)findViewById(AppResources.IdResources.btnChooseLanguage);
        // The label starts from the current configuration locale, such as en_US, not from the
        // saved pref_loc value.
        updateLanguageLabel(activity, languageView,activity.getBaseContext().getResources().getConfiguration().locale.toString());
        findViewById(AppResources.IdResources.btnChooseLanguage).setOnClickListener(new LanguageButtonClickListener(this,activity));

        findViewById(AppResources.IdResources.btnPrivacyPolicy).setOnClickListener(new PrivacyPolicyClickListener(this,activity));
        findViewById(AppResources.IdResources.btnAbout).setOnClickListener(new AboutClickListener(this,activity));
        findViewById(AppResources.IdResources.btnTerms).setOnClickListener(new TermsClickListener(this,activity));
        findViewById(AppResources.IdResources.btnClear).setOnClickListener(new ClearCacheClickListener(this,activity));
        // Every box is set before its listener is attached, so restoring the saved state does not
        // log events, rewrite preferences or call the server.
        allowCollectionCheckBox.setChecked(AppState2.analyticsEnabled);
        allowCollectionCheckBox.setOnCheckedChangeListener(new DataCollectionCheckedListener(this,activity));
        // Missing preference keys default to true, so on first launch the notification, likes and
        // newsletter boxes all appear checked.
        receiveNotificationsCheckBox.setChecked(HomeStylerUtils.getPreferences(activity).getBoolean("showNotification", true));
        receiveNotificationsCheckBox.setOnCheckedChangeListener(new NotificationCheckedListener(this,activity));
        syncLikesCheckBox.setChecked(HomeStylerUtils.getPreferences(activity).getBoolean("fbLikesApproved", true));
        syncLikesCheckBox.setOnCheckedChangeListener(new FacebookLikesCheckedListener(this,activity));
        receiveNewslettersCheckBox.setChecked(HomeStylerUtils.getPreferences(activity).getBoolean("settings newsletters", true));
        receiveNewslettersCheckBox.setOnCheckedChangeListener(new NewsletterCheckedListener(this,activity));

        // When the showSettingsCheckboxes resource is false, all three option rows are hidden,
        // overriding the visibility set above; the data-collection box is not affected.
        if (!activity.getResources().getBoolean(AppResources.BoolResources.showSettingsCheckboxes)) {
            notificationsLayout.setVisibility(View.GONE);
            facebookLikesLayout.setVisibility(View.GONE);
            newslettersLayout.setVisibility(View.GONE);
        }
    }

    /**
     * LanguageItemClickListener calls this only when the picked code differs from pref_loc. This
     * dialog is passed to the new ChangeLanguageDialog along with the code and the name.
     */
    void showLanguageDialog(Activity activity, String languageCode, String languageName) {
        ChangeLanguageDialog changeLanguageDialog = new ChangeLanguageDialog(activity, this, languageCode, languageName);
        changeLanguageDialog.show();
    }

    /**
     * Finds the entry in choose_language_code that matches language and puts its name from
     * choose_language_items into the button label. The first match in array order wins. A code
     * without an underscore also matches a locale by its language part: for en_US the code en
     * matches, but en_GB does not. An unmatched or failing lookup shows items[0] and resets
     * languageIndex to 0; a null language also shows items[0] but leaves languageIndex unchanged.
     */
    private void updateLanguageLabel(final Context context, final IconAndTextViewExtended languageView,
                                     String language) {
        String displayLanguage = null;
        // items is read outside the try block, so a failure while loading it reaches the caller
        // instead of falling back to the first entry.
        String[] items = context.getResources().getStringArray(
                AppResources.ArrayResources.choose_language_items);
        try {
            String[] lCode = context.getResources().getStringArray(
                    AppResources.ArrayResources.choose_language_code);
            if (language != null) {
                for (int i = 0; i < lCode.length; i++) {
                    String itemLanguage = language;
                    // codes without a region are compared with the language part only
                    if(!lCode[i].contains("_") && language.contains("_")){
                        itemLanguage = language.split("_")[0];
                    }
                    if (itemLanguage.equals(lCode[i])) {
                        languageIndex = i;
                        displayLanguage = items[i];
                        break;
                    }
                }
            } else {
                displayLanguage = items[0];

            }
            if (displayLanguage == null) {
                languageIndex = 0;
                displayLanguage = items[0];
            }
        } catch (Exception e) {
            // Any exception, such as the name array being shorter than the code array, falls back
            // to the first entry.
            e.printStackTrace();
            languageIndex = 0;
            displayLanguage = items[0];
        }
        languageView.text1.setText(context.getString(
                AppResources.StringResources.change_language, displayLanguage));
    }

    @Override
    public void setResult(final Object result,final String facebookToken) {
        // A null result is treated as a connection failure, and errors raised while reporting it
        // are only printed; a non-null result causes no action here.
        if (result == null) {
            try {
                AppUtils.handleNoConnection(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("acceptTerms".equals(facebookToken)) {

        }
    }

    @Override
    protected int getDialogLayout() {
        return AppResources.LayoutResources.settings;
    }

    @Override
    protected int getDialogWidth() {
        return AppResources.DimenResources.dialog_settings_width;
    }

    /**
     * The height and top margin reuse the find-friends dimension resources.
     */
    @Override
    protected int getDialogHeight() {
        return AppResources.DimenResources.dialog_find_friends_height;
    }

    @Override
    protected int getDialogTopMargin() {
        return AppResources.DimenResources.dialog_find_friends_search_margin_top;
    }

    @Override
    protected int getTitleLeftImage() {
        return 0;
    }

    @Override
    protected int getTitle() {
        return AppResources.StringResources.settings;
    }

    @Override
    protected int getTitleColor() {
        return AppResources.ColorResources.C858282;
    }

    @Override
    protected int getBorderLine() {
        return AppResources.DrawableResources.find_friends_line_dark;
    }

    @Override
    protected boolean isBack() {
        return false;
    }

    /**
     * Saves the full locale code and then restarts at home. The restartActivity extra goes to
     * NavigationHelper.goHome only after saveLanguage has committed the preference and reloaded
     * shared state.
     */
    public void changeLanguage(final Activity activity, String fullLanguage) {
        saveLanguage(activity, HomeStylerUtils.getPreferences(activity), fullLanguage, AppState2.language);
        Bundle extras = new Bundle();
        extras.putBoolean("restartActivity", true);
        NavigationHelper.goHome(activity,false,extras);
    }

    /**
     * Resets languageIndex to defaultLanguageIndex, which nothing here changes from 0.
     */
    public void restoreLanguageIndex(final Activity a) {
        languageIndex = defaultLanguageIndex;
    }

    private void saveLanguage(final Activity activity,
                              final SharedPreferences preferences, String fullLanguage, String language) {
        // commit is synchronous, so pref_loc is stored before the label refresh, the application
        // locale update and the AppState2 reload run, in that order.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("pref_loc", fullLanguage);
        edit.commit();

        updateLanguageLabel(activity, this.languageView, fullLanguage);

        AppState2.language = language;
        HomeStylerApplication app = ((HomeStylerApplication) activity
                .getApplication());
        app.updateLocale(null, fullLanguage);

        AppState2.getInstance().reload();
    }

    /**
     * Launches BrowserActivity for a result with request code 0 and the URL in the "site" extra;
     * when called from a ToolActivity it also sets removeContextExitItems.
     */
    final void openBrowser(final Activity activity, final String url) {
        Intent i = new Intent(activity, BrowserActivity.class);
        i.putExtra("site", url);
        if (activity instanceof ToolActivity) {
            i.putExtra("removeContextExitItems", true);
        }
        activity.startActivityForResult(i, 0);
    }
}
