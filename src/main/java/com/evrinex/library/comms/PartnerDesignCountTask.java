package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.StyleConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the number of partner ("web") designs of a user: posts the JSON body in params[1] to
 * params[0]. The reply ({"er", "count"}) reaches the callback as "partner design count". The body
 * is sent as built (it carries its own tokens when it needs them).
 */
public class PartnerDesignCountTask extends SignedJsonPostTask {

	public PartnerDesignCountTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
		signRequests = false;
		requestTag = "partner design count";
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
