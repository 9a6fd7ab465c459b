/*
 * Responds to a tap on a hotspot. It logs the tap to two analytics services with the hotspot's key
 * and starts a short fade on the hotspot's image. It then stores the key as the activity's
 * selected product id, shows either a progress indicator or the products panel, and requests that
 * product from the remote API.
 */
package com.evrinex.library;

import CyriLia.Hotspot;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.RemoteApi;

class HotspotClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    private final Hotspot hotspot;
    private final ImageView imageView;

    HotspotClickListener(FullScreenActivity activity, Hotspot hotspot, ImageView imageView)
    {
        this.activity = activity;
        this.hotspot = hotspot;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.logEventWithParam("hotspots clicked", "product_id", hotspot.getKey());

        AnalyticsLogger.logMixPanelEvent("Hot Spot", new String[]{"Content ID", hotspot.getKey()});

        // Both animations last 200 ms and accelerate; the fade-in is not started here but is
        // handed to HotspotFadeListener along with the fade-out.
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(200);

        fadeOut.setAnimationListener(new HotspotFadeListener(this, imageView, fadeIn));
        imageView.startAnimation(fadeOut);

        // selectedProductId must be set before the request below, which passes it as the id list
        // to fetch.
        activity.selectedProductId = hotspot.getKey();
        // With no products panel built yet there is nothing to show, so a progress indicator is
        // displayed instead.
        if (activity.productsPanel == null)
        {
            activity.showProgress();
        }
        else
        {
            activity.showProductsPanel();
        }

        RemoteApi.getInstance().getProductsByCommaSeparatedIds(activity, activity, activity.selectedProductId, "1");
    }
}
