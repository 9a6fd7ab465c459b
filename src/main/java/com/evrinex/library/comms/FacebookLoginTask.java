package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.StyleConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Executes a HTTP post request and converts the result into a JSONObject. Has an extended timeout of 60 seconds
 * 
 */
public class FacebookLoginTask extends NetworkTask {

	/**
	 * Constructor that calls the superclass and sets up the extended timeout.
	 * 
	 * @param callback called back after the task is complete
	 */
	public FacebookLoginTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);

		// Raises both the connect and the read timeout to 60 seconds (60 * 1000 ms) on this task's
		// client, before any request runs.
		final HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
	}

	/**
	 * Overrides the superclass doRequest method and performs a HTTP post request and returns a json result.
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		// params[0] is the URL and params[1] the JSON body, read outside the main try.
		String url = params[0];
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return js;
		}

		HttpPost req = new HttpPost(url);
		req.setHeader("Content-type", "application/json");

		StringEntity se = null;
		try {
			// No charset is passed, so the library default encoding is used for the body.
			se = new StringEntity(params[1]);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A null entity sends the post with no body.
		req.setEntity(se);

		try {
			HttpResponse httpResponse = httpClient.execute(req);
			HttpEntity entity = httpResponse.getEntity();
			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));

			StringBuffer sb = new StringBuffer();
			// Line breaks are dropped from the response.
			while ((js = reader.readLine()) != null) {
				sb.append(js);
			}
			result = sb.toString();
			// result is set before parsing, so a non-JSON body is still returned after
			// handleError.
			jsonResult = new JSONObject(result);
			handleJsonResult(jsonResult);

			// Stores "s" as AppState2.sessionKey, the value SignedJsonPostTask sends as "s" in
			// signed bodies. If the key is missing, the previous id is kept. This runs only after
			// handleJsonResult returns without throwing.
			if (jsonResult.has("s")) AppState2.sessionKey = jsonResult.getString("s");

		} catch (Exception e) {
			AppUtils.printException(null, e);
			handleError(StyleConstants.defaultError);
		} finally {
			// Closed on every path after the request.
			httpClient.close();			
		}

		return result;
	}

	/**
	 * Overrides the superclass onProgressUpdate and calls the updateProgress method.
	 */
	@Override
	protected void onProgressUpdate(Void... progress) {
		updateProgress(progress);
	}

	/**
	 * Simply calls the superclass's onProgressUpdate, since we don't have any use for the current progress of the
	 * network task.
	 * 
	 * @param progress current progress of the network task.
	 */
	protected void updateProgress(Void... progress) {
		super.onProgressUpdate(progress);
	}

	/**
	 * Overrides the superclass onPostExecute
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	/**
	 * Passes the result of this network task execution to the callback
	 * 
	 * @param result String indicating the result of the network task.
	 */
	protected void deliverResult(String result) {
		// Fixed id "facebook login"; skipped when cancelled.
		if (!cancelled) callback.setResult(result, "facebook login");
	}

}
