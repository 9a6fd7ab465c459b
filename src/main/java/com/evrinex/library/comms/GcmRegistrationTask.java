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

/**
 * This async task is used to register your device for Google Cloud Messaging.
 * 
 */
public class GcmRegistrationTask 
extends NetworkTask
{
	/**
	 * Constructor, passes the callback and activity to the super class
	 * 
	 * @param callbackSurface callback that receives the result
	 * @param activity the calling activity
	 */
	public GcmRegistrationTask(ObjectStringCallback callbackSurface, Activity activity){
		super(callbackSurface,activity);		
	}	
	
	/**
	 * Registers device for GCM
	 * 
	 * @param params The parameters needed for this call (0 is the URL, 1 is JSON to send)
	 */
    @Override
	protected String doInBackground(String... params) {		
    	
		// params is not stored on this.params here. params[0] is the URL and params[1] is the JSON
		// body.
		if (HomeStylerUtils.isNetworkConnected(activity)) {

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
				// The reply is kept as raw text. It is not parsed and not passed to
				// handleJsonResponse.
				resultText = sb.toString();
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
     * What to do once the request is done. In this case pass through the result and given tag
     * 
     * @param result 
     */
    protected void postResult(String result){
        // There is no cancelled check, so the result reaches the callback even after cancellation.
        // It is tagged "GCM REG".
        callback.setResult(result, "GCM REG");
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
