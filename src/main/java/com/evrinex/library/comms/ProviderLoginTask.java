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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * This async task is used to log a user in through a login provider
 *
 */
public class ProviderLoginTask extends NetworkTask
{
	/**
	 * Constructor, initializes the super class, {@link NetworkTask}
	 * 
	 * @param callbackSurface callback that receives the result
	 * @param activity the calling activity
	 */
	public ProviderLoginTask(ObjectStringCallback callbackSurface, Activity activity){
		super(callbackSurface,activity);	
		// The connect and read timeouts are both raised to 60000 ms, which is 60 seconds, for this
		// task's client.
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
	}
	
	/**
	 * Sends the login request
	 * 
	 * @param params 0 is the URL, 1 is the JSON to send
	 */
    @Override
	protected String doInBackground(String... params) {	    	
    	// params[0] is the URL and params[1] is the JSON body.
    	this.params = params;
		if (HomeStylerUtils.isNetworkConnected(activity)) 
		{
			HttpPost post = new HttpPost(params[0]);
			post.setHeader("Content-type", "application/json");

			StringEntity entity = null;
			try {
				// The body is encoded as UTF-8.
				entity = new StringEntity(params[1], "UTF-8");
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}

			post.setEntity(entity);
			try {	
				//response handler
				HttpResponse response = httpClient.execute(post);
				InputStream in = response.getEntity().getContent();  
				BufferedReader read = new BufferedReader(new InputStreamReader(in, "UTF-8"));  
				StringBuffer sb = new StringBuffer();     
				String line = null;  

				while ((line = read.readLine()) != null) {  
					sb.append(line);  
				}
				resultText = sb.toString();
				jsonResult = new JSONObject(resultText);
                // handleJsonResponse runs before sessionKey is read from the same reply.
                handleJsonResponse(jsonResult);
                // Only a reply with an "s" key updates AppState2.sessionKey. Otherwise the previous
                // value stays.
                if(jsonResult.has("s")) {
	              AppState2.sessionKey = jsonResult.getString("s");
                }
			} catch (Exception e){
                AppUtils.printException(null, e);
				handleError( StyleConstants.maxIntString );
			} finally {
				// The client is closed whether or not the request succeeded.
				httpClient.close();
			}
			return resultText;
		}
		// With no network, null reaches postResult and then the callback.
		return null;
	}
    /**
     * This method extends onProgressUpdate, purposely having a different signature to result in a different
     * overloaded method call when calling onProgressUpdate in the parent
     * 
     * @param progress
     */	
    protected void onProgressResult(Void... progress){
        super.onProgressUpdate(progress);
    }

    /**
     * Post the result. In this case pass in the string, and pass through tags so that we know this 
     * was a login result
     * 
     * @param result 
     */
    protected void postResult(String result){    	
        // Once the task is cancelled, nothing reaches the callback.
        if (cancelled) return; // Do nothing if cancelled
        // The "provider login" tag lets a shared callback tell this result apart from a plain
        // login.
        callback.setResult(result, "provider login");
    }

    @Override
    protected void onPostExecute(Object result) {
        postResult((String)result);
    }
    
	@Override
	protected void onProgressUpdate(Object... progress) {
		onProgressResult((Void[]) progress);
	}
}
