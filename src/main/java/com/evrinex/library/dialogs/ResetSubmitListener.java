/*
 * Submit handler for ResetPasswordDialog. Text matching Patterns.EMAIL_ADDRESS triggers the reset
 * request; anything else, including empty text, shows a re-enter toast and keeps the dialog open.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;

class ResetSubmitListener implements View.OnClickListener {

	final ResetPasswordDialog dialog;
	private final Activity activity;
	
	ResetSubmitListener(ResetPasswordDialog dialog, Activity activity) { 
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if(Patterns.EMAIL_ADDRESS.matcher(dialog.passwordBox.getText()).matches()) {
			// Must be set before the dismiss below, because ResetDismissListener reads it to
			// decide whether to close the parent dialog.
			dialog.submitted = true;
	        RemoteApi.getInstance().showDefaultProgressDialog(activity);
	        RemoteApi.getInstance().forgotPassword(activity, dialog.passwordBox.getText().toString(), "secret");
	        dialog.dismiss();
		} else {
			AppUtils.showToast(activity.getResources().getString(AppResources.StringResources.re_enter_email), activity, null, false);
		}
	}
	
}
