/*
 * Opens the current competition article from the home screen. It marks that the user navigated,
 * logs the click, and reads the article id from the "competition" object of the config JSON, which
 * must hold an "article_id" string. It then opens that item as type "3" with "competition" as the
 * source.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.google.gson.JsonObject;

class CompetitionClickListener implements OnClickListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    CompetitionClickListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(View v) {

        HomeActivity.navigatedSomewhere = true;
        AnalyticsLogger.logFlurryEvent("competition click - Home");
        JsonObject data = AppState2.getConfigJson();

        HomeStylerUtils.openItemById(data.get("competition").getAsJsonObject().get("article_id").getAsString(), "3", activity, "competition", null);

    }
    //endregion
}
