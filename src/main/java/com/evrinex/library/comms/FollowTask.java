package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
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
import org.json.JSONObject;

/**
 * Executes a HTTP post request and converts the result into a JSONObject.
 * 
 */
public class FollowTask extends NetworkTask {

	/**
	 * Constructor that calls it's superclass.
	 */
	public FollowTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
	}

	@Override
	/**
	 * Overrides the superclass doRequest method and performs a HTTP post request that creates a follow and returns a json result.
	 */
	protected String doRequest(String... params) {
		this.params = params;
		// params[0] is the URL and params[1] the JSON body. A missing params[1] throws before the
		// main try.
		String url = params[0];
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return js;
		}

		HttpPost req = new HttpPost(url);
		req.setHeader("Content-type", "application/json");
		StringEntity se = null;
		try {
			// Created without a charset, unlike the UTF-8 entity in FullscreenAssetLikesTask.
			se = new StringEntity(params[1]);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If the entity could not be built, the post is sent without a body.
		req.setEntity(se);
		
		try {
			HttpResponse httpResponse = httpClient.execute(req);
			HttpEntity entity = httpResponse.getEntity();
			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));

			StringBuffer sb = new StringBuffer();
			while ((js = reader.readLine()) != null) {
				// readLine removes line breaks, joining the response into one line.
				sb.append(js);
			}
			result = sb.toString();
			// The parsed object is passed on but not kept in jsonResult. result already holds the
			// raw text, so it is returned even if parsing fails.
			handleJsonResult(new JSONObject(result));

		} catch (Exception e) {
			AppUtils.printException(null, e);
			handleError(StyleConstants.defaultError);
		} finally {
			// Closed after this request whether it succeeded or not.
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
		// Only forwards, as doRequest never publishes progress.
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
	 * Calls back the callback after passing the result
	 * 
	 * @param result String indicating the result of the network task.
	 */
	protected void deliverResult(String result) {
		// Fixed id "follow"; nothing is delivered after cancellation.
		if (!cancelled) callback.setResult(result, "follow");
	}

}
