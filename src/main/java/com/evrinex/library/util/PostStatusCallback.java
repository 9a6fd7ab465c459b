/*
 * Shows the Graph API error message, or the localized success text, as a toast. In both cases it
 * dismisses the progress dialog that postPhotoWithMessage opened.
 */
package com.evrinex.library.util;

import com.evrinex.library.AppResources;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

class PostStatusCallback implements Request.Callback {

	final FacebookManager manager;


	PostStatusCallback(FacebookManager manager_) {
		manager = manager_;
	}

	@Override
	public void onCompleted(Response response_) {
		FacebookRequestError error = response_.getError();
		if (error != null) {
			AppUtils.showToast(error.getErrorMessage(), manager.activity, null, false);
		} else {
			AppUtils.showToast(
					manager.activity.getString(
							AppResources.StringResources.facebook_post_successful),
							manager.activity, null, true);
		}
		RemoteApi.getInstance().dismissProgressDialog();
	}

}
