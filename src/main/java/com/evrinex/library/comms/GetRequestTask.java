/*
 * Fetches the first URL argument with HTTP GET and reports the reply text through the callback.
 * When HomeStylerUtils reports a connection, performRequest reads a 200 reply and passes it to
 * handleJson, and sends non-200 statuses and exceptions to handleError. onPostExecute hands the
 * result to deliverResult, which skips the callback once cancelled is set.
 */
package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.StyleConstants;
import com.evrinex.library.callback.ObjectStringCallback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class GetRequestTask extends	NetworkTask {
		
	public GetRequestTask(ObjectStringCallback callback, Activity a){
		super(callback, a);
	}

	
	@Override
	protected String performRequest(String... urls)
	{
		String result = null;
		params = urls;
			
		if(HomeStylerUtils.isNetworkConnected(context)){
			try
			{
				
				
				HttpGet getReq = new HttpGet(params[0]);	
				
				HttpResponse response = client.execute(getReq);
				
				StatusLine statusLine = response.getStatusLine();
				
				if(statusLine.getStatusCode() == HttpStatus.SC_OK) {
					result = readResponse(response);
					try{
						// A body that fails to parse as JSON is only printed; the raw text is
						// still returned.
						handleJson(new JSONObject(result));
					}
					catch(Exception e)
					{
						AppUtils.printException(context, e);
					}
					
				} else {
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
				
			}
			catch(Exception e){
				
				handleError(StyleConstants.maxIntString);
			}
			finally{
				client.close();
			}
		}
		// Returns null if offline, if the status is not 200, or if reading throws.
		return result;
	}	

	protected void deliverResult(final String result) {
		if(!cancelled){
			callback.setResult(result, requestName);
		}
	}
	

	@Override
	protected void onPostExecute(Object o) {
		deliverResult((String)o);
	}
	
}
