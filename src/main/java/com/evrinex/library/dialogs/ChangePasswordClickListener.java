/*
 * Validates a password change from ChangePasswordDialog in three steps: the typed current password
 * must match the stored value, the two new entries must match, and the new one must have at least
 * six characters. Only when all three pass is the edit sent through RemoteApi behind a progress
 * dialog and the form dismissed. Each failed check shows a toast and leaves the form open for
 * correction.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;

class ChangePasswordClickListener implements View.OnClickListener
{
	final ChangePasswordDialog dialog;
	private final Activity activity;
	
	ChangePasswordClickListener(final ChangePasswordDialog dialog, final Activity i_passwordActivity)
	{
		this.dialog = dialog;
		this.activity = i_passwordActivity;
	}
	
	public void onClick(View v)
	{      	
		String currentPassword = dialog.currentPasswordField.getText().toString();

		SharedPreferences settings = HomeStylerUtils.getPreferences(activity);
		// A missing "password" preference gives null, so the equals check below fails and the
		// current-password error is shown.
		String previousPassword = settings.getString("password", null);

		String hashedDigest = HomeStylerUtils.hashString("MD5", currentPassword);
		boolean isConfirmedPassword = hashedDigest.equals(previousPassword);

		if (isConfirmedPassword)
		{
			boolean matchingPasswords =
					dialog.newPasswordField.getText().toString().equals(dialog.confirmPasswordField.getText().toString());

			if (!matchingPasswords)
			{
				AppUtils.showToastResource(StringResources.change_passwords_no_match,activity, false);
			}
			else if (dialog.newPasswordField.length() < 6)
			{
				// Length is checked only after the entries match, so two short mismatched entries
				// report the mismatch first; the 6 is also formatted into the message.
				AppUtils.showToast(activity.getString(StringResources.error_at_least,6), activity, null, false);
			}
			else
			{ 
				AnalyticsLogger.logFlurryEvent("user changed password");
				RemoteApi.getInstance().showDefaultProgressDialog(activity); 
				RemoteApi.getInstance().editUser(AppState.getUserDetails(), true, dialog.newPasswordField.getText().toString(), activity);
				dialog.dismiss();
			}
		}
		else
		{
			AppUtils.showToastResource(StringResources.change_password_current_incorrect,activity, false);
		}
	}
}
