/*
 * Starts BrowserActivity for a result with request code 0, passing the profile's website value in
 * the "site" extra. Because the call is made on the fragment's activity, the result is delivered
 * to that activity rather than to the fragment.
 */
package com.evrinex.library.myhome;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.BrowserActivity;

class WebsiteClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    WebsiteClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.owner.activity, BrowserActivity.class);
        intent.putExtra("site", this.owner.userDetails.getWebsite());
        this.owner.activity.startActivityForResult(intent, 0);
    }
}
