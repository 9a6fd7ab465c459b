/*
 * Handles a tap on the person shown in a news stream entry. It reads the entry details from a tag
 * on the tapped view and picks the user id the tap refers to. It then opens either a professional
 * page or a regular profile page for that id, using the owning adapter's activity. A tap on the
 * current user's own id, or on a missing id, does nothing. A tapped ImageView that has a
 * background is darkened, and a ClearColorFilterRunnable2 posted 500 ms later removes the
 * darkening.
 */
package com.evrinex.library.myhome;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.library.AppResources;
import com.evrinex.library.professionals.Professional;
import com.evrinex.library.professionals.ProfessionalPageActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

class ActorClickListener implements View.OnClickListener
{
    final NewsStreamAdapter owner;
    /**
     * Id of the signed-in user, compared with the resolved id so that a tap on one's own entry is
     * ignored; equals is called on it, so it must not be null.
     */
    private final String currentUserId;
    
    ActorClickListener(NewsStreamAdapter owner, String currentUserId)
    {
        this.owner=owner;
        this.currentUserId = currentUserId;
    }
    
    @Override
    public void onClick(View view)
    {
        NewsStreamDetails details =  (NewsStreamDetails) view.getTag(AppResources.IdResources.newsStreamAssetId);
        String actorId = null;
        // For these three activity types the entry's owner is the person to open, and every other
        // type uses the actor; e.g. a FEATURE entry with owner u1 and actor u2 opens u1.
        if ("FEATURE".equals(details.getActivityType()) || "PUBLISH".equals(details.getActivityType()) || "ARTICLE".equals(details.getActivityType())) {
            actorId = details.getOwnerId();
        } else {
            actorId = details.getActorId();
        }
        
        //don't fire if it's clicking user's own profile, or if it's pointing to undefined
        if (actorId == null || currentUserId.equals(actorId)){
            //Don't do anything
            return;
        }
        
        //briefly darken the clicked image
        if (view instanceof ImageView && view.getBackground() != null) {
            // Uses the adapter's shared darken filter, which stays on the background until the
            // runnable posted next clears it.
            view.getBackground().setColorFilter(owner.darkenFilter);
            // The Handler is created on the thread running onClick, so the clearing runnable later
            // runs on that same thread.
            new Handler().postDelayed(new ClearColorFilterRunnable2(this, view), 500);
        }

        //check if it is a pro or regular user based on asset type
        if ("2".equals(details.getAssetType())) {
            AnalyticsLogger.logFlurryEvent("design stream item click professional");
            // If the professionals list has been parsed and holds a preview for this id, that
            // preview opens the page; otherwise the professional page is started with only the id,
            // under the "uid" extra.
            if (AppState2.getInstance().professionalsParser != null && AppState2.getInstance().professionalsParser.getHashPreviews().get(actorId) != null) {
                Professional clickedPar = AppState2.getInstance().professionalsParser.getHashPreviews().get(actorId);
                HomeStylerUtils.openProfessionalPage(clickedPar, owner.activity);
            } else {
                Intent i = new Intent(owner.activity, ProfessionalPageActivity.class);
                i.putExtra("uid", actorId);
                owner.activity.startActivityForResult(i, 0);
            }
        } else {
            AnalyticsLogger.logFlurryEvent("design stream item click profile");
            Intent i = new Intent(owner.activity, ProfilePageActivity.class);
            // The extra key is the app's package name plus ".current_user", so the profile page
            // must read the same package-derived key.
            i.putExtra(owner.activity.getApplicationContext().getPackageName() + ".current_user", actorId);
            owner.activity.startActivityForResult(i, 0);
        }

        
    }

}
