/*
 * Uploads a design as a multipart POST to params[0] and parses the JSON reply. The text parts are
 * built from the session key, a generated token pair and the params array; the image parts are
 * JPEGs of the current bitmap and of a stored final image. The constructor sets 60-second timeouts
 * on the shared client. onPreExecute and deliverResult dismiss the shared progress dialog at one
 * point or the other, depending on a config flag and showProgress. deliverResult may also delete
 * an offline copy before handing the result to the callback under "SaveDesign" unless cancelled.
 */
package com.evrinex.library.comms;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.StyleConstants;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SaveDesignTask extends NetworkTask {

	/**
	 * Kept as an Activity because openFileInput, getPackageManager and the ToolActivity check need
	 * one.
	 */
	Activity activity;
	// is this an offline item that we should delete
	public boolean deleteOfflineItem;
	public OfflineSaveItem offlineItem;
	/**
	 * When true, only the final image is sent, plus the background if includeBackground is set.
	 * When false, the background, final, initial and mask parts are all sent.
	 */
	public boolean finalOnly;
	public boolean includeBackground;
	public boolean showProgress = true;
	
	public SaveDesignTask(ObjectStringCallback callback, Activity a, boolean show){
		super(callback,a);
		activity=a;
		
		// The timeouts go on the inherited client, the one that executes the POST: 60000 ms for
		// connecting and 60000 ms for waiting on data.
		HttpParams httpParameters = client.getParams();
		int timeoutConnection = 60000; //in milliseconds
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 60000; //in milliseconds
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		showProgress = show;
		if(show){
			RemoteApi.getInstance().dismissProgressDialog();
		}
	}

	@Override
	protected void onPreExecute(){
		
		// Dismisses here only when the config flag is off and showProgress is on; with the flag
		// on, dismissal waits for deliverResult.
		if(!HomeStylerUtils.getConfigBoolean("general","showProgressOnSaveDesignTransmission",false) && showProgress){
			RemoteApi.getInstance().dismissProgressDialog();
		}
	}
	
	@Override
	protected String performRequest(String... urls) {

		// Indexes used: 0 URL, 1 "n", 2 "json", 3 optional "sid", 4 "d", 5 "rt", 6 stored final
		// image file, 7 "status", 8 "o", 9 JPEG quality, 10 "pSpots". The array therefore needs at
		// least 11 elements.
		params = urls;

		// "n", "json" and "d" use explicit UTF-8; the other text parts use StringBody's default
		// charset.
		Charset chars = Charset.forName("UTF-8");
		

		if (HomeStylerUtils.isNetworkConnected(activity)) {
			Logger.logDebug("Test-upload", "Ready to upload file...");
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			Logger.logDebug("Test-upload", "Set remote URL...");
			HttpPost post = new HttpPost(params[0]);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			// Index 0 is sent as part "t" and index 1 as part "ts".
			String securityToken[] = RemoteApi.generateSecurityTokens("secret");

			try {
				reqEntity.addPart("s", new StringBody(AppState2.sessionKey));
			} catch (UnsupportedEncodingException e1) {
				Logger.logDebug("Test-upload", "Upload...");
			}

			try {
				reqEntity.addPart("t", new StringBody(securityToken[0]));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				reqEntity.addPart("ts", new StringBody(securityToken[1]));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				reqEntity.addPart("n", new StringBody(params[1], chars));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			try {
				reqEntity.addPart("json", new StringBody(params[2], chars));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			try {
				// The sid part is omitted when params[3] is null, and a null params[8] is sent as
				// an empty "o"; other entries go to StringBody as given.
				if(params[3]!=null){
					reqEntity.addPart("sid", new StringBody(params[3]));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				reqEntity.addPart("d", new StringBody(params[4],chars));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}


			try {
				reqEntity.addPart("rt", new StringBody(params[5]));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			try {
				reqEntity.addPart("status", new StringBody(params[7]));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			try {
				reqEntity.addPart("v", new StringBody(String.valueOf(1.3)));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			try {
				String vendorInfo = params[8];
				if(vendorInfo == null) vendorInfo = "";		
				reqEntity.addPart("o", new StringBody(vendorInfo));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			

			try {
				reqEntity.addPart("appt", new StringBody(String.valueOf(2)));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}	
			
			try {
				reqEntity.addPart("pSpots", new StringBody(params[10]));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}	
			
		    try {
		        // Sends the package versionCode; if the lookup throws, the failure is printed and
		        // no "appv" part is added.
		        PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(),0);
		        reqEntity.addPart("appv", new StringBody(String.valueOf(pinfo.versionCode)));
		    } catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// This bitmap supplies the background and initial images and the fallback final image.
			Bitmap bmp = AppState.getBitmap();
			// the stored file gives the final image; background and initial use the current bitmap
			Bitmap finalBmp;
			FileInputStream fis = null;
			try{
				// If the stored file cannot be opened or decoded, the current bitmap is sent as the
				// final image.
				fis = activity.openFileInput(params[6]);
				finalBmp = BitmapFactory.decodeStream(fis);
				if(finalBmp == null){
					finalBmp = bmp;
				}
			}
			catch(Exception e){
				AppUtils.printException(activity, e);
				finalBmp = bmp;
			}
			finally{
				if(fis != null){
					try{
						fis.close();
					}
					catch(Exception e){
						
					}
				}
			}
			
			int jpegQuality = 100;
			
			try{
				// A null or non-numeric params[9] leaves quality at 100; for example "85" gives
				// quality 85.
				jpegQuality = Integer.parseInt(params[9]);
			}
			catch(Exception e){
			}
			
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// The final image is needed by both branches below, so it is encoded before the
			// choice.
			finalBmp.compress(CompressFormat.JPEG,  jpegQuality , byteStream);
			byte[] fBytes = byteStream.toByteArray();
			
			if(!finalOnly){
				byte[] bBytes;
				ByteArrayOutputStream byteStreamb = new ByteArrayOutputStream();
				bmp.compress(CompressFormat.JPEG,  jpegQuality , byteStreamb);
				bBytes = byteStreamb.toByteArray();
				
				
				byte[] iBytes;
				ByteArrayOutputStream byteStreami = new ByteArrayOutputStream();
				// Background and initial are encoded from the same bitmap at the same quality, so
				// both parts carry the same bytes.
				bmp.compress(CompressFormat.JPEG,  jpegQuality , byteStreami);
				iBytes = byteStreami.toByteArray();
				
				byte[] mBytes = null;
				// The inherited mask field is encoded as PNG only when set; PNG is lossless, so
				// the quality value of 100 has no effect.
				if(mask != null){
					ByteArrayOutputStream byteStreamm = new ByteArrayOutputStream();
					((Bitmap) mask).compress(CompressFormat.PNG,  100 , byteStreamm);
					mBytes = byteStreamm.toByteArray();
				}
				
				reqEntity.addPart("background", new ByteArrayBody(bBytes, "image/jpeg", "background.png"));
				reqEntity.addPart("final", new ByteArrayBody(fBytes, "image/jpeg", "final.png"));
				reqEntity.addPart("initial", new ByteArrayBody(iBytes,"image/jpeg", "initial.png"));
				if(mBytes != null){
					reqEntity.addPart("mask", new ByteArrayBody(mBytes, "image/jpeg", "mask.png"));
				}
				else{
					try {
						// Without a mask, an empty text part named mask is still sent, so this
						// branch always includes that field.
						reqEntity.addPart("mask", new StringBody(""));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else{
				if(includeBackground){
					byte[] bBytes;
					ByteArrayOutputStream byteStreamb = new ByteArrayOutputStream();
					bmp.compress(CompressFormat.JPEG, jpegQuality , byteStreamb);
					bBytes = byteStreamb.toByteArray();
					
					reqEntity.addPart("background", new ByteArrayBody(bBytes, "image/jpeg", "background.png"));
				}
				// With includeBackground false, the request carries the text parts and only the
				// final image.
				reqEntity.addPart("final", new ByteArrayBody(fBytes, "image/jpeg", "final.png"));
			}
			
			// Execute the request
			HttpResponse httpResponse;
			HttpEntity httpEntity;

			Logger.logDebug("Test-upload", "Set entity...");
			post.setEntity(reqEntity);
			
			try {
				Logger.logDebug("Test-upload", "Upload...");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				
				httpResponse = client.execute(post);
					
				
				httpEntity = httpResponse.getEntity();
				
				InputStream input = httpEntity.getContent();
				
				BufferedReader bR = new BufferedReader(	new InputStreamReader(input, "UTF-8"));
		        
				String line = "";
				StringBuffer responseString = new StringBuffer();
				
				
		        while ((line = bR.readLine()) != null) {
		            responseString.append(line); 
		        }
			
		        result = responseString.toString();
		        
		        Logger.logDebug("_TESTING_", "SAVE DESIGN RESPONSE STRING: "+result);
		        
		        // Stored in the shared json field, which deliverResult later reads for "er".
		        json = new JSONObject(result);
		        handleJson(json);
		        return result;
			
			} 
			catch (Exception e) {
				
				AppUtils.printException(null, e);
				// Even if result already holds the raw reply, for example when the JSON parse
				// fails, the method falls through and returns null.
				handleError(StyleConstants.maxIntString);

			}
			finally{
				
				client.close();
			}
		}

		
		// Reached when offline or after any failure in sending, reading or parsing.
		return null;
	}

	protected void deliverResult(final String result) {
		if(!cancelled){
			// The config-driven dismissal applies only when the task runs from a ToolActivity.
			if(activity instanceof ToolActivity){
				if(HomeStylerUtils.getConfigBoolean("general","showProgressOnSaveDesignTransmission",false) && showProgress){
					RemoteApi.getInstance().dismissProgressDialog();
				}
			}
			
			// The offline item is deleted only when the flag is set, the task was not cancelled
			// and the server accepted the save.
			if(deleteOfflineItem && result != null && "-1".equals(json.optString("er", "-1"))){
				HomeStylerUtils.deleteOfflineItem(offlineItem);
			}
	
			callback.setResult(result, "SaveDesign");
		}
	}
	
	@Override
	protected void onPostExecute(Object o) {
		deliverResult((String)o);
	}
	
}
