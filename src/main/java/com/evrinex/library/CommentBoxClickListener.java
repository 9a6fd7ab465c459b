/*
 * Opens an inline reply box under a comment the first time its reply control is clicked. It
 * inflates the write_comment layout, appends it to the comment's container, and publishes the
 * box's thumbnail, name, text field and Send view through the activity's writeComment fields,
 * which CommentFocusListener and CommentSubmitListener then use. Afterwards the clicked view's tag
 * is set to "false", so further clicks on that view add no second box.
 */
package com.evrinex.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evrinex.library.FullScreenActivity.Comment;
import com.evrinex.library.FullScreenActivity.CommentPanel;
import com.evrinex.library.util.AppState;

class CommentBoxClickListener implements OnClickListener {

    //region Private Variables
    private final LinearLayout container;
    private final Comment comment;
    final CommentPanel panel;
    //endregion

    //region Constructors
    CommentBoxClickListener(CommentPanel panel, LinearLayout container, Comment comment) {
        this.panel = panel;
        this.container = container;
        this.comment = comment;
    }
    //endregion

    //region public Methods


    @Override
    public void onClick(View v) {
        // Any tag other than the string "false", including null, lets the box open.
        if (!"false".equals(v.getTag())) {
            final LayoutInflater inflater = (LayoutInflater) panel.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            panel.activity.writeCommentLayout = (RelativeLayout) inflater.inflate(R.layout.write_comment, null);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty container pins the box to the top; otherwise the BELOW rule gets the child
            // count minus one as its anchor, e.g. three children give anchor 2.
            if (container.getChildCount() == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            } else {
                params.addRule(RelativeLayout.BELOW, container.getChildCount() - 1);
            }
            container.addView(panel.activity.writeCommentLayout, params);
            // These casts rely on the child order of write_comment: thumbnail at 0, name at 1,
            // text at 2 and the Send view at 4.
            panel.activity.writeCommentThumbnail = (ImageView) panel.activity.writeCommentLayout.getChildAt(0);
            panel.activity.writeCommentUserName = (TextView) panel.activity.writeCommentLayout.getChildAt(1);
            panel.activity.writeCommentText = (EditText) panel.activity.writeCommentLayout.getChildAt(2);
            panel.activity.writeCommentSend = panel.activity.writeCommentLayout.getChildAt(4);
            panel.activity.writeCommentText
                    .setOnFocusChangeListener(new CommentFocusListener(this));
            panel.activity.writeCommentUserName.setText(AppState.getUserDetails().getFullName());

            // The thumbnail gets a new square size from write_comment_thumbnail_dim plus top and
            // left margins from resources, replacing the params it was inflated with.
            params = new LayoutParams(
                    (int) panel.activity.getResources().getDimension(
                            R.dimen.write_comment_thumbnail_dim),
                    (int) panel.activity.getResources().getDimension(
                            R.dimen.write_comment_thumbnail_dim));
            params.topMargin = (int) panel.activity.getResources().getDimension(
                    R.dimen.write_comment_bottom_thumbnail_top_margin);
            params.leftMargin = (int) panel.activity.getResources().getDimension(
                    R.dimen.write_comment_bottom_thumbnail_left_margin);
            panel.activity.writeCommentThumbnail.setLayoutParams(params);
            panel.activity
                    .loadUserThumbnail(panel.activity.writeCommentThumbnail, AppState.getUserDetails().getUserEmail(), AppState.getUserDetails()
                            .getUrlUserThumbnail(), false, false, false);
            // Must come after writeCommentText is set, because the CommentSubmitListener
            // constructor captures that field.
            panel.activity.writeCommentSend.setOnClickListener(new CommentSubmitListener(this,
                    comment, container));

            v.setTag("false");
        }
    }
    //endregion

}
