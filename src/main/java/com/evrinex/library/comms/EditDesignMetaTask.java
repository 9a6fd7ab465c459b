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
 * Executes a HTTP post request and returns the response string, also handled as a JSONObject
 * 
 */
public class EditDesignMetaTask extends NetworkTask {

	/**
	 * Constructor that calls the superclass.
	 * 
	 * @param callback callback to listen for results
	 */
	public EditDesignMetaTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
	}

	/**
	 * Overrides the superclass doRequest method and performs a HTTP post request and returns a json result.
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		// params[0] is the URL and params[1] the JSON body. A shorter array throws outside the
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
			// Encoded as UTF-8, matching how the response is read.
			se = new StringEntity(params[1], "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		// A null entity means the post is sent with no body.
		req.setEntity(se);

		try {
			HttpResponse httpResponse = httpClient.execute(req);
			HttpEntity entity = httpResponse.getEntity();
			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));

			StringBuffer sb = new StringBuffer();
			// Line breaks are dropped when the response is collected.
			while ((js = reader.readLine()) != null) {
				sb.append(js);
			}
			result = sb.toString();
			// result is set before this parse. An unparsable body is still returned, even though
			// handleError is called.
			jsonResult = new JSONObject(result);
			handleJsonResult(jsonResult);

		} catch (Exception e) {
			AppUtils.printException(null, e);
			handleError(StyleConstants.defaultError);
		} finally {
			// Closed after this request on every path.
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
		// Only forwards to the superclass, because doRequest never publishes progress.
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
	 * @param result String indicating the result of the network task.
	 */
	protected void deliverResult(String result) {
		// Fixed id "edit design meta"; nothing is delivered after cancellation.
		if (!cancelled) callback.setResult(result, "edit design meta");
	}

}
