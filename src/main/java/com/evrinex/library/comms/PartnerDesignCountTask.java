package com.evrinex.library.comms;

import android.app.Activity;

import com.evrinex.library.callback.ObjectStringCallback;

/**
 * Asks for the number of partner ("web") designs of a user: posts the JSON body in params[1] to
 * params[0]. The reply ({"er", "count"}) reaches the callback as "partner design count". The body
 * is posted like ChangeDesignStatusTask.
 */
public class PartnerDesignCountTask extends ChangeDesignStatusTask {

	public PartnerDesignCountTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity, "partner design count");
	}
}
