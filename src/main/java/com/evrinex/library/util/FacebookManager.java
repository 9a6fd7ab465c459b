/*
 * Drives Facebook SDK session flows for sign-in, friend lookup, likes and photo posts. The
 * two-argument constructor opens a session that asks for email, with request code 9993. Its status
 * callback either logs in to the backend with the token (type 1) or looks up friends. The type-3
 * constructor asks for publish_actions with code 9991, and PublishNoPromptCallback then likes the
 * URL in AppState2.shareUrl or asks again with code 9992. The hosting activity must forward its
 * activity results to handleActivityResult, or none of these sessions completes.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import com.evrinex.library.AppResources;
import com.evrinex.library.findfriends.FindFriendsAdapter.ViewHolder;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.comms.FacebookLoginTask;
import com.evrinex.library.myhome.MyHomeItem;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	private Session.StatusCallback shareCallback = new ProfileLoginCallback(this);
	private Session.StatusCallback publishCheckCallback = new PublishCheckCallback(
			this);
	private Session.StatusCallback publishNoPromptCallback = new PublishNoPromptCallback(
			this);
	private Session.StatusCallback friendsCallback = new InviteLoginCallback(
			this);

	private Bitmap shareImage;
	private String shareMessage;
	Activity activity;

	public FacebookManager(Activity activity_, int type_) {
		activity = activity_;
		AnalyticsLogger.logFlurryEvent("sign in facebook");
		// type 1 logs in with the token, any other type looks for friends
		openPublishSession(true, type_ == 1 ? shareCallback : friendsCallback,
				Arrays.asList("email"), 9993);
	}

	public FacebookManager(Activity activity_, int type_, String pendingMsg) {
		activity = activity_;
		if (type_ == 3) {
			requestPublishPermissions();
		}
	}

	public void requestPublishPermissions() {
		// Both conditions must hold. The preference defaults to true, so a user who has never set
		// it is asked.
		if (AppState.getUserDetails().isFacebookUser()
				&& HomeStylerUtils.getPreferences(activity).getBoolean("fbLikesApproved", true)) {
			openPublishSession(true, publishNoPromptCallback,
					Arrays.asList("publish_actions"), 9991);
		}
	}

	/**
	 * With prompt true and no publish permission, nothing happens. Every callback in this package
	 * passes false, so those calls fall through to a new permission request.
	 */
	protected void checkPublishPermission(boolean prompt) {

		Session session = Session.getActiveSession();
		if (session != null && session.getPermissions().contains("publish_actions")) {
			sharePendingPhoto();
		} else {
			if (!prompt) {
				requestNewPublishPermissions();
			}
		}
	}

	/**
	 * Same check as checkPublishPermission, but on success it likes the object held in AppState2's
	 * shareUrl.
	 */
	protected void checkPublishPermissionAndPost(boolean prompt) {

		Session session = Session.getActiveSession();
		if (session != null && session.getPermissions().contains("publish_actions")) {
			postLike(AppState2.getInstance().shareUrl);
		} else {
			if (!prompt) {
				requestNewPublishPermissions();
			}
		}
	}

	private void sharePendingPhoto() {
		HomeStylerUtils.showBitmapDialog(activity, shareMessage, shareImage);
	}

	/**
	 * A session that loaded a cached token is opened without showing UI. Every call in this class
	 * passes allowLoginUI true, so a session is always opened and made active, and null is never
	 * returned from those calls. An exception during opening is printed, and the session stays set
	 * as active.
	 */
	private Session openPublishSession(boolean allowLoginUI,
			Session.StatusCallback callback, List<String> permissions, int requestCode) {

		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			try {
				Session.setActiveSession(session);
				Session.OpenRequest openRequest = new Session.OpenRequest(
						activity).setPermissions(permissions).setCallback(
						callback);
				openRequest.setRequestCode(requestCode);
				session.openForPublish(openRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			session = null;
		}

		return session;
	}

	/**
	 * Runs against the active session. The result arrives with request code 9992, which
	 * handleActivityResult passes back to the SDK.
	 */
	private void requestNewPublishPermissions() {

		Session session = Session.getActiveSession();
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
				activity, Arrays.asList("publish_actions"));
		newPermissionsRequest
				.setRequestCode(9992);
		session.requestNewPublishPermissions(newPermissionsRequest);
	}

	public void showShareDialog(Activity activity_, final ObjectStringCallback callback_, 
			MyHomeItem item_, ViewHolder holder_, String userId_) {
		
		// Uses the native share dialog when the installed Facebook app supports it. Otherwise it
		// falls back to a full-screen web feed dialog addressed to userId_. Both read the picture
		// URL from the config's "general" object, so the config must be loaded first.
		if (FacebookDialog.canPresentShareDialog(activity_.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
		{
			ArrayList<String> friends = new ArrayList<String>();
			friends.add(userId_);
			
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity_)
			        .setName(activity_.getString(AppResources.StringResources.app_name))
			        .setCaption(activity_.getString(AppResources.StringResources.facebook_post_successful))
			        .setDescription(activity_.getString(AppResources.StringResources.find_friends_invite_text))
			        .setLink("http://www.app.example/mobile")
			        .setPicture(AppState2.getConfigJson().get("general").getAsJsonObject().get("homestylerLogo").getAsString())
			        .setFriends(friends)
			        .build();
			shareDialog.present();
		} else {

			WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(activity_, Session.getActiveSession());
			builder.setName(activity_.getString(AppResources.StringResources.app_name))
			.setTo(userId_)
	        .setCaption(activity_.getString(AppResources.StringResources.facebook_post_successful))
	        .setDescription(activity_.getString(AppResources.StringResources.find_friends_invite_text))
	        .setLink("http://www.app.example/mobile")
	        .setPicture(AppState2.getConfigJson().get("general").getAsJsonObject().get("homestylerLogo").getAsString());
	
			WebDialog dialog = builder.build();
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.show();
		}
	}

	/**
	 * The progress dialog shown here is dismissed by PostStatusCallback. The caption is message_,
	 * a space, then the share URL. The share URL is cleared only after the caption
	 * string is built.
	 */
	public void postPhotoWithMessage(String message_) {
		RemoteApi.getInstance().showDefaultProgressDialog(activity);

		Session session = Session.getActiveSession();
		PostStatusCallback callback = new PostStatusCallback(this);
		if (activity != null && !(activity instanceof ProfilePageActivity)) {
			AnalyticsLogger.logFlurryEvent("design share facebook send");
		}

		// Uploads shareImage through the active session. PostStatusCallback reports the outcome.
		Request request = Request.newUploadPhotoRequest(session,
				shareImage, callback);
		request.getParameters().putString("message",
				message_ + " " + AppState2.getInstance().shareUrl);
		new RequestAsyncTask(request).execute();
		AppState2.getInstance().shareUrl = "";
	}

	/**
	 * Posts a like of object_ to the user's "me/og.likes" edge on its own task. LikeCallback2 only
	 * logs the outcome.
	 */
	public void postLike(String object_) {

		Request.Callback callback = new LikeCallback2(this, object_);
		Bundle params = new Bundle();
		params.putString("object", object_);
		final Request request = new Request(Session.getActiveSession(),
				"me/og.likes", params, HttpMethod.POST, callback);
		new RequestAsyncTask(request).execute();
	}

	public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// With no active session, the resulting exception is caught and false is returned.
		boolean keepSession = false;
		try {
		    keepSession = Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		return keepSession;
	}

	public void findFacebookFriends(Activity activity_) {
		RemoteApi
				.getInstance()
				.showDefaultProgressDialog(activity_);
		
		// The activity must implement ObjectStringCallback or this cast throws. Matches are
		// returned through that callback under the tag "findSocialFriends-FB".
		RemoteApi.findSocialFriends(
				(ObjectStringCallback) activity_,
				activity_,
				null,
				"findSocialFriends-FB",
				String.valueOf(1), Session.getActiveSession().getAccessToken());
	}

	/**
	 * The parameter shadows the field, so the progress dialog appears on the manager's own
	 * activity while the login task gets the one passed in.
	 */
	public void loginWithFacebookToken(Activity activity) {
		
		JSONObject j = new JSONObject();
		RemoteApi.addSecurityParams(j, RemoteApi.generateSecurityTokens("secret"));
		try {
			// JSONObject.put throws only for a null key or a non-finite number, so none of these
			// three puts can fail with these values. They send a version number, a method tag and
			// the session's access token.
			j.put("v", 1.3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			j.put("m", "fb");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			j.put("at", Session.getActiveSession().getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = j.toString();
		RemoteApi.getInstance().showDefaultProgressDialog(this.activity);
		
		FacebookLoginTask task = new FacebookLoginTask(RemoteApi.getInstance(), activity);
		task.showErrorDialog = false;
		// The target URL comes from the config's "urls" object. The request body is the JSON
		// string built above.
		task.execute(AppState2.getConfigJson()
				.get("urls").getAsJsonObject().get("login_url").getAsString(), params);
	}

}
