/*
 * Supplies the grid cells of a follower list on a profile page, one MyHomeItem per cell. getView
 * inflates a cell once and keeps its child views in a holder set as the view's tag, so recycled
 * cells skip the lookups. Each cell shows an image loaded from the item's email field, the item's
 * homeId as its name, and a follow, unfollow or me label taken from the signed-in user's
 * followings set. Taps on the label or the name area go back to the activity's onFollowClicked
 * with the item and this adapter.
 */
package com.evrinex.library.myhome;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.NoLayoutRequestImageView;

import java.util.ArrayList;

public class FollowersAdapter extends ArrayAdapter<MyHomeItem> {
    private ProfilePageActivity activity;
    int gridColumns;

    /**
     * Each instance holds the item of the cell it was bound to, so a tap reports that follower
     * even after the view is rebound.
     */
    private class FollowClickListener implements View.OnClickListener {
        private MyHomeItem follower;

        public FollowClickListener(MyHomeItem onj) {
            this.follower = onj;
        }

        public void onClick(View v) {
            FollowersAdapter.this.activity.onFollowClicked(this.follower, FollowersAdapter.this);
        }
    }

    static class FollowerViewHolder {
        RelativeLayout mainLayout;
        RelativeLayout nameAndCheckLayout;
        TextView nameText;
        TextView statusText;
        NoLayoutRequestImageView thumbImage;

        FollowerViewHolder() {
        }
    }

    public FollowersAdapter(ProfilePageActivity context, int cols, ArrayList<MyHomeItem> pageItems) {
        super(context, AppResources.LayoutResources.grid_follower_item, pageItems);
        this.activity = context;
        this.gridColumns = cols;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        FollowerViewHolder folowerViewHolder;
        // A new cell is inflated without a parent, and its children are looked up once and kept in
        // a holder stored as the view's tag.
        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(AppResources.LayoutResources.grid_follower_item, null);
            folowerViewHolder = new FollowerViewHolder();
            folowerViewHolder.mainLayout = (RelativeLayout) convertView.findViewById(AppResources.IdResources.profile_follow_main_rl);
            folowerViewHolder.thumbImage = (NoLayoutRequestImageView) convertView.findViewById(AppResources.IdResources.user_thumb_iv);
            folowerViewHolder.statusText = (TextView) convertView.findViewById(AppResources.IdResources.user_follow_status_tv);
            folowerViewHolder.nameText = (TextView) convertView.findViewById(AppResources.IdResources.user_follow_name_tv);
            folowerViewHolder.nameAndCheckLayout = (RelativeLayout) convertView.findViewById(AppResources.IdResources.profile_follow_name_and_check);
            convertView.setTag(folowerViewHolder);
        } else {
            // A recycled cell still shows the previous item, so its image background, image tag
            // and name are cleared before the new item is bound.
            folowerViewHolder = (FollowerViewHolder) convertView.getTag();
            folowerViewHolder.thumbImage.setBackgroundDrawable(null);
            folowerViewHolder.thumbImage.setTag("");
            folowerViewHolder.nameText.setText(null);
        }
        // A position at or past the current count is logged as a device event with the position
        // and count, and no item is bound.
        if (pos >= getCount()) {
            AnalyticsLogger.logDeviceEvent(new String[]{"Error-GetView out of bounds!", "FollowersAdapter", "Position: " + String.valueOf(pos), "Count: " + String.valueOf(getCount())});
            convertView = null;
        } else {
            MyHomeItem item = getItem(pos);
            if (item != null) {
                // A null email, an empty email or the literal text "null" gets the placeholder
                // drawable directly and starts no download.
                if (item.email == null || "null".equals(item.email) || "".equals(item.email)) {
                    folowerViewHolder.thumbImage.setBackgroundResource(AppResources.DrawableResources.pro_image);
                } else {
                    ImageDownloader loader = new ImageDownloader(this.activity, null, false);
                    loader.storeInCache = false;
                    loader.useDiscCacheStore = false;
                    loader.readExif = true;
                    loader.circleCrop = false;
                    loader.placeholderResId = AppResources.DrawableResources.pro_image;
                    // The dimension is truncated to an int and used for both width and height, so
                    // the image is requested square.
                    int dim = (int) this.activity.getResources().getDimension(AppResources.DimenResources.profile_page_follow_grid_photo_dim);
                    // The last argument is false only when the address contains
                    // graph.facebook.com, and true for every other address.
                    loader.display(item.email, folowerViewHolder.thumbImage, dim, dim, !item.email.contains("graph.facebook.com"));
                }
                folowerViewHolder.mainLayout.setTag(AppResources.IdResources.follow_user_data, item);
                // A null signed-in user id always takes this branch; the me label appears only
                // when the id equals the item's homeName.
                if (AppState.getUserDetails().getUserId() == null || !item.homeName.equals(AppState.getUserDetails().getUserId())) {
                    if (AppState.getUserDetails().getUserProfile().getMyFollowingsHashSet().contains(item.homeName)) {
                        folowerViewHolder.statusText.setText(AppResources.StringResources.unfollow);
                    } else {
                        folowerViewHolder.statusText.setText(AppResources.StringResources.follow);
                    }
                    View.OnClickListener followClickListener = new FollowClickListener(item);
                    folowerViewHolder.statusText.setOnClickListener(followClickListener);
                    folowerViewHolder.nameAndCheckLayout.setOnClickListener(followClickListener);
                } else {
                    // The current user cannot follow themselves
                    folowerViewHolder.statusText.setOnClickListener(null);
                    folowerViewHolder.nameAndCheckLayout.setOnClickListener(null);
                    folowerViewHolder.statusText.setText(AppResources.StringResources.me);
                }
                // homeId is what is shown as the name, while homeName is what gets compared with
                // the user id and the followings set.
                folowerViewHolder.nameText.setText(item.homeId);
            }
        }
        return convertView;
    }
}
