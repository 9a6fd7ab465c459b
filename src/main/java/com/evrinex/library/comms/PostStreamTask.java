/*
 * Posts urls[1] as a JSON body to urls[0] and returns the raw reply text, with no status check and
 * no JSON handling. performRequest reads every line of the reply into the shared result field, and
 * onPostExecute passes the string to onResultReceived, which does nothing here. Progress updates
 * are cast to Void[] and forwarded to the superclass through updateProgress.
 */
package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.callback.ObjectStringCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PostStreamTask extends NetworkTask {
	
	public PostStreamTask(ObjectStringCallback callback, Activity a){
		super(callback, a);
	}
	
	
	@Override
	protected String performRequest(String... urls) {

		if (HomeStylerUtils.isNetworkConnected(context)) {
			
			HttpPost hpostReq = new HttpPost(urls[0]);
			
			hpostReq.setHeader("Content-type", "application/json");
			
			StringEntity se = null;
			try {
				// Uses the library's default charset; if construction fails, se stays null and
				// null is set as the entity.
				se = new StringEntity(urls[1]);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			hpostReq.setEntity(se); 
			
			// Execute the request
			HttpResponse httpResponse;
			HttpEntity httpEntity;
			
			try {
			
					
				httpResponse = client.execute(hpostReq);
				
				httpEntity = httpResponse.getEntity();
				
				InputStream input = httpEntity.getContent();
				
				BufferedReader bR = new BufferedReader( new InputStreamReader(input, "UTF-8"));
		        
				String line = "";
				StringBuffer responseString = new StringBuffer();
		        // readLine strips line breaks, so a reply of two lines "a" and "b" becomes "ab".
		        while ((line = bR.readLine()) != null) {
		            responseString.append(line);
		        }
		        
		        
			
		        result = responseString.toString();
			
			} 
			catch (Exception e) {
			}
			finally{
				client.close();
			}
			// Exceptions are swallowed above, so after a failure this returns whatever result
			// already held.
			return result;
		}
		return null;
	}

	protected void onResultReceived(final String result) 
	{
	}
	
	@Override
	protected void onPostExecute(Object o) {
		onResultReceived((String)o);
	}
	
	@Override
	protected void onProgressUpdate(Object... progress){
		updateProgress((Void[])progress);
	}
	
	protected void updateProgress(final Void... values){
		super.onProgressUpdate(values);
	}
	
	
}
