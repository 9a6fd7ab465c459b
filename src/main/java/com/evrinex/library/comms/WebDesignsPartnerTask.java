package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;

/**
 * Fetches a page of a user's partner ("web") design projects: posts the JSON body in params[1] to
 * params[0]. The reply ({"er", "projs"}) reaches the callback as "WebDesignsDataTask". Posted like
 * ChangeDesignStatusTask.
 */
public class WebDesignsPartnerTask extends ChangeDesignStatusTask {

	public WebDesignsPartnerTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity, "WebDesignsDataTask");
	}
}
