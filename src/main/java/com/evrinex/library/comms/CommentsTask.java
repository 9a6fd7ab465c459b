package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.StyleConstants;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Executes a HTTP get request passed as parameter and wraps the result in a json object. 
 * 
 */
public class CommentsTask extends NetworkTask {

	/**
	 * Simply calls the superclass's constructor
	 * 
	 * @param callback called back after completion of the request
	 */
	public CommentsTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
	}

	/**
	 * Overrides the superclass's doRequest method. This executes a HTTP get request and returns a json result
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		String url = params[0];
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return js;
		}

		// The request runs on this local client. The finally block shuts down this
		// instance's connections.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			StatusLine statusLine = response.getStatusLine();
			// A status other than 200 closes the body and throws, which ends in handleError with
			// js still null.
			if (statusLine.getStatusCode() == 200) {
				js = readResponse(response);
				try {
					// A parse failure is only logged. The raw text in js is still returned and
					// handleError is not called.
					JSONObject jsonObject = new JSONObject(js);
					handleJsonResult(jsonObject);
				} catch (Exception e) {
					AppUtils.printException(activity, e);
				}
			} else {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (Exception e) {
			handleError(StyleConstants.defaultError);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return js;

	}

	/**
	 * Overrides the superclass onPostExecute
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	/**
	 * Passes the result of the network task to the callback interface
	 * 
	 * @param result String indicating the result of the network task
	 */
	protected void deliverResult(String result) {
		// Fixed id "comments"; nothing is delivered after cancellation.
		if (!cancelled) callback.setResult(result, "comments");
	}

}
