/*
 * Receives push messages and registration events from the GCM library. On registration it records
 * the id in AppState2 and flags a pending device registration when the id differs from the one
 * stored as sent. On each message it checks the showNotification preference, maps the message key
 * to text, a message type and target data, builds a launch intent, and posts one notification
 * under a fixed id. Any exception while handling a message is caught and printed, so a malformed
 * message posts nothing.
 */
package com.evrinex.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.GCMInfoBean;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.Logger;

public class GcmIntentService extends com.google.android.gcm.GCMBaseIntentService {

    //Sender ID
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GcmIntentService() {
        super(SENDER_ID);
    }
	
	@Override
	/**
	 * Method called on device registered
	 **/
	protected void onRegistered(Context context, String regId) {
        Logger.logDebug("GCM", "Received: registrationId = " + regId);
        // The registration id is kept in AppState2.gcmRegistrationId even when it is null or empty.
        AppState2.gcmRegistrationId = regId;

        if (regId != null && !regId.equals("")) {
            SharedPreferences prefs = HomeStylerUtils.getPreferences(context.getApplicationContext());
        	String sentRegistrationId = prefs.getString("gcm_reg_sent", "");
        	// An id that differs from the one stored under "gcm_reg_sent" sets
        	// deviceRegistrationPending. Null or empty ids never set it.
        	if (!sentRegistrationId.equals(regId)) {
                AppState2.getInstance().deviceRegistrationPending = true;
        	}
        }
	}
	
	@Override
	/**
	 * Method called on device un registered
	 **/
	protected void onUnregistered(Context context, String arg1) {
	}
	
	@Override
	/**
	 * Method called on Error
	 **/
	protected void onError(Context context, String errorId) {
		Logger.logDebug("GCM", "ERROR: " + errorId);

	}

	@Override
	/**
	 * Method called when message arrives
	 **/
	protected void onMessage(Context context, Intent intent) {
		
		Logger.logDebug("GCM", "Received new GCM message from Server!\n" + intent + " and extras: " + intent.getExtras());
		
		try{
			// if this is false, then do nothing with the new message (do not notify)
			if (!HomeStylerUtils.getPreferences(this)
				.getBoolean("showNotification", true)){

				return; 
			}
			
			final Bundle bundle = intent.getExtras();
			
			// Any of these may be null; args and data are only read when key is present, and a
			// null one then throws, which the catch below absorbs.
			final String key = bundle.getString("key");
			final String args = bundle.getString("args");
			final String data = bundle.getString("data");
			final String url = bundle.getString("url");
			final boolean rq = bundle.getBoolean("rq", false);
			int messageType = -1;
			String notificationTitle = null;
			String notificationText = null;
			String specificData = null;
			
			if(key != null){
				// args and data arrive as bracketed comma lists; removing the brackets and
				// splitting on commas gives the items, e.g. ["a","b"] becomes "a" and "b" with
				// their quotes still on.
				String[] argsArray = args.replace("[", "").replace("]", "").split(",");
				// Quotes are stripped from the args only when the rq extra is true; the data items
				// keep theirs, and each branch below strips them where it needs to.
				if(rq) {
					for (int i = 0; i < argsArray.length; i++) {
						argsArray[i] = argsArray[i].replace("\"", "");
					}
				}
				
				String[] dataArray = data.replace("[", "").replace("]", "").split(",");

                // Every recognized key uses the app name as title; an unknown key leaves the text
                // null and the type at -1, so nothing is posted.
                notificationTitle = context.getString(R.string.app_name);
				if(key.equals("MESSAGE_COMMENT")){
					notificationText = context.getString(
							R.string.gcm_notification_comment,
							argsArray[0],
							argsArray[1]);
					specificData = buildGroupKey(dataArray);
					messageType = 6;
				} else if(key.equals("MESSAGE_COMMENT_UPDATE")){
					notificationText = context.getString(
							R.string.gcm_notification_comment_updated,
							argsArray[0],
							argsArray[1]);
					specificData = buildGroupKey(dataArray);
					messageType = 6;
				} else if(key.equals("MESSAGE_ASSET_REUSED")){
					
					notificationText = context.getString(
							R.string.gcm_notification_asset_reused,
							argsArray[0],
							argsArray[1]);
					
					specificData = buildGroupKey(dataArray);
					messageType = 4;
				} else if(key.equals("MESSAGE_FEATURED")){
					notificationText = context.getString(
							R.string.gcm_notification_featured,
							argsArray[0]);

					specificData = buildGroupKey(dataArray); 
					messageType = 4;
				} else if(key.equals("MESSAGE_PUBLISHED_ASSET")){

					notificationText = context.getString(
							R.string.gcm_notification_published_asset,
							argsArray[0],
							argsArray[1]);
					
					specificData = buildGroupKey(dataArray);
					messageType = 4;
				} else if (key.equals("MESSAGE_FOLLOW")) {
                    notificationText = context.getString(
                            R.string.gcm_notification_follow,
                            argsArray[0]);
                    
                    // Follow messages target the first data item with quotes removed; liked-asset
                    // messages take the second.
                    specificData = dataArray[0].replace("\"", "");
                    messageType = 7;
				} else if (key.equals("MESSAGE_LIKED_ASSET")) {
                    notificationText = context.getString(
                            R.string.gcm_notification_liked,
                            argsArray[0],
                            argsArray[1]);
                    
                    specificData = dataArray[1].replace("\"", "");
                    messageType = 7;
				} else if (key.equals("MESSAGE_PRO")) {
                    // MESSAGE_PRO strips quotes from its single arg itself, whatever rq says.
                    notificationText = context.getString(
                            R.string.gcm_notification_pro,
                            argsArray[0].replace("\"", ""));
                    
                    specificData = dataArray[0].replace("\"", "");
                    messageType = 5;
				} else if(key.equals("MESSAGE_GENERAL_NOTIFICATION")) {
					// A general notification shows its first arg as text; a non-empty url makes it
					// type 2 with the url as target, otherwise it is type 1 with no target.
					notificationText = argsArray[0];

					if(url != null && !url.equals("")) {
						messageType = 2;
						specificData = url;
					} else {
						messageType = 1;
					}
				}
			}
			
			GCMInfoBean info = new GCMInfoBean();
			info.setMessageType(messageType);
			info.setSpecificData(specificData);
			
			Intent viewIntent = null;
			
			// Type -1 returns without a notification. Type 2 opens the url in whatever handles
			// ACTION_VIEW; every other type opens SplashScreenActivity with the GCMInfoBean stored
			// under the package name plus ".GCMInfo".
			switch(messageType) {
				case -1:
					return;
				case 2:
					viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(specificData));
					break;
				case 1:
				case 4:
				case 5:
				case 6:
				case 7:
				default:
					viewIntent = new Intent(context, 
							SplashScreenActivity.class);
					viewIntent.putExtra(context.getApplicationContext().getPackageName() + ".GCMInfo", info);
					break;
			}
			
			if(notificationTitle != null && notificationText != null) {

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so the newest message's data is the one delivered.
				PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder notification = 
						new NotificationCompat.Builder(context);

				notification
					.setContentIntent(notificationIntent)
					.setAutoCancel(true) //notification will dissapear if you click on it
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setContentTitle(notificationTitle)
		            .setContentText(notificationText);
				
				NotificationManager nManager = 
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// A fixed id of 22 means each new message replaces the previous notification
				// instead of adding another.
				int GCMNotificationId = 22;
				nManager.notify(GCMNotificationId,
						notification.getNotification());
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a key from a data list: the first item without quotes, three underscores, then a type
	 * digit taken from the second item, where a quoted "3" or "2" keeps its value and anything
	 * else gives "1". Example: items 42 and 3, each still in quotes, give 42___3. A null list or
	 * fewer than two items give an empty string.
	 */
	private String buildGroupKey(String[] data) {
		String groupKey = "";
		
		if(data != null && data.length > 1) {
			String aType = "1";
			
			if(data[1].equals("\"3\"")) {
				aType = "3";
			} else if(data[1].equals("\"2\"")) {
				aType = "2";
			}
			
			groupKey = data[0].replace("\"", "") + "___" + aType;
		}
		
		return groupKey;
	}

}
