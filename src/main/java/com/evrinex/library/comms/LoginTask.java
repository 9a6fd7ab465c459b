package com.evrinex.library.comms;

import android.app.Activity;
import android.content.Intent;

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
 * This async task is used to log a user in
 *
 */
public class LoginTask extends NetworkTask
{
    /**
     * Constructor, initializes the super class, {@link NetworkTask}
     * 
     * @param callbackSurface callback that receives the result
     * @param activity the calling activity
     */
    public LoginTask(ObjectStringCallback callbackSurface, Activity activity)
    {
        super(callbackSurface, activity);
    }

    /**
     * Posts the given JSON params to the given URL
     * 
     * @param params The parameters needed to make the call. 0 is the url, 1 is the json params to send
     */
    @Override
    protected String doInBackground(String... params)
    {
        // params[0] is the URL and params[1] is the JSON body.
        this.params = params;
        if(HomeStylerUtils.isNetworkConnected(activity)){
            HttpPost post = new HttpPost(params[0]);
            post.setHeader("Content-type", "application/json");

            StringEntity entity = null;
            try
            {
                // This StringEntity constructor uses its default charset, ISO-8859-1, while the
                // reply is read as UTF-8.
                entity = new StringEntity(params[1]);
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            post.setEntity(entity);
            try
            {
                // The inner catch sends exceptions to handleError. Errors reach the outer catch,
                // so execution always gets to the close below.
                try
                {
                    //response handler
                    HttpResponse response = httpClient.execute(post);
                    InputStream in = response.getEntity().getContent();
                    BufferedReader read = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String line = null;

                    while ((line = read.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    resultText = sb.toString();
                    // resultText is set before parsing, so a reply that is not JSON is still
                    // returned.
                    jsonResult = new JSONObject(resultText);
                    handleJsonResponse(jsonResult);
                    
                } catch(Exception e){
                    AppUtils.printException(null, e);
                    handleError( StyleConstants.maxIntString );
                }
            } catch (Throwable t)
            {
                // anything else is ignored so that the client still gets closed
            }
            // This sits after both catches, so every path except the no-network one closes the
            // client.
            httpClient.close();
            return resultText;
        }
        // With no network, null reaches postResult and then the callback.
        return null;
    }

    /**
     * Post the result. In this case pass in the string, and pass through tags so that we know this 
     * was a login result
     * 
     * @param result 
     */
    protected void postResult(String result)
    {
        // Once the task is cancelled, nothing reaches the callback.
        if (cancelled) return; // Do nothing if cancelled
        // The "login" tag lets a shared callback tell this result apart from other tasks.
        callback.setResult(result, "login");
        Intent loginIntent = new Intent("SignInDialog.SIGN_IN_OCCURRED");
    }

    /**
     * Override onPostExecute so that postResult works correctly
     * 
     * @param result 
     */
    @Override
    protected void onPostExecute(Object result)
    {
        postResult((String) result);
    }
}
