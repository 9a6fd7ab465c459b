package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Performs a HTTP get request and wraps the result in a JSONObject.
 * 
 */
public class CategoriesTask extends NetworkTask {

	/**
	 * Simply calls its superclass's constructor
	 * 
	 * @param callback called back after completion of the network task
	 */
	public CategoriesTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
	}

	/**
	 * Overrides the superclass doRequest method performs a HTTP get request and returns jsonresult.
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		// params[0] is the only parameter used, as the GET URL.
		String url = params[0];
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return js;
		}

		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			StatusLine statusLine = response.getStatusLine();
			// Only status 200 is read. Any other status closes the body stream and throws, and the
			// catches below swallow that, so null is returned and handleError is never called.
			if (statusLine.getStatusCode() == 200) {
				js = readResponse(response);
				try {
					// A body that is not JSON is only logged; js still holds the raw text and is
					// returned.
					JSONObject jsonObject = new JSONObject(js);
					handleJsonResult(jsonObject);
				} catch (Exception e) {
					AppUtils.printException(activity, e);
				}
			} else {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			// errors are not reported; whatever was read is returned
		} catch (IOException e) {
			// errors are not reported; whatever was read is returned
		} finally {
			httpClient.close();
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
	 * @param result string indicating the result of the network task
	 */
	protected void deliverResult(String result) {
		// Fixed id "categories"; skipped if the task was cancelled.
		if (!cancelled) callback.setResult(result, "categories");
	}

}
