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
 * This async task is used to fetch item details from the server
 * 
 */
public class ItemDetailsTask 
extends NetworkTask
{
	/**Tells the callback what we are fetching */
	public String resultType = "item details";
	
	/**
	 * Constructor, initializes the super class, {@link NetworkTask}
	 * 
	 * @param callbackSurface callback that receives the result
	 * @param activity the calling activity
	 */
	public ItemDetailsTask(ObjectStringCallback callbackSurface, Activity activity){
		super(callbackSurface,activity);		
	}
	
	/**
	 * Download items list from server
	 * 
	 * @param params The params to send (0 is the URL, 1 is JSON string)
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
				// resultText is set before parsing, so a reply that is not JSON is still returned
				// after handleError.
				jsonResult = new JSONObject(resultText);
                handleJsonResponse(jsonResult);
				
			} catch (Exception e){
                AppUtils.printException(null, e);
				// Request, read and parse failures all go to handleError with
				// StyleConstants.maxIntString.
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
     * Post the value and tag that it is an item result
     * 
     * @param result 
     */
    protected void postResult(String result){
        // Once the task is cancelled, nothing reaches the callback.
        if (cancelled) return; // Do nothing if cancelled
        // The tag comes from the public resultType field, so a caller can retag results. It
        // defaults to "item details".
        callback.setResult(result, resultType);
    }
    
    /**
     * This method extends onPostExecute, having a signature result in a different
     * overloaded method call when calling postResult in the parent
     * 
     * @param result
     */	
    @Override
    protected void onPostExecute(Object result) {
        postResult((String)result);
    }
	@Override
	protected void onProgressUpdate(Object... progress) {
		onProgressResult((Void[]) progress);
	}
}
