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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * This async task is used to log a user out
 * 
 */
public class LogoutTask 
extends NetworkTask
{

	/**
	 * Constructor, initializes the super class, {@link NetworkTask}
	 * 
	 * @param callbackSurface callback that receives the result
	 * @param activity the calling activity
	 */
	public LogoutTask(ObjectStringCallback callbackSurface, Activity activity){
		super(callbackSurface,activity);		
	}
    /**
     * Sends the logout request to the server
     * @param params 0 is the URL, 1 is the JSON to send
     * @return the response text, or null when there is no network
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
				// The body uses StringEntity's default charset, ISO-8859-1.
				entity = new StringEntity(params[1]);
			} catch (UnsupportedEncodingException e) {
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
				// The reply is parsed only to check that it is JSON. It is not passed to
				// handleJsonResponse. A failure here still goes to handleError.
				jsonResult = new JSONObject(resultText);
			} catch (Exception e){
				AppUtils.printException(null, e);
				handleError( StyleConstants.maxIntString );
			} finally {
				// The client is closed whether or not the request succeeded.
				httpClient.close();
			}
			// resultText is returned even when parsing failed.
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
     * Post the value
     * 
     * @param result 
     */
    protected void postResult(String result){
        // Once the task is cancelled, nothing reaches the callback. Otherwise the result is tagged
        // "logout".
        if (cancelled) return; // Do nothing if cancelled
        	callback.setResult(result, "logout");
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
