/*
 * Extends the Facebook SDK's UiLifecycleHelper but overrides every lifecycle hook and both
 * onActivityResult variants with empty bodies that never call super, so the superclass only ever
 * runs its constructor.
 */
package com.evrinex.library.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

/**
 * UiLifecycleHelper whose lifecycle callbacks all do nothing.
 */
public class FacebookLifecycleHelper extends UiLifecycleHelper {

	public FacebookLifecycleHelper(Activity activity,
			Session.StatusCallback callback) {
		// The activity and status callback are handed to the superclass unchanged; this is the
		// only superclass code the helper invokes.
		super(activity, callback);

	}
	
	@Override
	public void onCreate(Bundle bundle) {
	}
	

	@Override
	public void onResume() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback callback) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

}
