/*
 * Opens the profile of the user behind a tapped design thumbnail. Offline, it only shows the
 * no-connection message. Otherwise it darkens the thumbnail, flags pending analytics and, when the
 * item has a user id, picks the page by the host's itemsType. Type "2" opens a professional page,
 * from a cached preview when AppState2 has one, or by starting ProfessionalPageActivity with a uid
 * extra. Any other type starts ProfilePageActivity. Both pages start with startActivityForResult
 * and request code 0.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.professionals.ProfessionalPageActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * ProfileClickListener
 */
class ProfileClickListener implements View.OnClickListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    ProfileClickListener(DesignStreamAdapter adapterArg)
    {
        adapter = adapterArg;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        if (!AppState.isOnline())
        {
            AppUtils.showNoConnectionMessage(adapter.activity);
            
            return;
        }
        
        // profile
        Item item = (Item) v.getTag(IdResources.itemId);
        adapter.activity.pendingAnalytics = true;
        // The darkening stays until getView rebinds this tile, which resets the background and
        // clears its filter.
        v.getBackground().setColorFilter(DesignStreamAdapter.darkenFilter);
        // With no user id nothing is opened.
        if (item.getUserID() != null)
        {
            if ("2".equals(adapter.activity.itemsType))
            {
                // professional
                AnalyticsLogger.logFlurryEvent("design stream item click professional");
                // The cached preview is used only when the parser exists and holds an entry for
                // this user id; otherwise only the id is passed on.
                if (AppState2.getInstance().professionalsParser != null
                        && AppState2.getInstance().professionalsParser.getHashPreviews().get(item.getUserID()) != null)
                {
                    HomeStylerUtils.openProfessionalPage(AppState2.getInstance().professionalsParser.getHashPreviews().get(
                            item.getUserID()), adapter.activity);
                }
                else
                {
                    Intent intent = new Intent(adapter.activity, ProfessionalPageActivity.class);
                    intent.putExtra("uid", item.getUserID());
                    adapter.activity.startActivityForResult(intent, 0);
                }
            }
            else
            {
                // general
                AnalyticsLogger.logFlurryEvent("design stream item click profile");
                Intent intent = new Intent(adapter.activity, ProfilePageActivity.class);
                // The extra key is the app's package name plus ".current_user"; e.g. a package p
                // gives the key p.current_user.
                intent.putExtra(adapter.activity.getApplicationContext().getPackageName() + ".current_user", item.getUserID());
                adapter.activity.startActivityForResult(intent, 0);
            }
        }
    }
}
