/*
 * Handles the Send button of an inline reply box. Blank text gets an error toast; a user who is
 * not logged in is sent to sign-in with the reply kept pending on the activity. Otherwise the
 * reply is posted through RemoteApi and shown at once as a local Comment that replaces the reply
 * box at the end of the container. The comment count on the activity, its stats label and the
 * stored per-item count are then raised by one.
 */
package com.evrinex.library;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrinex.library.FullScreenActivity.Comment;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;

class CommentSubmitListener implements OnClickListener {

    //region Private Variables
    final CommentBoxClickListener parent;
    private final Comment comment;
    private final LinearLayout container;
    private final EditText editor;
    //endregion

    //region Constructors
    CommentSubmitListener(CommentBoxClickListener parent, Comment comment, LinearLayout container) {
        this.parent = parent;
        this.comment = comment;
        this.container = container;
        // the editor this Send button was opened with; another reply box may open a newer one
        this.editor = parent.panel.activity.writeCommentText;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(View v) {
        // trim makes text of only spaces or line breaks count as empty, e.g. "  " shows the toast
        // and sends nothing.
        if (editor.getText().toString().trim().equals("")) {

            AppUtils.showToastResource(R.string.error_no_text_in_comment,
                    parent.panel.activity, false);
        } else if (!HomeStylerUtils.isUserLoggedIn()) {
            // A user who is not logged in gets the reply target and container remembered, so the
            // reply can go on after sign-in. Request code 5 goes to the sign-in flow, which taps
            // this Send button again.
            parent.panel.activity.pendingReplyId =
                    comment.getCommentId();
            parent.panel.activity.pendingReplyContainer = container;
            parent.panel.activity.writeCommentSend = v;
            RemoteApi.getInstance().startSocialSignIn(
                    parent.panel.activity, 5);
            AnalyticsLogger.logMixPanelEvent("View Sign in Dialog", new String[]{
                    "Load Origin", "comment" + parent.panel.activity.itemType});

        } else {

            // itemType is kept as a string on the activity and turned into an Integer for the
            // request, so it must hold a number.
            RemoteApi
                    .getInstance()
                    .addComment(parent.panel.activity,
                            parent.panel.activity, AppState2.sessionKey,
                            parent.panel.activity.itemId,
                            editor.getText().toString(),
                            comment.getCommentId(),
                            Integer.valueOf(parent.panel.activity.itemType));

            // The local Comment is built from the current user's details and the current date and
            // time, so the reply is shown from local data rather than from a server answer.
            Comment offlineComment = parent.panel.activity.new Comment(
                    AppState.getUserDetails().getFullName(), AppState.getUserDetails().getUserId(),
                    AppState.getUserDetails().getUrlUserThumbnail(),
                    editor.getText().toString(),
                    AppUtils.getCurrentDateTime());

            // Removes the last child, which is the reply box CommentBoxClickListener appended;
            // doing this before addCommentView lets the new reply take its place at the end.
            container.removeViewAt(container.getChildCount() - 1);

            parent.panel.activity.lastAddedComment = offlineComment;
            comment.replies.add(parent.panel.activity.lastAddedComment);
            parent.panel.activity.commentViewBuilder.addCommentView(container, parent.panel.activity.lastAddedComment);

            final InputMethodManager imm = (InputMethodManager) parent.panel.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The container is still attached, so its window token hides the keyboard.
            imm.hideSoftInputFromWindow(container.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            parent.panel.activity.onCommentAdded();
            // Example: a count of 4 becomes 5, which formatCount turns into the label text and
            // setItemComments stores for this itemId.
            parent.panel.activity.commentCount += 1;
            parent.panel.activity.commentStats.text2.setText(HomeStylerUtils
                    .formatCount(parent.panel.activity.commentCount));

            HomeStylerUtils.setItemComments(parent.panel.activity.commentCount,
                    parent.panel.activity.itemId);
        }

    }

    //endregion
}
