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
 * Executes a HTTP post request and returns the result as an object string. The request and it's result are JSON
 * objects.
 * 
 */
public class DuplicateDesignTask extends NetworkTask {


	/**
	 * Constructor that calls the superclass.
	 * 
	 * @param callback called back after the task is complete
	 */
	public DuplicateDesignTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
	}

	/**
	 * Overrides the superclass doRequest method and performs a HTTP post request and returns a json result.
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		// params[0] is the URL and params[1] is the JSON body. params[1] is read outside the main
		// try.
		String url = params[0];
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return js;
		}

		HttpPost req = new HttpPost(url);
		req.setHeader("Content-type", "application/json");

		StringEntity se = null;
		try {
			// Built without a charset, unlike the UTF-8 entities in EditDesignMetaTask and
			// EditUserTask.
			se = new StringEntity(params[1]);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If the entity failed to build, se is null and the post is sent without a body.
		req.setEntity(se);

		try {
			HttpResponse httpResponse = httpClient.execute(req);
			HttpEntity entity = httpResponse.getEntity();
			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			// Line breaks are dropped, so the response is parsed as one line.
			while ((js = reader.readLine()) != null) {
				sb.append(js);
			}
			result = sb.toString();
			// result is assigned before parsing. A body that is not JSON still reaches the
			// callback, after handleError runs.
			jsonResult = new JSONObject(result);
			handleJsonResult(jsonResult);

		} catch (Exception e) {
			AppUtils.printException(null, e);
			handleError(StyleConstants.defaultError);
		} finally {
			// Closed after the single request whether it succeeded or failed.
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
		// No progress is ever published by doRequest, so this only forwards to the superclass.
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
	 * Passes the result of this network component execution to the callback
	 * 
	 * @param result string indicating the result of the network task.
	 */
	protected void deliverResult(String result) {
		// Uses the fixed id "duplicate design" instead of requestId, and skips delivery if the
		// task was cancelled.
		if (!cancelled) callback.setResult(result, "duplicate design");
	}

}
