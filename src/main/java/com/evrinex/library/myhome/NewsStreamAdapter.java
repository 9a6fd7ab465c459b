/*
 * Drives a profile's news stream list: each NewsStreamDetails entry becomes one of eight row
 * layouts, picked by its activity type string (FEATURE, LIKE, COMMENT, FOLLOW, ARTICLE, PUBLISH,
 * NEW_USER, SPACE). getView inflates a row through createViewHolder when no recycled view is
 * given, stores the typed holder in the row's tag, and then bindViewHolder fills it with text,
 * images and listeners. The click listeners are built once in the constructor and shared by all
 * rows; each clickable view carries its entry under the newsStreamAssetId tag so a shared listener
 * can tell which entry was touched. The adapter also takes remote results through setResult to
 * open a pending item full screen, and plays a floating heart animation over the stream container.
 */
package com.evrinex.library.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Also acts as the ObjectStringCallback for remote calls, so setResult runs when a requested
 * item's details arrive.
 */
public class NewsStreamAdapter extends ArrayAdapter<NewsStreamDetails> implements ObjectStringCallback
{
    /**
     * Read by getView and getItemViewType; the row count itself comes from the list passed to the
     * ArrayAdapter constructor, which is why getView guards the position against this list's size.
     */
    private ArrayList<NewsStreamDetails> newsItems = new ArrayList<NewsStreamDetails>();
    /**
     * Fragment whose getString supplies the welcome text shown in NEW_USER rows.
     */
    NewsStreamFragment profileStrings;
    ProfilePageActivity activity;
    /**
     * Parent into which createFakeFloatingHeart adds the animated heart view, positioned by
     * margins.
     */
    FrameLayout streamContainer;
    private View.OnClickListener userClickListener;
    private View.OnClickListener assetClickListener;
    private View.OnClickListener followClickListener;

    private String currentUserId;

    /**
     * Static, so each new adapter replaces the one filter shared by every instance.
     */
    static PorterDuffColorFilter darkenFilter;

    private View.OnClickListener likeClickListener ;
    private View.OnClickListener commentClickListener;
    private View.OnClickListener commentBoxClickListener;
    private View.OnClickListener othersLikeClickListener ;


    /**
     * Combined with currentUserId in bindViewHolder to decide whether an entry is about the
     * viewer's own content, which switches titles, labels and follow controls.
     */
    private boolean isOwnProfile;

    /**
     * NewsStream Adapter
     */
    public NewsStreamAdapter(ProfilePageActivity profileActivity, NewsStreamFragment fragment, ArrayList<NewsStreamDetails> items, String uId, FrameLayout streamContainer, boolean isOwnProfile) {
        super(profileActivity,  AppResources.LayoutResources.lst_web_designs, items);

        activity = profileActivity;
        newsItems = items;

        profileStrings = fragment;

        this.streamContainer = streamContainer;

        this.isOwnProfile = isOwnProfile;
        currentUserId = uId;

        // Created per construction but stored in the static field, so the latest adapter's filter
        // is the one any instance sees.
        darkenFilter = new PorterDuffColorFilter(0x44202020, PorterDuff.Mode.DARKEN);

        //initialize click listeners for the row views
        othersLikeClickListener = new ShowLikesClickListener(this);
        likeClickListener = new LikeClickListener(this);
        commentBoxClickListener = new SubmitCommentClickListener(this);
        commentClickListener = new OpenCommentClickListener(this);
        // Both actor listeners get the viewing user's id, so they can compare it with the tapped
        // entry's ids.
        userClickListener = new ActorClickListener(this,uId);
        assetClickListener = new NewsItemClickListener(this);
        followClickListener= new ActorClickListener2(this,uId);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces only this adapter's own reference; getCount still answers from the list handed to
     * the ArrayAdapter constructor, and nothing here triggers a redraw.
     */
    public void setNewsItems(ArrayList<NewsStreamDetails> newsItems) {
        this.newsItems = newsItems;
    }

    /**
     * Builds a detached heart glyph matching the like button's typeface, size and liked color,
     * adds it invisibly to streamContainer at the button's screen position, and returns it for
     * showFloatingHeart to animate.
     */
    private View createFakeFloatingHeart(IconAndTextViewExtended view) {

        TextView dummyView = new TextView(activity);
        dummyView.setTypeface(view.text1.getTypeface());
        dummyView.setText(AppResources.StringResources.icon_like);
        dummyView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.like_button_liked));
        dummyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.text1.getTextSize());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

        int[] location = new int[2];
        // Screen coordinates of the like button; they are turned straight into margins inside
        // streamContainer.
        view.getLocationOnScreen(location);

        //margins for positioning
        int bottomPadding = (int) activity.getResources().getDimension(AppResources.DimenResources.designstream_bottom_bck_height);
        int topMargin = (int) activity.getResources().getDimension(AppResources.DimenResources.users_likes_design_stream_animate_top_margin);
        // The vertical lift is the bottom bar height plus the animation's top margin, so the heart
        // starts above the button rather than on it.
        bottomPadding += topMargin;
        int leftMargin = (int) activity.getResources().getDimension(AppResources.DimenResources.elements_spacing);

        // Worked example with px values: button at x 100, y 900, spacing 16, bar 48 and top margin
        // 20 give leftMargin 116 and topMargin 900 minus 68, that is 832.
        params.leftMargin = leftMargin + location[0];
        params.topMargin = location[1] - bottomPadding;


        // Added invisible so it does not flash at its start position before the animation set is
        // attached.
        dummyView.setVisibility(View.INVISIBLE);
        streamContainer.addView(dummyView, params);

        return dummyView;
    }

    /**
     * Moves the heart 250 px upward over 700 ms while fading it out over 500 ms; the fade uses an
     * accelerating curve, so it stays mostly visible early and vanishes near the end.
     */
    void showFloatingHeart(IconAndTextViewExtended view) {

        final TextView dummyView = (TextView) createFakeFloatingHeart(view);

        TranslateAnimation transl = new TranslateAnimation(0f, 0f, 0f, -250f);
        // NewsStreamHolder receives the translate animation's events together with the dummy view
        // it was created for.
        transl.setAnimationListener(new NewsStreamHolder(this, dummyView));
        transl.setDuration(700);

        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setDuration(500);

        // false keeps each child's own interpolator and duration instead of sharing one across the
        // set.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(transl);
        animation.addAnimation(fade);

        dummyView.setAnimation(animation);
    }

    /**
     * Reuses convertView when given; the list only hands back a view of the same item view type,
     * so the holder in its tag matches the cast that bindViewHolder will make for this position's
     * activity type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Guards against the ArrayAdapter count and newsItems differing; on a position past
        // newsItems the recycled or null view is returned unbound.
        if (position < newsItems.size()) {
            NewsStreamDetails i = newsItems.get(position);

            String activityType = i.getActivityType();

            ViewHolder holder;

            if (convertView == null) {
                Pair<View, ViewHolder> p = createViewHolder(activityType, null);
                row = p.first;
                holder = p.second;

                // The holder is kept as the row's tag so later recycling can skip findViewById
                // lookups.
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            //assignments:
            bindViewHolder(activityType, i, holder);

        }

        return row;
    }


    /**
     * Shows "and N others" next to the liker's name, where N is the heart count minus one; for a
     * count of 5 the text gets "4". A count of 1 or less turns the entry's showOthersLike flag off
     * for good, so the label stays hidden on every later bind of that entry.
     */
    private void bindOthersLikeText(NewsStreamDetails v, TextView othrsLike, TextView displayName) {

        // getHeartCount is a string, parsed here; a non-numeric value throws NumberFormatException
        // out of getView.
        if (Integer.valueOf(v.getHeartCount()) <= 1) {
            v.setShowOthersLike(false);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) othrsLike.getLayoutParams();

        if (v.isShowOthersLike()) {
            othrsLike.setVisibility(View.VISIBLE);
            othrsLike.setText(activity.getString(AppResources.StringResources.news_stream_and_others_like, String.valueOf(Integer.valueOf(v.getHeartCount()) - 1)));
            // The tag lets the shared othersLikeClickListener find which entry's likers to show.
            othrsLike.setTag(AppResources.IdResources.newsStreamAssetId, v);
            othrsLike.setOnClickListener(othersLikeClickListener);


            // Wide layouts (bucket 720) get spacing on both sides of the label; other widths only
            // get spacing on its right.
            if (AppState.smallestWidthBucket != 720) {
                lp.setMargins(0, 0, (int) activity.getResources().getDimension(AppResources.DimenResources.space_between_words), 0);

            } else {
                lp.setMargins((int) activity.getResources().getDimension(AppResources.DimenResources.space_between_words), 0, (int) activity.getResources().getDimension(AppResources.DimenResources.space_between_words), 0);
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so neighbouring views keep their
            // positions.
            othrsLike.setVisibility(View.INVISIBLE);
            othrsLike.setText("");

            // When AppState.smallestWidthBucket is 720, the margins from the visible branch are not
            // reset here, so a recycled row keeps them.
            if (AppState.smallestWidthBucket != 720) {
                lp.setMargins(0, 0, 0, 0);
            }
        }

        //apply the layout params
        if (lp != null) othrsLike.setLayoutParams(lp);
    }

    /**
     * On the viewer's own profile the followed person is the viewer, so a fixed "you" string
     * replaces the owner's name.
     */
    private void bindOwnerName(NewsStreamDetails item, TextView user_name) {
        if (isOwnProfile) {
            user_name.setText(AppResources.StringResources.you);
        } else {
            user_name.setText(item.getOwnerName());
        }
    }

    /**
     * Shows either the follow button or the "following" marker, depending on whether the actor's
     * id is in the signed-in user's followings set; on the viewer's own profile this method leaves
     * visibility to bindViewHolder.
     */
    private void bindFollowButton(NewsStreamDetails item, View followBtn, View following) {

        if(!isOwnProfile) {
            if (AppState.getUserDetails().getUserProfile().getMyFollowingsHashSet().contains(item.getActorId())) {
                followBtn.setVisibility(View.GONE);
                following.setVisibility(View.VISIBLE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                following.setVisibility(View.GONE);
            }
        }

        // Tag and listener are set in every case, including own-profile rows where the button is
        // hidden.
        followBtn.setTag(AppResources.IdResources.newsStreamAssetId,item);
        followBtn.setOnClickListener(followClickListener);

    }

    private void bindAssetText(NewsStreamDetails item, TextView assetText) {
        assetText.setText(item.getAssetText());
        assetText.setTag(AppResources.IdResources.newsStreamAssetId, item);
        assetText.setOnClickListener(assetClickListener);
    }

    /**
     * Tapping the comment body goes to the comment listener, not the asset listener, so it opens
     * the entry's comments like the comment button does.
     */
    private void bindAssetDescription(NewsStreamDetails item, TextView assetDescription) {
        assetDescription.setText(item.getAssetText());
        assetDescription.setTag(AppResources.IdResources.newsStreamAssetId, item);
        assetDescription.setOnClickListener(commentClickListener);
    }

    private void bindAssetTitle(NewsStreamDetails item, TextView assetTitle) {
        assetTitle.setText(item.getAssetTitle());
        assetTitle.setTag(AppResources.IdResources.newsStreamAssetId, item);
        assetTitle.setOnClickListener(assetClickListener);
    }

    /**
     * The timestamp is tagged with its entry but gets no click listener.
     */
    private void bindTimestamp(NewsStreamDetails item, TextView t) {
        t.setText(AppUtils.formatDate(item.getTimeStamp()));
        t.setTag(AppResources.IdResources.newsStreamAssetId,item);
    }

    /**
     * The caller picks which name to show: the actor's for like, comment and follow rows, the
     * owner's for featured and published rows.
     */
    private void bindUserName(NewsStreamDetails item, TextView user_name, String userName) {

        user_name.setText(userName);
        user_name.setTag(AppResources.IdResources.newsStreamAssetId,item);
        user_name.setOnClickListener(userClickListener);
    }


    

    /**
     * The send button carries two tags under different keys, the entry and the row's EditText, so
     * the shared submit listener can read both the target entry and the typed text from the one
     * view.
     */
    private void bindCommentBox(NewsStreamDetails item, View commentBtn, EditText commentET) {

        commentBtn.setTag(AppResources.IdResources.newsStreamAssetId, item);
        commentBtn.setTag(AppResources.IdResources.newsStreamCommentETId, commentET);
        commentBtn.setOnClickListener(commentBoxClickListener);
        // Cleared on each bind so text typed into a recycled row does not carry over to another
        // entry.
        commentET.setText("");


        // Caps the field at the width it has right now, so longer text cannot widen it past that
        // size.
        commentET.setMaxWidth(commentET.getWidth());
    }

    /**
     * The liked state comes from the signed-in user's set of liked asset ids, not from the entry;
     * selection, icon and color are all reset on each bind so a recycled row never keeps a
     * previous entry's state.
     */
    private void bindLikeButton(NewsStreamDetails item, IconAndTextViewExtended likeBtn) {

        if (AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs().contains(item.getAssetId())) {
            likeBtn.text1.setText(AppResources.StringResources.icon_liked);
            likeBtn.text1.setTextColor(activity.getResources().getColor(AppResources.ColorResources.like_button_liked));
            likeBtn.text1.setSelected(true);
        } else {
            likeBtn.text1.setText(AppResources.StringResources.icon_like_off);
            likeBtn.text1.setTextColor(activity.getResources().getColor(AppResources.ColorResources.like_button_not_liked));
            likeBtn.text1.setSelected(false);
        }

        // The count text comes from the entry's heart count, shortened by
        // HomeStylerUtils.formatCount.
        likeBtn.text2.setText(HomeStylerUtils.formatCount(Integer.valueOf(item.getHeartCount())));
        likeBtn.setTag(AppResources.IdResources.newsStreamAssetId, item);
        likeBtn.setOnClickListener(likeClickListener);
    }

    private void bindCommentButton(NewsStreamDetails item, IconAndTextViewExtended commentBtn) {

        // A count of 0 picks the "off" comment icon; any other value picks the filled icon, and
        // the formatted number is shown either way.
        int commentsCount = Integer.valueOf(item.getCommentCount());

        if (commentsCount == 0) {
            commentBtn.text1.setText(AppResources.StringResources.icon_comment_off);
        } else {
            commentBtn.text1.setText(AppResources.StringResources.icon_comment);
        }

        commentBtn.text2.setText(HomeStylerUtils.formatCount(commentsCount));
        commentBtn.setTag(AppResources.IdResources.newsStreamAssetId, item);
        commentBtn.setOnClickListener(commentClickListener);
    }

    /**
     * With a null url the view only gets the placeholder background; bindViewHolder calls this
     * with null first so a recycled row drops its old picture before the real download starts.
     */
    private void loadUserImage(String url, ImageView user_image, NewsStreamDetails pos) {
        if (url == null) {
            user_image.setBackgroundResource(AppResources.DrawableResources.comment_profile_image);
        } else {
        	// Each call makes its own downloader set to apply EXIF orientation and crop the
        	// picture to a circle, requesting it at the view's layout width and height.
        	final ImageDownloader imgDownloader = new ImageDownloader (activity, null, false);
        	imgDownloader.readExif = true;
        	imgDownloader.circleCrop = true;
        	imgDownloader.scaleType = 0;
        	// getLayoutParams must be non-null here, so the view has to come from an inflated
        	// layout that set its size.
        	imgDownloader.startDownload(url, user_image, user_image.getLayoutParams().width, user_image.getLayoutParams().height, true, null);
        }

        user_image.setTag(AppResources.IdResources.newsStreamAssetId, pos);
        user_image.setOnClickListener(userClickListener);
    }

    /**
     * With a null url the view shows the app logo centered on white; otherwise the downloader
     * fills the view at its layout size, and a ClearImageCallback bound to this view is attached
     * as the downloader's listener.
     */
    private void loadAssetImage(String url, ImageView assetImage, NewsStreamDetails pos) {
        if (url == null) {

            assetImage.setBackgroundColor(Color.WHITE);
            assetImage.setImageResource(AppResources.DrawableResources.logo_icon_home);
            assetImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {

        	final ImageDownloader imgDownloader = new ImageDownloader (activity, null, false);
        	imgDownloader.scaleType = 0;
        	imgDownloader.display(url, assetImage, assetImage.getLayoutParams().width, assetImage.getLayoutParams().height, true);
        	imgDownloader.listener = new ClearImageCallback(this, assetImage);


        }

        // Tag and listener are set whether or not a url was given, so a placeholder image still
        // opens the entry.
        assetImage.setTag(AppResources.IdResources.newsStreamAssetId, pos);
        assetImage.setOnClickListener(assetClickListener);
    }

    /**
     * Fills a holder already made for this activity type; the cast in each branch relies on
     * getItemViewType keeping rows of different types out of each other's recycling. Branches that
     * show pictures first load null images to reset a recycled row, then load the real ones.
     */
    private void bindViewHolder(String activityType, NewsStreamDetails details, ViewHolder holder) {


        // A featured design: the owner's picture and name, the design, date, like and comment
        // counts.
        if ("FEATURE".equals(activityType)) {


            FeaturedViewHolder h = (FeaturedViewHolder) holder;

            loadUserImage(null, h.userImage, details);
            loadAssetImage(null, h.designImage, details);

            //for our feed :
            if (isOwnProfile && currentUserId.equals(details.getOwnerId())) {
                bindAssetTitle(details, h.designName);

                h.userName.setVisibility(View.GONE);
                h.designLabel.setVisibility(View.GONE);
                h.yourDesignLabel.setVisibility(View.VISIBLE);
                h.designName.setVisibility(View.VISIBLE);

                //alignment rules :
                if (AppState.smallestWidthBucket == 720) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.RIGHT_OF, h.designName.getId());
                    lp.setMargins((int) activity.getResources().getDimension(AppResources.DimenResources.space_between_words), 0, 0, 0);
                    h.title.setLayoutParams(lp);
                }

            } else {

                bindUserName(details, h.userName, details.getOwnerName());
                h.userName.setVisibility(View.VISIBLE);
                h.designLabel.setVisibility(View.VISIBLE);
                h.yourDesignLabel.setVisibility(View.GONE);
                h.designName.setVisibility(View.GONE);

                //alignment rules
                if (AppState.smallestWidthBucket == 720) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.RIGHT_OF, h.designLabel.getId());
                    lp.setMargins((int) activity.getResources().getDimension(AppResources.DimenResources.space_between_words), 0, 0, 0);
                    h.title.setLayoutParams(lp);
                }
            }

            loadUserImage(details.getOwnerImage(), h.userImage, details);
            loadAssetImage(details.getAssetImage(), h.designImage, details);
            bindTimestamp(details, h.date);
            bindLikeButton(details, h.likeButton);
            bindCommentButton(details, h.commentButton);
        } else if ("LIKE".equals(activityType)) {
            LikeViewHolder h = (LikeViewHolder) holder;
            loadUserImage(null, h.userImage, details);
            loadAssetImage(null, h.designImage, details);

            //bind like news txt :
            if (isOwnProfile && currentUserId.equals(details.getOwnerId())) {
                h.title.setText(AppResources.StringResources.news_hearted_your_design_other);
            } else {
                h.title.setText(AppResources.StringResources.news_hearted_other_design_other);
            }

            loadUserImage(details.getActorImage(), h.userImage, details);
            bindUserName(details, h.userName, details.getActorName());
            // Done after the user name is bound; the "others" label sits beside it.
            bindOthersLikeText(details, h.othersLike, h.userName);
            bindAssetTitle(details, h.designName);
            loadAssetImage(details.getAssetImage(), h.designImage, details);
            bindTimestamp(details, h.date);
            bindLikeButton(details, h.likeButton);
            bindCommentButton(details, h.commentButton);
        } else if ("COMMENT".equals(activityType)) {
            CommentViewHolder h = (CommentViewHolder) holder;
            loadUserImage(null, h.userImage, details);
            loadAssetImage(null, h.designImage, details);

            //bind comment news txt :
            if (isOwnProfile && currentUserId.equals(details.getOwnerId())) {
                h.title.setText(AppResources.StringResources.news_commented_your_design);
            } else {
                h.title.setText(AppResources.StringResources.news_commented_other_design);
            }

            loadUserImage(details.getActorImage(), h.userImage, details);
            bindUserName(details, h.userName, details.getActorName());
            bindAssetTitle(details, h.designName);
            loadAssetImage(details.getAssetImage(), h.designImage, details);
            bindAssetDescription(details, h.body);
            bindCommentBox(details, h.commentSendButton, h.commentEditText);

            bindTimestamp(details, h.date);
            bindLikeButton(details, h.likeButton);
            bindCommentButton(details, h.commentButton);
        } else if ("FOLLOW".equals(activityType)) {

            FollowViewHolder h = (FollowViewHolder) holder;
            loadUserImage(null, h.userImage, details);

            //bind follow user news text
            if (isOwnProfile && currentUserId.equals(details.getOwnerId())) {
                h.title.setText(AppResources.StringResources.news_following_you);
                h.followingUserName.setVisibility(View.GONE);
                h.followButton.setVisibility(View.GONE);
                //Following: me
            } else {
                h.title.setText(AppResources.StringResources.news_following_other);
                h.followingUserName.setVisibility(View.VISIBLE);
                h.followButton.setVisibility(View.VISIBLE);
                //Following: him
            }

            loadUserImage(details.getActorImage(), h.userImage, details);
            bindUserName(details, h.userName, details.getActorName());
            bindOwnerName(details, h.followingUserName);
            // Outside the own-profile case this swaps the button and the "following" marker by the
            // viewer's followings.
            bindFollowButton(details, h.followButton, h.following);
            bindTimestamp(details, h.date);
        } else if ("ARTICLE".equals(activityType)) {
            ArticleViewHolder h = (ArticleViewHolder) holder;
            loadUserImage(null, h.userImage, details);
            loadAssetImage(null, h.designImage, details);

            h.title.setText(activity.getString(AppResources.StringResources.news_article_published, details.getAssetTitle()));

            loadUserImage(details.getOwnerImage(), h.userImage, details);
            bindAssetTitle(details, h.articleName);
            bindAssetText(details, h.articleDescription);
            loadAssetImage(details.getAssetImage(), h.designImage, details);

            bindLikeButton(details, h.likeButton);
            bindCommentButton(details, h.commentButton);
            bindTimestamp(details, h.date);
        } else if ("PUBLISH".equals(activityType)) {
            PublishedViewHolder h = (PublishedViewHolder) holder;
            loadUserImage(null, h.userImage, details);
            loadAssetImage(null, h.designImage, details);

            loadUserImage(details.getOwnerImage(), h.userImage, details);
            bindUserName(details, h.userName, details.getOwnerName());
            bindAssetTitle(details, h.designName);
            loadAssetImage(details.getAssetImage(), h.designImage, details);
            bindTimestamp(details, h.date);
            bindLikeButton(details, h.likeButton);
            bindCommentButton(details, h.commentButton);
        } else if ("NEW_USER".equals(activityType)) {
            // nothing to bind, the text is set when the row is created
        }
    }



    /**
     * Inflates the layout for the activity type and collects its child views into a new holder;
     * the holder argument is not read, only overwritten. An unrecognised type yields a pair with a
     * null row and the passed holder.
     */
    private Pair<View , ViewHolder> createViewHolder(String activityType, ViewHolder holder) {

        View row = null;

        // The context must be an Activity, since the inflater is taken from it.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        if ("FEATURE".equals(activityType)) {
            // Inflated with a null parent, so the row is built without layout params from the
            // list.
            row = inflater.inflate(AppResources.LayoutResources.news_stream_featured_design, null);
            FeaturedViewHolder h = new FeaturedViewHolder();

            //bind here the static parts
            h.userName = (TextView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignUserName);
            h.designLabel = (TextView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignStringDesign);
            h.yourDesignLabel = (TextView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignDesignStringYour);
            h.userImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignUserImage);
            h.designName = (TextView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignDesignName);
            h.designImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignDesignImage);
            h.date = (TextView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignDate);
            h.likeButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignLike);
            h.commentButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignComment);
            h.title = (TextView) row.findViewById(AppResources.IdResources.newsStreamFeaturedDesignTitle);

            holder = h;


        } else if ("LIKE".equals(activityType)) {
            row = inflater.inflate(AppResources.LayoutResources.news_stream_liked_design, null);
            LikeViewHolder h = new LikeViewHolder();

            h.userImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignUserImage);
            h.userName = (TextView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignUserName);
            h.title = (TextView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignTitle);
            h.othersLike = (TextView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignAndOthers);
            h.designName = (TextView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignDesignName);
            h.designImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignDesignImage);
            h.date = (TextView) row.findViewById(AppResources.IdResources.newsStreamLikedDesignDate);
            h.likeButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamLikedDesignLike);
            h.commentButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamLikedDesignComment);

            holder = h;


        } else if ("COMMENT".equals(activityType)) {
            row = inflater.inflate(AppResources.LayoutResources.news_stream_commented_design, null);
            CommentViewHolder h = new CommentViewHolder();

            h.userImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignUserImage);
            h.userName = (TextView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignUserName);
            h.title = (TextView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignTitle);
            h.designName = (TextView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignDesignName);
            h.designImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignDesignImage);
            h.body = (TextView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignBody);


            h.commentEditText = (EditText) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignET);
            h.commentSendButton = row.findViewById(AppResources.IdResources.newsStreamCommentedDesignCommentBtn);

            h.date = (TextView) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignDate);
            h.likeButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignLike);
            h.commentButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamCommentedDesignComment);

            holder = h;


        } else if ("FOLLOW".equals(activityType)) {
            row = inflater.inflate(AppResources.LayoutResources.news_stream_follow, null);
            FollowViewHolder h = new FollowViewHolder();

            h.userImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamFollowUserImage);
            h.userName = (TextView) row.findViewById(AppResources.IdResources.newsStreamFollowUserName);
            h.title = (TextView) row.findViewById(AppResources.IdResources.newsStreamFollowTitle);
            h.followingUserName = (TextView) row.findViewById(AppResources.IdResources.newsStreamFollowingOnUserName);
            h.followButton = (TextView) row.findViewById(AppResources.IdResources.newsStreamFollowFollowBtn);
            h.following = row.findViewById(AppResources.IdResources.newsStreamFollowFollowing);
            h.date = (TextView) row.findViewById(AppResources.IdResources.newsStreamFollowDate);

            holder = h;


        } else if ("ARTICLE".equals(activityType)) {
            row = inflater.inflate(AppResources.LayoutResources.news_stream_article, null);
            ArticleViewHolder h = new ArticleViewHolder();


            h.title = (TextView) row.findViewById(AppResources.IdResources.newsStreamArticleTitle);
            h.userImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamArticleUserImage);
            h.articleName = (TextView) row.findViewById(AppResources.IdResources.newsStreamArticleArticleName);
            h.articleDescription = (TextView) row.findViewById(AppResources.IdResources.newsStreamArticleArticleDescription);
            h.designImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamArticleDesignImage);
            h.date = (TextView) row.findViewById(AppResources.IdResources.newsStreamArticleDate);


            h.likeButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamArticleLike);
            h.commentButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamArticleComment);

            holder = h;


        } else if ("PUBLISH".equals(activityType)) {
            row = inflater.inflate(AppResources.LayoutResources.news_stream_published_design, null);
            PublishedViewHolder h = new PublishedViewHolder();

            h.userImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignUserImage);
            h.userName = (TextView) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignUserName);
            h.designName = (TextView) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignDesignName);
            h.designImage = (ImageView) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignDesignImage);
            h.date = (TextView) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignDate);
            h.likeButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignLike);
            h.commentButton = (IconAndTextViewExtended) row.findViewById(AppResources.IdResources.newsStreamPublishedDesignComment);


            holder = h;


        } else if ("NEW_USER".equals(activityType)) {
            row = inflater.inflate(AppResources.LayoutResources.news_stream_new_user_view, null);
            NewUserViewHolder h = new NewUserViewHolder();

            h.image = (ImageView) row.findViewById(AppResources.IdResources.newsStreamNewUserImage);
            h.text = (TextView) row.findViewById(AppResources.IdResources.newsStreamNewUserText);
            // Needed so taps on the link spans in this text reach them; a TextView without a
            // movement method does not pass touches to spans.
            h.text.setMovementMethod(LinkMovementMethod.getInstance());

                // see if we are white-label. For white-label, the string is different
            if (! ((Activity) getContext()).getResources().getBoolean( AppResources.BoolResources.showShorterWelcomeUser) ) {
                // true, if we DO NOT show shorter welcome user, in other words, if NOT white-label.
                h.text.setText(buildLinkedText(profileStrings.getString(AppResources.StringResources.new_user_news_stream)), TextView.BufferType.SPANNABLE);
            } else {
                // true, if we DO show shorter welcome user, in other words, if white-label.
                h.text.setText(buildLinkedText(profileStrings.getString(AppResources.StringResources.new_user_news_stream_white_label)), TextView.BufferType.SPANNABLE);
            }


            holder = h;

        } else if ("SPACE".equals(activityType)) {
            // Spacer rows have no views to look up; their holder exists only to give getView a
            // tag.
            row = inflater.inflate(AppResources.LayoutResources.news_stream_space, null);
            SpaceViewHolder h = new SpaceViewHolder();


            holder = h;

        }

        return new Pair<View, ViewHolder>(row, holder);
    }

    /**
     * Common base so createViewHolder can return, and rows can tag, any of the per-type holders.
     */
    static class ViewHolder {

    }

    /**
     * Must equal the number of distinct values getItemViewType returns, which are 0 through 7; a
     * value at or above this count would break the list's view recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }



    /**
     * Maps each activity type to a fixed recycling bucket; an unknown type, a null entry or a
     * position outside newsItems falls to 0, the COMMENT bucket, because the exception is
     * swallowed.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;

        try {
            String activityType = newsItems.get(position).getActivityType();

            if ("FEATURE".equals(activityType)) {
                type = 3;
            } else if ("LIKE".equals(activityType)) {
                type = 2;
            } else if ("COMMENT".equals(activityType)) {
                type = 0;
            } else if ("FOLLOW".equals(activityType)) {
                type = 1;
            } else if ("ARTICLE".equals(activityType)) {
                type = 5;
            } else if ("PUBLISH".equals(activityType)) {
                type = 4;
            } else if ("NEW_USER".equals(activityType)) {
                type = 6;
            } else if ("SPACE".equals(activityType)) {
                type = 7;
            }
        } catch (Exception ex) {

        }

        return type;
    }

    /**
     * Builds a Spannable with embedded links for up to 4 bracketed parts of the given string.
     * The brackets around each part are replaced by '\0' and the part between them gets a link span.
     *
     * @param originalString Simple String containing the linked parts in [ and ] brackets
     * @return the text with the link spans applied
     */
    private SpannableStringBuilder buildLinkedText(String originalString) {

        // Brackets are overwritten in place with '\0' rather than removed, so the string keeps its
        // length and each recorded index stays valid for setSpan.
        StringBuilder stringBuilder = new StringBuilder(originalString);

        int positions0[] = new int[]{0,0};
        int positions1[] = new int[]{0,0};
        int positions2[] = new int[]{0,0};
        int positions3[] = new int[]{0,0};

        // With the full welcome text the string must hold four bracket pairs, with the shorter
        // text two; each pair is found by searching again after the earlier brackets were
        // overwritten, so pairs are taken in order.
        if (! ((Activity) getContext()).getResources().getBoolean( AppResources.BoolResources.showShorterWelcomeUser) ) {
            // only if we are not shorter, in other words, if WE ARE NOT white-label:
            positions0[0] = stringBuilder.indexOf("[");
            positions0[1] = stringBuilder.indexOf("]");
            stringBuilder.setCharAt(positions0[0], '\0');
            stringBuilder.setCharAt(positions0[1], '\0');

            positions1[0] = stringBuilder.indexOf("[");
            positions1[1] = stringBuilder.indexOf("]");
            stringBuilder.setCharAt(positions1[0], '\0');
            stringBuilder.setCharAt(positions1[1], '\0');
        }

        // Example with "Tell [us] or [read]": this pair gives 5 and 8, the next gives 13 and 18,
        // and the spans later cover indices 5 to 7 and 13 to 17, that is the overwritten '[' plus
        // the word.
        positions2[0] = stringBuilder.indexOf("[");
        positions2[1] = stringBuilder.indexOf("]");
        stringBuilder.setCharAt(positions2[0], '\0');
        stringBuilder.setCharAt(positions2[1], '\0');

        positions3[0] = stringBuilder.indexOf("[");
        positions3[1] = stringBuilder.indexOf("]");
        stringBuilder.setCharAt(positions3[0], '\0');
        stringBuilder.setCharAt(positions3[1], '\0');

        // Span ends are exclusive, so each span ends just before the overwritten ']' and starts on
        // the overwritten '['.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(stringBuilder.toString());
        if (! ((Activity) getContext()).getResources().getBoolean( AppResources.BoolResources.showShorterWelcomeUser) ) {
            // only if we we do not skip these:
            spannableString.setSpan(new ProfessionalsLinkSpan(this), positions0[0], positions0[1], 0);
            spannableString.setSpan(new StreamTopicSpan(this), positions1[0], positions1[1], 0);
        }
        spannableString.setSpan(new FeedbackLinkSpan(this), positions2[0], positions2[1], 0);
        spannableString.setSpan(new HelpArticleSpan(this), positions3[0], positions3[1], 0);
        return spannableString;
    }

    /**
     * The item whose details are being fetched; it must be assigned before an "item details"
     * result arrives, since setResult writes the content into it and opens it.
     */
    Item pendingItem = null;

    @SuppressLint("NewApi")
	@Override
    public void setResult(Object result, String type ) {
    	
    	if (result==null) {
    		activity.onLoadFailed();
    		AppUtils.handleNoConnection(activity);
    		return;
    	}
    	
        // Other result types are ignored. The result must be a JSON string with a "content" field;
        // that content is stored on pendingItem, which then becomes the only entry of the shared
        // designItems list before the full screen view opens with "news stream" as its source.
        if ("item details".equals(type)) {
        	
        	try {
                JSONObject currentJsonObject = new JSONObject((String) result);
                String value = currentJsonObject.getString("content");
                pendingItem.setContent(value);

                AppState2.getInstance().designItems = new ArrayList<Item>();
                AppState2.getInstance().designItems.add(pendingItem);

                HomeStylerUtils.openFullScreen (activity, pendingItem, false, false, pendingItem.getItemType(), "news stream", false);

                RemoteApi.getInstance().dismissProgressDialog();		

            } catch (Exception ex) {
            	AppUtils.printException (activity, ex);
                RemoteApi.getInstance().dismissProgressDialog();
            }
       	}                
    }

    /**
     * ViewHolders
     */
    static class FeaturedViewHolder extends ViewHolder{
        TextView userName,designLabel,yourDesignLabel;
        ImageView userImage;
        TextView designName;
        ImageView designImage;
        TextView date;
        IconAndTextViewExtended likeButton;
        IconAndTextViewExtended commentButton;
        TextView title;
    }

    /**
     * Views of a like row; othersLike holds the "and N others" label.
     */
    static class LikeViewHolder extends ViewHolder{
        ImageView userImage;
        TextView userName,title;
        TextView othersLike;

        TextView designName;
        ImageView designImage;
        TextView date;
        IconAndTextViewExtended likeButton;
        IconAndTextViewExtended commentButton;
    }

    /**
     * Views of a comment row, including the reply field and its send button used by
     * bindCommentBox.
     */
    static class CommentViewHolder extends ViewHolder{
        ImageView userImage;
        TextView userName,title;
        TextView designName;
        ImageView designImage;
        TextView body;

        EditText commentEditText;
        View commentSendButton;

        TextView date;
        IconAndTextViewExtended likeButton;
        IconAndTextViewExtended commentButton;
    }

    /**
     * followButton and following are plain Views so either can be shown or hidden by
     * bindFollowButton.
     */
    static class FollowViewHolder extends ViewHolder{
        ImageView userImage;
        TextView userName,title,followingUserName;
        TextView date;

        View followButton,following;
    }

    static class ArticleViewHolder extends ViewHolder{
        TextView title;
        ImageView userImage,designImage;
        TextView articleName,articleDescription;
        TextView date;
        IconAndTextViewExtended likeButton,commentButton;
    }

    static class PublishedViewHolder extends ViewHolder{
        ImageView userImage;
        TextView userName,designName;
        ImageView designImage;
        TextView date;
        IconAndTextViewExtended likeButton,commentButton;
    }

    /**
     * The text is set once at creation with link spans; nothing rebinds it.
     */
    static class NewUserViewHolder extends ViewHolder{
        ImageView image;
        TextView text;
    }

    /**
     * Spacer rows have no child views to hold.
     */
    static class SpaceViewHolder extends ViewHolder{
    }
}
