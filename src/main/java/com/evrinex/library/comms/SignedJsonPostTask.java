package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.StyleConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Executes a HTTP post request and returns a JSON object. Adds security tokens to the request.
 * The request should be of format application/json. the request body json will be automatically added.
 * The result is the response string
 * 
 */
public class SignedJsonPostTask extends NetworkTask {

	/**
	 * When true, doRequest writes the "s", "t" and "ts" fields into the body before posting. When
	 * false, the body is posted unchanged.
	 */
	public boolean signRequests = true;
	/**
	 * When false, the post goes out with no Content-type header.
	 */
	public boolean sendJsonHeader = true;
	
	/**
	 * Constructor that calls the superclass and sets the JSON request flag to true
	 * 
	 * @param callback callback listen for results
	 */
	public SignedJsonPostTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);
		jsonRequest = true;
	}

	/**
	 * Overrides the superclass doRequest to add parameters and security tokens to the request, make a post request and
	 * return a json result
	 * 
	 * @param params - url of the resource to be accessed
	 */
	@Override
	protected String doRequest(String... params) {

		this.params = params;
		String url = params[0];
		Charset UTF8 = Charset.forName("UTF-8");
		String js = null;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			// With no network, doRequest returns null without contacting the server.
			return js;
		}

		HttpPost req = new HttpPost(url);
		if (sendJsonHeader) req.setHeader("Content-type", "application/json");
		try {
			if (this.requestBody != null) {
				// requestBody must be a JSONObject. Any other type throws here, and the catch
				// below turns that into handleError. The signing fields are put into this same
				// object, so requestBody still holds them after the call.
				JSONObject body = (JSONObject) this.requestBody;

				if (signRequests) {
					// Tokens are generated for each request. Index 0 goes into "t" and index 1
					// into "ts".
					String[] tokens = RemoteApi.generateSecurityTokens("secret");
					body.put("s", AppState2.sessionKey);
					body.put("t", tokens[0]);
					body.put("ts", tokens[1]);
				}

				StringEntity se = null;
				try {
					// The body is encoded as UTF-8.
					se = new StringEntity(body.toString(), "UTF-8");
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}
				
				// If the entity could not be built, se is null and the post is sent without a
				// body.
				req.setEntity(se);
			}

			HttpResponse httpResponse = httpClient.execute(req);
			HttpEntity entity = httpResponse.getEntity();
			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, UTF8));
			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so the response is joined into a single line before
			// parsing.
			while ((js = reader.readLine()) != null) {
				sb.append(js);
			}
			result = sb.toString();
			Logger.logDebug("_TESTING_", "RESPONSE: " + result);
			// A response that is not a JSON object throws here. result has already been set, but
			// doRequest returns null after handleError.
			jsonResult = new JSONObject(result);
			handleJsonResult(jsonResult);
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			handleError(StyleConstants.defaultError);
		} finally {
			// The client is closed after this single request on every path, success or failure.
			httpClient.close();
		}

		return null;
	}

	/**
	 * Overrides the superclass onPostExecute
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	/**
	 * Passes success or failure of this network component to the callback
	 * 
	 * @param result string indicating the result of the network task
	 */
	protected void deliverResult(String result) {
		// Nothing is delivered once the task is cancelled. requestId is passed back so the
		// callback can tell requests apart.
		if (!cancelled) callback.setResult(result, this.requestId);
	}

}
