package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.StyleConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a design's status (0/1 private or public, 2 deleted): posts the JSON body in params[1] to
 * params[0]. The reply reaches the callback as "change status". The body is sent as built (it
 * carries its own tokens when it needs them).
 */
public class ChangeDesignStatusTask extends SignedJsonPostTask {

	public ChangeDesignStatusTask(ObjectStringCallback callback, Activity activity) {
		this(callback, activity, "change status");
	}

	/**
	 * For the other unsigned posts of a body built by RemoteApi, each under its own tag.
	 */
	protected ChangeDesignStatusTask(ObjectStringCallback callback, Activity activity, String tag) {
		super(callback, activity);
		signRequests = false;
		requestTag = tag;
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
