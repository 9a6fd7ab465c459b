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
 * This async task is used to post a comment to the server
 * 
 */
public class AddCommentTask 
extends NetworkTask
{

	/**
	 * Constructor, initializes the super class, {@link NetworkTask}
	 * 
	 * @param callbackSurface callback that receives the result
	 * @param activity the calling activity
	 */
	public AddCommentTask(ObjectStringCallback callbackSurface, Activity activity){
		super(callbackSurface,activity);		
	}
    /**
     * Posts the comment to the server
     * @param params 0 is the URL, 1 is the JSON to send
     * @return the response text, or null when there is no network
     */
    @Override
	protected String doInBackground(String... params) {	
    	// params[0] is the URL and params[1] is the JSON body. Both must be present.
    	this.params = params;
		if (HomeStylerUtils.isNetworkConnected(activity)) 
		{
			HttpPost post = new HttpPost(params[0]);
			post.setHeader("Content-type", "application/json");

			StringEntity entity = null;
			try {
				// The body is encoded as UTF-8. If encoding fails, the entity stays null.
				entity = new StringEntity(params[1], "UTF-8" );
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

				// readLine drops line breaks, so a multi-line reply is joined into one string.
				// This does not affect JSON parsing.
				while ((line = read.readLine()) != null) {  
					sb.append(line);  
				}  
				resultText = sb.toString();
                // resultText is set before parsing, so a reply that is not JSON is still returned
                // after handleError runs.
                jsonResult = new JSONObject(resultText);
                handleJsonResponse(jsonResult);
				
			} catch (Exception e){
				// Request, read and parse failures all go to handleError with
				// StyleConstants.maxIntString.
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
     * Post the value
     * 
     * @param result 
     */
    protected void postResult(String result){
        // Once the task is cancelled, nothing reaches the callback.
        if (cancelled) return; // Do nothing if cancelled
        // The "add comment" tag lets a shared callback tell this result apart.
        callback.setResult(result, "add comment");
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
