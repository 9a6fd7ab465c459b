/*
 * Reloads app data when connectivity comes back. onReceive acts only when
 * AppState.reloadOnReconnect is set, the broadcast is a connectivity change, the device is
 * connected and AppState is not yet online; it then starts a SplashLoader with this receiver as
 * its BooleanCallback. onToggle rebuilds the product catalog, clears cached item lists on the
 * AppState2 singleton and reloads them, and fetches favorites and profile combos where they are
 * missing. It then clears the five static SplashLoader readiness flags and marks AppState online,
 * so that later connectivity broadcasts are ignored until the app goes offline again.
 */
package com.evrinex.library.comms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.callback.BooleanCallback;
import com.evrinex.library.prods.CategoryListAdapter;
import com.evrinex.library.prods.ProductCatalog;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.DesignStreamLayout;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.SplashLoader;

import java.util.ArrayList;

/**
 * This class listens for network state changes
 * and reloads data through the splash loader once connectivity returns.
 * 
 */
public class NetworkStateBroadcastReceiver 
extends BroadcastReceiver 
implements BooleanCallback
{
	/**
	 * Starts reloading when the network becomes connected and loading has not completed yet
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any exception here is printed and the broadcast is dropped, so a failed check never
		// crashes the receiver.
		try {
			
			// Reconnect reloading is opt-in: with the flag off, every broadcast is ignored.
			if(AppState.reloadOnReconnect==false) {
				return;
			}

			final String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if(HomeStylerUtils.isNetworkConnected(context)){
                    // Only an app still marked offline reloads; onToggle sets the online flag once
                    // the reload has run.
                    if(!AppState.isOnline()) {
                        loadData(context);
                    }
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads data through the splash loader, reporting back to this receiver
	 * 
	 * @param context
	 */
	private void loadData(final Context context) {
        new SplashLoader(this).loadPlist(context);
	}

    @Override
    public void onToggle(boolean toggleState) {
        // The reload runs either when the callback reports true or when every readiness flag is
        // already set, which lets a load that finished through the flags still count.
        if(toggleState || (SplashLoader.roomTypesReady && SplashLoader.layoutsReady && SplashLoader.sessionReady && SplashLoader.updateCheckDone && SplashLoader.competitionReady)) {
            //reset products
        	AppState.setProducts(null);
        	AppState2.getInstance().productCatalog = new ProductCatalog();
        	// the server's tree, shown by a catalog already open when it arrives
        	AppState2.getInstance().productCatalog.loadProducts();
        	// The old category list is replaced rather than cleared, so the adapter starts from an
        	// empty list.
        	CategoryListAdapter.categories = new ArrayList<>();
            // These caches are nulled so that loadItems and later screens fetch them again instead
            // of showing pre-disconnect data.
            AppState2.getInstance().profileDesigns = null;
            AppState2.getInstance().roomItems = null;
            AppState2.getInstance().webDesignAssets = null;
            AppState2.getInstance().categoryItems = null;
            DesignStreamLayout.getInstance().reset();
            AppState2.getInstance().loadItems(HomeStylerApplication.getAppContext());

            // Failures in the favorites or combos requests are caught here so that the flag reset
            // and the online mark below still run.
            try {
            if(HomeStylerUtils.isUserLoggedIn()){
            	// Favorites are fetched only for a logged-in user whose liked-professionals list
            	// has not been loaded yet.
            	if(AppState.getUserDetails().getUserProfile().getMyLikedProfessionals() == null){
					AppState2.getInstance().isFirstLaunch = true;
					RemoteApi.loadFavorites("my favorites");
                	RemoteApi.getFavoritePros(
                        AppState2.currentActivity,
                        		RemoteApi.getInstance(), "myProfessionals",
                        		AppState.getUserDetails().getUserId(),"0", "50", AppState2.language);
            	
            	}
            }

            // Profile combos are requested only if no earlier load has filled them.
            if(AppState2.getInstance().profileCombos == null){
            	RemoteApi.getInstance().getProfileCombos(AppState2.currentActivity);
	        }
            } catch (Exception e){
                e.printStackTrace();
            }

            System.gc();

            // The flags are cleared after use so that the next reconnect load tracks readiness
            // from scratch.
            SplashLoader.roomTypesReady = false;
            SplashLoader.layoutsReady = false;
            SplashLoader.sessionReady = false;
            SplashLoader.updateCheckDone = false;
            SplashLoader.competitionReady = false;

            //mark flag
            AppState.setOnline(true);
        }
    }
}
