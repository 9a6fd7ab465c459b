/*
 * Posts params[1] as a JSON body to params[0], parses the reply and reports its raw text to the
 * callback under the name "reset password". The reply status is not checked: any body that parses
 * as JSON goes into the shared json field and on to handleJson. Send, read or parse failures are
 * printed and passed to handleError, and deliverResult skips the callback once the task is
 * cancelled.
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
import org.json.JSONObject;

public class ResetPasswordTask extends NetworkTask
{
	public ResetPasswordTask(ObjectStringCallback callback, Activity a){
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
				// Built with the default charset; on failure se stays null and is set as the
				// entity anyway.
				se = new StringEntity(params[1]);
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
		        // Lines are joined with no separator because readLine drops the line breaks.
		        while ((line = bR.readLine()) != null) {
		            responseString.append(line);
		        }
		        
		        
			
		        result = responseString.toString();
		        
		        json = new JSONObject(result);
		        handleJson(json);
			
			} 
			catch (Exception e) {
				
				AppUtils.printException(null, e);
				handleError(StyleConstants.maxIntString);

			}
			finally{
				client.close();
			}
			// After a parse failure result still holds the raw reply; after a send failure it
			// holds the field's earlier value.
			return result;
		}

		return null;
	
	}
		
		
	protected void deliverResult(final String result) {
		if(!cancelled){
			callback.setResult(result, "reset password");
		}
	}

	@Override
	protected void onPostExecute(Object o) {
		deliverResult((String)o);
	}
}
