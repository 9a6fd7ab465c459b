/*
 * Lists friend candidates from MyHomeItem entries, with a search filter and per-row follow, invite
 * and profile actions. allItems keeps the full list and displayedItems holds what is shown.
 * FriendsFilter rebuilds displayedItems from allItems and redraws, and getCount, getItem and
 * getView read only displayedItems. Each row shows a thumbnail and a name plus one action state,
 * chosen from enabled, hidden and the user's followings. The three click listeners are shared by
 * all rows and find their item through view tags set in getView.
 */
package com.evrinex.library.findfriends;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.myhome.MyHomeItem;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.ImageDownloader;

import java.util.ArrayList;

public class FindFriendsAdapter extends BaseAdapter implements Filterable {

    private FriendsFilter filter;

    /**
     * Invites a person who has no account; the item comes from the inviteUserId tag that getView
     * sets on the invite button.
     */
    class InviteClickListener implements View.OnClickListener {

        public void onClick(View v) {
            try {
                AnalyticsLogger.logFlurryEvent("find friends - Invite");

                MyHomeItem item = (MyHomeItem) v.getTag(AppResources.IdResources.inviteUserId);
                if (item != null) {
                    // listType 1 opens the Facebook share dialog, -1 and -2 send an email, and any
                    // other value does nothing.
                    switch (listType) {
                        case 1:
                            try {
                                if (AppState2.facebookManager != null) {
                                    AppState2.facebookManager.showShareDialog(activity, activity, item, null, item.source);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case -2:
                        case -1:
                            sendInviteEmail(item);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The message/rfc822 type makes the chooser offer email apps; the recipient is taken from
         * item.password.
         */
        private void sendInviteEmail(MyHomeItem item) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.password});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(AppResources.StringResources.find_friends_invite_email_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(AppResources.StringResources.find_friends_invite_text));

            Intent chooserIntent = Intent.createChooser(sendIntent, activity.getString(AppResources.StringResources.send_using));
            activity.startActivity(chooserIntent);
        }

    }

    class FollowClickListener implements View.OnClickListener {

        public void onClick(View v) {
            AnalyticsLogger.logFlurryEvent("find friends - Follow");

            // followUser receives this adapter, and the redraw re-reads the followings set, so the
            // row can switch from the follow button to the following text.
            MyHomeItem item = (MyHomeItem) v.getTag(AppResources.IdResources.followUserId);
            if (item != null) {
                activity.followUser(item, FindFriendsAdapter.this);
                FindFriendsAdapter.this.notifyDataSetChanged();
            }
        }

    }

    class ProfileClickListener implements View.OnClickListener {

        public void onClick(View v) {
            AnalyticsLogger.logFlurryEvent("find friends - Profile");

            // The tag holds the item's homeName and is set only on rows of enabled items; it is
            // passed to ProfilePageActivity under the package name plus ".current_user".
            String homeName = (String) v.getTag(AppResources.IdResources.goToProfileUserId);
            if (homeName != null) {
                Intent profileIntent = new Intent(activity, ProfilePageActivity.class);
                profileIntent.putExtra(activity.getApplicationContext().getPackageName() + ".current_user", homeName);
                activity.startActivityForResult(profileIntent, 0);
            }
        }

    }

    /**
     * One listener instance of each kind serves every row, since the target item is read from the
     * clicked view's tag.
     */
    private FollowClickListener followListener = new FollowClickListener();
    private InviteClickListener inviteListener = new InviteClickListener();
    private ProfileClickListener profileListener = new ProfileClickListener();

    final LayoutInflater inflater;
    private int listType;
    /**
     * publishResults replaces displayedItems rather than editing it; allItems stays the unfiltered
     * copy that every search starts from.
     */
    private ArrayList<MyHomeItem> displayedItems = new ArrayList<MyHomeItem>();
    private ArrayList<MyHomeItem> allItems;
    private ProfilePageActivity activity;

    private class FriendsFilter extends Filter {

        /**
         * Case-insensitive substring match on homeId or password. The matches are returned as the
         * results, and publishResults puts them into displayedItems and redraws.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<MyHomeItem> filtered;
            if (constraint.equals("")) {
                filtered = (ArrayList<MyHomeItem>) allItems.clone();
            } else {
                String searchString = constraint.toString().toLowerCase();
                filtered = new ArrayList<MyHomeItem>();
                for (int i = 0; i < allItems.size(); i++) {
                    MyHomeItem mhi = allItems.get(i);
                    if (mhi.homeId.toLowerCase().contains(searchString) || mhi.password.toLowerCase().contains(searchString)) {
                        filtered.add(mhi);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so displayedItems is swapped and redrawn there,
            // while performFiltering ran in the background and read only allItems.
            displayedItems = (ArrayList<MyHomeItem>) results.values;
            FindFriendsAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Constructor
     *
     * @param activity  ,Context(aka ProfilePageActivity)
     * @param items     , The objects array to show.
     * @param listType  , the kind of friends list, decides how invites are sent
     */
    public FindFriendsAdapter(ProfilePageActivity activity, ArrayList<MyHomeItem> items, int listType) {
        // Both lists are shallow clones of items, so later adds or removes on the caller's list do
        // not show here, but the MyHomeItem objects themselves are shared.
        inflater = activity.getLayoutInflater();
        this.listType = listType;
        this.activity = activity;
        allItems = (ArrayList<MyHomeItem>) items.clone();
        displayedItems = (ArrayList<MyHomeItem>) items.clone();
        filter = new FriendsFilter();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored as the row's
     * plain tag, separate from the keyed goToProfileUserId tag.
     */
    public static class ViewHolder {
        ImageView thumb;
        TextView name;
        TextView followButton;
        TextView inviteButton;
        TextView noAccountText;
        IconAndTextViewExtended followingText;
        TextView invitedText;
        View divider;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutResources.find_friends_list_item, parent, false);

            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(AppResources.IdResources.findFriendsThumb);
            holder.name = (TextView) convertView.findViewById(AppResources.IdResources.findFriendsNameTv);
            holder.followButton = (TextView) convertView.findViewById(AppResources.IdResources.findFriendsFollowButton);
            holder.inviteButton = (TextView) convertView.findViewById(AppResources.IdResources.findFriendsInviteButton);
            holder.noAccountText = (TextView) convertView.findViewById(AppResources.IdResources.findFriendsHasNoAccountTv);
            holder.followingText = (IconAndTextViewExtended) convertView.findViewById(AppResources.IdResources.findFriendsFollowingText);
            holder.invitedText = (TextView) convertView.findViewById(AppResources.IdResources.findFriendsInvitedText);
            holder.divider = convertView.findViewById(AppResources.IdResources.findFriendsListDevider);

            convertView.setTag(holder);
        } else {
            // recycle existing view
            holder = (ViewHolder) convertView.getTag();

            // Clear the background otherwise the recycled view with a different image will show the recycled image first
            holder.thumb.setBackgroundDrawable(null);
            holder.name.setText("");
        }

        // Every listener, tag and optional view is reset because rows are recycled; otherwise a
        // row reused for a person without an account could keep a follow button or profile click
        // from its previous item.
        convertView.setOnClickListener(null);
        convertView.setTag(AppResources.IdResources.goToProfileUserId, null);
        holder.thumb.setTag("");
        holder.followButton.setVisibility(View.GONE);
        holder.inviteButton.setVisibility(View.GONE);
        holder.followingText.setVisibility(View.GONE);
        holder.noAccountText.setVisibility(View.GONE);
        holder.invitedText.setVisibility(View.GONE);
        holder.divider.setBackgroundDrawable(null);

        // Indexes displayedItems, so positions refer to the filtered list, not allItems.
        final MyHomeItem item = displayedItems.get(position);

        if (item != null) {
            try {
                // fall back to the placeholder when there is no image url
                if (item.email == null || item.email.equals("null") || item.email.equals("")) {
                    holder.thumb.setBackgroundDrawable(activity.getResources().getDrawable(AppResources.DrawableResources.pro_image));
                } else {
                    // item.email holds the image location; the literal text "null" counts as
                    // missing, just like null or empty.
                    ImageDownloader downloader = new ImageDownloader(activity, null, false);
                    downloader.storeInCache = false;
                    downloader.useDiscCacheStore = false;
                    downloader.readExif = true;
                    downloader.circleCrop = true;
                    downloader.placeholderResId = AppResources.DrawableResources.pro_image;
                    // The target size is the thumb's layout width and height as set in the row
                    // layout.
                    int width = holder.thumb.getLayoutParams().width;
                    int height = holder.thumb.getLayoutParams().height;
                    boolean storeInCache = !item.email.startsWith("content://");
                    downloader.startDownload(item.email, holder.thumb, width, height, storeInCache, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                holder.name.setText(item.homeId);

                // Action states: no account and hidden shows no-account plus invited text; no
                // account and not hidden shows the invite button; an account whose homeName is in
                // getMyFollowingsHashSet shows following text; any other account shows the follow
                // button.
                if (!item.enabled) {
                    holder.noAccountText.setVisibility(View.VISIBLE);
                    if (item.hidden) {
                        holder.invitedText.setVisibility(View.VISIBLE);
                    } else {
                        holder.inviteButton.setVisibility(View.VISIBLE);
                        holder.inviteButton.setTag(AppResources.IdResources.inviteUserId, item);
                        holder.inviteButton.setOnClickListener(inviteListener);
                    }
                } else {
                    if (AppState.getUserDetails().getUserProfile().getMyFollowingsHashSet().contains(item.homeName)) {
                        holder.followingText.setVisibility(View.VISIBLE);
                    } else {
                        holder.followButton.setVisibility(View.VISIBLE);
                        holder.followButton.setTag(AppResources.IdResources.followUserId, item);
                        holder.followButton.setOnClickListener(followListener);
                    }
                }

                // Only rows with an account open a profile on tap; the reset above keeps all other
                // rows inert.
                if (item.enabled) {
                    convertView.setTag(AppResources.IdResources.goToProfileUserId, item.homeName);
                    convertView.setOnClickListener(profileListener);
                }

                // synced picks which of two divider drawables separates this row.
                if (item.synced) {
                    holder.divider.setBackgroundResource(AppResources.DrawableResources.find_friends_separation);
                } else {
                    holder.divider.setBackgroundResource(AppResources.DrawableResources.find_friends_separation_regular);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in displayedItems, so they change whenever the filter changes the
        // list.
        return position;
    }
}
