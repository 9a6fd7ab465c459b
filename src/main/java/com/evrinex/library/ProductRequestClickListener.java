package com.evrinex.library;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.LibraryResources.StringResources;
import com.evrinex.library.LibraryResources.StyleResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.HomeStylerUtils;

/**
 * An event listener for the product request click event.
 */
class ProductRequestClickListener implements View.OnClickListener {
	
	/** The activity on which the click occurred. */
	final BrowserActivity activity;
	
	/**
	 * An event listener for the product request click event.
	 * 
	 * @param parent
	 * The activity on which the click occurred.
	 */
	ProductRequestClickListener(final BrowserActivity parent) {
		this.activity = parent;
	}
	
	@Override
	public void onClick(final View view) {
		// Logged to two analytics services. The user id is added only when a user is logged in.
		AnalyticsLogger.logEventWithParam("browser request product clicked", "visit_url", activity.url);
		if (HomeStylerUtils.isUserLoggedIn()) {
			String[] p = { "visit_url", activity.url, "user ID", AppState.getUserDetails().getUserId() };
			AnalyticsLogger.logMixPanelEvent("browser request product clicked", p);
		} else {
			String[] p = { "visit_url", activity.url };
			AnalyticsLogger.logMixPanelEvent("browser request product clicked", p);
		}
		// The dialog has only an OK button. Dismissing it any other way sends nothing and leaves
		// the activity open.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, StyleResources.Theme_Sherlock_Light));
		dialog.setMessage(StringResources.requset_product_disclaimer);
		dialog.setPositiveButton(StringResources.ok, new ProductRequestOkListener(this));
		dialog.create();
		dialog.show();
    }
}
