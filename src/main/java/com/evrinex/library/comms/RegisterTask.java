/*
 * Posts a JSON body from params[1], encoded as UTF-8, to params[0] and reports the outcome to the
 * callback under the name "register". performRequest reads the whole reply, parses it as JSON and
 * checks its "er" value: "35" replaces the result with "GoToSignIn" and skips handleJson, while
 * anything else goes to handleJson. Failures are printed and passed to handleError, and
 * deliverResult calls the callback unless the task was cancelled.
 */
package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.StyleConstants;
import com.evrinex.library.callback.ObjectStringCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class RegisterTask extends NetworkTask
{
	
	public RegisterTask(ObjectStringCallback callback, Activity a){
		super(callback, a);
	}
	
	
	@Override
	protected String performRequest(String... urls) {


		params = urls;
		
		if (HomeStylerUtils.isNetworkConnected(context)) {
			
			HttpPost hpostReq = new HttpPost(params[0]);
			
			hpostReq.setHeader("Content-type", "application/json");
			
			StringEntity se = null;
			try {
				// If the charset is rejected, se stays null and that null becomes the entity.
				se = new StringEntity(params[1], HTTP.UTF_8);
			} catch (java.nio.charset.UnsupportedCharsetException e1) {
				e1.printStackTrace();
			}
			hpostReq.setEntity(se); 
			
			// Execute the request
			HttpResponse httpResponse;
			InputStream input;
			
			try {
			
					
				httpResponse = client.execute(hpostReq);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				
				input = httpEntity.getContent();
				
				BufferedReader bR = new BufferedReader( new InputStreamReader(input, "UTF-8"));
		        
				String line = "";
				StringBuffer responseString = new StringBuffer();
		        while ((line = bR.readLine()) != null) {
		            responseString.append(line);
		        }
			
		        result = responseString.toString();
		        
		        JSONObject res = new JSONObject(result);
		        
		        // A null "er" value takes the handleJson branch, the same as any value other than
		        // "35".
		        String errMessage = HomeStylerUtils.optJsonString(res, "er");
		        if(errMessage != null && errMessage.equals("35"))
		        {
		        	result = "GoToSignIn";
		        }
		        else
		        {
		        	handleJson(res);
		        }
			
			} 
			catch (Exception e) {
				
				AppUtils.printException(null, e);
				// result was set before parsing, so a non-JSON reply still returns its raw text
				// after handleError.
				handleError(StyleConstants.maxIntString);

			}
			finally{
				client.close();
				// any other throwable is dropped and the last response is returned
				return result;
			}
		}

		// null only when no connection is reported.
		return null;
	
	}


	protected void deliverResult(final String result) {
		if(!cancelled){
			callback.setResult(result, "register");
		}
	}
	@Override
	protected void onPostExecute(Object o) {
		deliverResult((String)o);
	}
	
}
