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
 * Executes a HTTP post request and saves the result, also wrapped in a JSONObject
 * 
 */
public class EditUserTask extends NetworkTask {

	/**
	 * Constructor that calls the superclass.
	 * 
	 * @param callback callback listens for results
	 */
	public EditUserTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
	}

	/**
	 * Overrides the superclass doRequest and performs a HTTP post request.
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		// params[0] is the URL and params[1] the JSON body. Both are read outside the main try.
		String url = params[0];
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return js;
		}

		HttpPost req = new HttpPost(url);
		req.setHeader("Content-type", "application/json");
		StringEntity se = null;
		try {
			// Encoded as UTF-8, the same charset used to read the response.
			se = new StringEntity(params[1], "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		// If encoding failed, se is null and the post carries no body.
		req.setEntity(se);

		try {
			HttpResponse httpResponse = httpClient.execute(req);
			HttpEntity entity = httpResponse.getEntity();
			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));

			StringBuffer sb = new StringBuffer();
			// readLine strips line breaks, so the response becomes a single line.
			while ((js = reader.readLine()) != null) {
				sb.append(js);
			}
			result = sb.toString();
			// result already holds the raw text. If parsing fails, handleError runs and that text
			// is still returned.
			jsonResult = new JSONObject(result);
			handleJsonResult(jsonResult);

		} catch (Exception e) {
			AppUtils.printException(null, e);
			handleError(StyleConstants.defaultError);
		} finally {
			// The client is closed after the request regardless of outcome.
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
		// Just forwards, since doRequest publishes no progress.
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
	 * Passes the success or failure of this network component to the callback
	 * 
	 * @param result String indicating success or failure of the network task
	 */
	protected void deliverResult(String result) {
		// Delivered under the fixed id "edit user", unless the task was cancelled.
		if (!cancelled) callback.setResult(result, "edit user");
	}

}
