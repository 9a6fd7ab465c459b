package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.StyleConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of a user's partner ("web") design projects: posts the JSON body in params[1] to
 * params[0]. The reply ({"er", "projs"}) reaches the callback as "WebDesignsDataTask". The body is
 * sent as built (it carries its own tokens when it needs them).
 */
public class WebDesignsPartnerTask extends SignedJsonPostTask {

	public WebDesignsPartnerTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
		signRequests = false;
		requestTag = "WebDesignsDataTask";
	}

	@Override
	protected String doRequest(String... params) {
		try {
			requestBody = new JSONObject(params[1]);
		} catch (JSONException e) {
			handleError(StyleConstants.defaultError);
			return null;
		}
		return super.doRequest(params);
	}
}
