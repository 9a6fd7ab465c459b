/*
 * Sends the typed comment when the post button is clicked, after checking the text and the sign-in
 * state. Blank text shows an error toast. A signed-out user is sent to social sign-in and the
 * dialog view is logged. A signed-in user's comment is posted and the soft keyboard is closed.
 */
package com.evrinex.library;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;

class CommentClickListener2 implements View.OnClickListener
{
    final FullScreenActivity activity;

    CommentClickListener2(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Trimming makes a comment of only spaces or newlines count as empty.
        String text = activity.commentEditText.getText().toString().trim();

        if(text.equals(""))
        {
            AppUtils.showToastResource(R.string.error_no_text_in_comment, activity, false);
        }
        else
        {
            if(!HomeStylerUtils.isUserLoggedIn())
            {
                // Request code 4 goes to the sign-in flow here; the like buttons pass 3.
                RemoteApi.getInstance().startSocialSignIn(activity, 4);
                AnalyticsLogger.logMixPanelEvent("View Sign in Dialog", new String[]{"Load Origin", "comment" + activity.contentType});
            }
            else
            {
                activity.postComment();
                InputMethodManager inputManager =
                        (InputMethodManager) activity.getSystemService(
                                android.content.Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the window token of the view that currently holds
                // focus.
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
