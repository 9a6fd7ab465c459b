/*
 * Binds rows of design items from the shared DesignStreamLayout singleton to list views, laying
 * out each row as a group of tiles built for its item count. getView reuses a recycled row only
 * when its holder count matches the row. Otherwise it builds a new layout and caches each tile's
 * child views in holders. It then fills every tile with images, like and comment counts and
 * type-specific visibility, and prefetches images for the rows that follow. Taps on tile images
 * come to this class, and taps on the other controls go to listener objects built in the
 * constructor, which reach back through the adapter to its activity.
 */
package com.evrinex.library;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.DesignStreamLayout;
import com.evrinex.library.util.DesignStreamLayout.ItemRow;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.parsedObjects.Item;

import java.util.ArrayList;

/**
 * DesignStreamAdapter
 */
public class DesignStreamAdapter extends BaseAdapter implements View.OnClickListener
{

    /**
     * host activity
     */
    DesignsStreamActivity activity;

    /**
     * rows shown by the adapter
     */
    public ArrayList<ItemRow> rows = new ArrayList<ItemRow>();
    /**
     * Gates only the prefetch step at the end of getView; the images of the tiles being bound are
     * requested either way.
     */
    public boolean loadImages = true;
    /**
     * False when the host's itemsType is "3" or "4"; it hides user thumbnails, skips their
     * download and re-anchors tile titles.
     */
    private boolean showThumbnails = true;

    /**
     * Constructor
     * 
     * @param activityArg
     *            activityArg
     */
    public DesignStreamAdapter(DesignsStreamActivity activityArg)
    {
        super();
        activity = activityArg;

        // Takes the singleton's list object itself rather than a copy, so changes made to that
        // list are what getCount and getView see; the empty list from the field initializer is
        // dropped.
        rows = DesignStreamLayout.getInstance().rows;
        // itemsType "3" or "4" turns thumbnails off; "4" additionally hides each tile's title and
        // button layout and its user panel in getView.
        showThumbnails = !"4".equals(activity.itemsType) && !"3".equals(activity.itemsType);

        // Listeners.
        darkenFilter = new PorterDuffColorFilter(0x44202020, PorterDuff.Mode.DARKEN);
        touchListener = new DesignStreamTouchListener(this);
        longClickListener = new DesignStreamLongClickListener(this);
        likeClickListener = new LikeClickListener(this);
        commentClickListener = new CommentClickListener(this);
        profileClickListener = new ProfileClickListener(this);
        shareClickListener = new ShareClickListener(this);
        redesignClickListener = new RedesignClickListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // Counts rows, not items; each row holds several tiles.
        return rows.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount()
    {
        // Matches the four distinct values getItemViewType can return (0 to 3).
        return 4;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position)
    {
        try
        {
            ItemRow row = rows.get(position);
            int items = row.items.size();
            // Maps item count to view type: 5 gives 0, 3 gives 3, 2 gives 1, and any other count
            // gives 2. For example, a 4-item row and a 1-item row both get type 2, so ListView may
            // hand either one's view to the other; getView checks for that.
            return items == 5 ? 0 : items == 3 ? 3 : items == 2 ? 1 : 2;
        }
        catch (Exception e)
        {
            // Any failure reading the row, such as a position past the end, falls back to type 2.
            return 2;
        }
    }

    /**
     * Stored as the row layout's tag so a recycled row gives back its tile holders in tile order.
     */
    static class RowHolder
    {
        ArrayList<ItemViewHolder> holders;
    }

    /**
     * Caches one tile's child views so a recycled row is rebound without walking the view tree
     * again.
     */
    static class ItemViewHolder
    {
        ImageView image;
        TextView title;
        IconAndTextViewExtended likeButton, commentButton;
        ImageView userImage;
        View shareButton, redesignButton;
        RelativeLayout typeIconLayout, descriptionLayout;
        TextView typeTitle, typeDescription;
    }

    /**
     * Set to each tile's holder in turn during binding, so after getView it holds the last tile
     * bound.
     */
    ItemViewHolder currentHolder;

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RowHolder mainHolder = null;
        View view = convertView;
        // For a position past the end of rows, nothing is bound and convertView is returned as
        // given, which may be null.
        if (position < rows.size())
        {
            ItemRow row = rows.get(position);
            int itemCount = row.items.size();

            // generate view layout if view is null or was built for another item count
            if (convertView == null || ((RowHolder) convertView.getTag()).holders.size() != itemCount)
            {
                // Reached when there is no recycled view or its holder count differs from this
                // row's item count, which view type 2 allows; the layout is built from the config
                // entry matching the item count.
                RelativeLayout mainLayout = DesignStreamLayout.getInstance().buildLayout(this.activity, DesignStreamLayout.getInstance().config.layoutList.findByRectCount(itemCount));
                view = mainLayout;
                mainHolder = new RowHolder();
                mainHolder.holders = new ArrayList<ItemViewHolder>(itemCount);

                // loop over every item view element
                for (int i = 0; i < itemCount; i++)
                {
                    // create holder
                    ItemViewHolder holder = new ItemViewHolder();
                    mainHolder.holders.add(holder);

                    // Tile children are reached by fixed index: 0 image, 1 the title plus a layout
                    // holding like (0) and comment (1) buttons, 2 type icon, 3 description block
                    // (title at 0, text at 2), 4 user panel, 5 share, 6 redesign. Any change to
                    // the built layout's child order breaks these casts.
                    holder.image = (ImageView) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(0);
                    holder.image.setOnClickListener(this);
                    holder.image.setOnTouchListener(touchListener);
                    // The long-click listener darkens the image and the touch listener clears the
                    // darkening on release or cancel.
                    holder.image.setOnLongClickListener(longClickListener);

                    holder.title = (TextView) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(1)).getChildAt(0);

                    holder.likeButton = (IconAndTextViewExtended) ((RelativeLayout) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(1)).getChildAt(1)).getChildAt(0);
                    holder.likeButton.setOnClickListener(likeClickListener);

                    holder.commentButton = (IconAndTextViewExtended) ((RelativeLayout) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(1)).getChildAt(1)).getChildAt(1);
                    holder.commentButton.setOnClickListener(commentClickListener);

                    holder.typeIconLayout = (RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(2);
                    holder.descriptionLayout = (RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(3);
                    holder.typeTitle = (TextView) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(3)).getChildAt(0);
                    holder.typeDescription = (TextView) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(3)).getChildAt(2);

                    holder.userImage = (ImageView) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(4)).getChildAt(0);
                    holder.userImage.setOnClickListener(profileClickListener);

                    if (!showThumbnails)
                    {
                        // Without thumbnails the user image is removed and the title is
                        // re-anchored to the left with a margin, vertically centred, and kept left
                        // of the like and comment layout so they don't overlap.
                        holder.userImage.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int margin = (int) activity.getResources().getDimension(DimenResources.designstream_bottom_user_image_pad);
                        titleLayoutParams.leftMargin = margin;
                        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, ((RelativeLayout) ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(1)).getChildAt(1)).getId());

                        holder.title.setLayoutParams(titleLayoutParams);
                    }

                    // For itemsType "4" both the title and button layout (child 1) and the user
                    // panel (child 4) are hidden for every tile.
                    if ("4".equals(activity.itemsType))
                    {
                        ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(1)).setVisibility(View.GONE);
                        ((RelativeLayout) ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(4)).setVisibility(View.GONE);
                    }

                    holder.shareButton = ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(5);
                    holder.shareButton.setOnClickListener(shareClickListener);

                    holder.redesignButton = ((FrameLayout) mainLayout.getChildAt(i)).getChildAt(6);
                    holder.redesignButton.setOnClickListener(redesignClickListener);
                }
                // The tag is what the reuse branch below reads back from convertView.
                mainLayout.setTag(mainHolder);
            }
            else
            {
                view = (RelativeLayout) convertView;
                // A recycled view already holds one holder per item, so only the data binding
                // below runs.
                mainHolder = (RowHolder) view.getTag();
            }

            // loop over existing/new holders to update data
            for (int i = 0; i < mainHolder.holders.size(); i++)
            {
                // get holder
                ItemViewHolder holder = mainHolder.holders.get(i);
                currentHolder = holder;

                // check item in holder
                if (i > row.items.size() - 1)
                {
                    break;
                }

                // load image thumbnail
                Item item = row.items.get(i);
                // The main image is keyed by item id with the memory cache turned off, and it is
                // requested at the size the layout gave the image view.
                ImageDownloader downloader = new ImageDownloader(activity, item.getItemID(), false);
                downloader.useMemoryCache = false;
                downloader.displayAndClear(item.getUrl(), holder.image, holder.image.getLayoutParams().width, holder.image.getLayoutParams().height, true);
                // onClick reads this tag to know which item to open.
                holder.image.setTag(IdResources.itemId, item);

                // load user thumbnail
                String userThumb = item.getUserThumb();
                // Recycled views keep the old background and any darken filter set by
                // ProfileClickListener, so both are reset before any new thumbnail is requested.
                holder.userImage.setBackgroundResource(DrawableResources.comment_profile_image);
                holder.userImage.getBackground().setColorFilter(null);
                // A thumbnail is fetched only when the URL is non-null, non-empty, not the literal
                // text "null" and thumbnails are on; it is cached under "thumb" plus the user id
                // and circle-cropped.
                if (userThumb != null && !userThumb.equals("") && !userThumb.equals("null") && showThumbnails)
                {
                    downloader = new ImageDownloader(activity, "thumb" + item.getUserID(), false);
                    downloader.readExif = true;
                    downloader.circleCrop = true;

                    downloader.startDownload(userThumb, holder.userImage, holder.userImage.getLayoutParams().width, holder.userImage.getLayoutParams().height, true, null);

                }
                holder.userImage.setTag(IdResources.itemId, item);

                // share and redesign buttons tag
                holder.shareButton.setTag(IdResources.itemId, item);
                // Share and redesign listeners get both the item and the tile image, because they
                // read the loaded picture from that image's background.
                holder.shareButton.setTag(IdResources.itemImage, holder.image);
                holder.redesignButton.setTag(IdResources.itemId, item);
                holder.redesignButton.setTag(IdResources.itemImage, holder.image);

                // Liked state comes from the current user's list of liked item ids; a match also
                // marks the item itself as liked.
                if (AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs().contains(item.getItemID()))
                {
                    item.setLikedOnUser(true);
                    holder.likeButton.text1.setText(StringResources.icon_like);
                    holder.likeButton.text1.setTextColor(activity.getResources().getColor(ColorResources.like_button_liked));
                    holder.likeButton.setSelected(true);
                }
                else
                {
                    holder.likeButton.text1.setText(StringResources.icon_like_off);
                    holder.likeButton.text1.setTextColor(activity.getResources().getColor(ColorResources.like_button_not_liked));
                    holder.likeButton.setSelected(false);
                }

                // The count shown is formatted by HomeStylerUtils.formatCount from the item's like
                // total.
                holder.likeButton.text2.setText(HomeStylerUtils.formatCount(item.getLikes()));
                holder.likeButton.setTag(IdResources.itemId, item);

                int comments = item.getComments();
                // Only a count of exactly zero switches to the "off" comment icon.
                if (comments == 0)
                {
                    holder.commentButton.text1.setText(StringResources.icon_comment_off);
                }
                else
                {
                    holder.commentButton.text1.setText(StringResources.icon_comment);
                }

                holder.commentButton.text2.setText(HomeStylerUtils.formatCount(comments));
                holder.commentButton.setTag(IdResources.itemId, item);

                // show/hide fields according to item type
                if ("1".equals(item.getItemType()))
                {
                    // Type "1" keeps the title under the image, hides the description block but
                    // keeps its space, and shows redesign instead of share; type "2" is the same
                    // but with share instead of redesign.
                    holder.descriptionLayout.setVisibility(View.INVISIBLE);
                    holder.typeTitle.setText("");
                    holder.typeDescription.setText("");
                    holder.typeIconLayout.setBackgroundResource(DrawableResources.round_circle_3d);
                    holder.title.setText(item.getTitle());
                    holder.shareButton.setVisibility(View.GONE);
                    holder.redesignButton.setVisibility(View.VISIBLE);
                }
                else if ("2".equals(item.getItemType()))
                {
                    holder.descriptionLayout.setVisibility(View.INVISIBLE);
                    holder.typeTitle.setText("");
                    holder.typeDescription.setText("");
                    holder.typeIconLayout.setBackgroundResource(DrawableResources.round_circle_image);
                    holder.title.setText(item.getTitle());
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.redesignButton.setVisibility(View.GONE);
                }
                else if ("3".equals(item.getItemType()))
                {
                    // Type "3" moves title and description into the description block, blanks the
                    // lower title and shows share.
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                    holder.typeTitle.setText(item.getTitle());
                    holder.typeDescription.setText(item.getDescription());
                    holder.typeIconLayout.setBackgroundResource(DrawableResources.round_circle_article);
                    holder.title.setText("");
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.redesignButton.setVisibility(View.GONE);
                }
                else if ("4".equals(item.getItemType()))
                {
                    // Type "4" sets only the two buttons; other types change none of the
                    // visibility set above.
                    holder.shareButton.setVisibility(View.GONE);
                    holder.redesignButton.setVisibility(View.VISIBLE);
                }
            }

            // prefetch images
            if (loadImages)
            {
                // Prefetches the next N rows, N from config with a default of 5; e.g. at position
                // 10 with 5, rows 11 to 15 that exist are requested. No target view is passed, and
                // sizes come from the layout for that row's count and the 1-based tile index j +
                // 1.
                int preload = HomeStylerUtils.getConfigInt("general", "designStreamPreFetchCount", 5);
                for (int i = 1; i <= preload; i++)
                {
                    if (position + i < rows.size())
                    {
                        ItemRow prefetchRow = rows.get(position + i);
                        int prefetchItemCount = prefetchRow.items.size();

                        for (int j = 0; j < prefetchItemCount; j++)
                        {
                            Item item = prefetchRow.items.get(j);
                            ImageDownloader pDownloader = new ImageDownloader(activity, item.getItemID(), false);
                            ArrayList<Integer> size = DesignStreamLayout.getInstance().getItemSizes(
                                    activity, DesignStreamLayout.getInstance().config.layoutList.findByRectCount(prefetchItemCount),
                                    j + 1);
                            pDownloader.displayWithButton(item.getUrl(), null, size.get(0), size.get(1), true, null, true, false);
                        }
                    }
                }
            }
        }

        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        return rows.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id names a slot, not a particular row's content.
        return position;
    }

    /**
     * Listeners
     */
    private static View.OnClickListener likeClickListener;
    private static View.OnClickListener commentClickListener;
    private static View.OnClickListener profileClickListener;
    private static View.OnClickListener shareClickListener;
    private static View.OnClickListener redesignClickListener;
    private static View.OnTouchListener touchListener;
    private static View.OnLongClickListener longClickListener;

    /**
     * filter that darkens a pressed image
     */
    static PorterDuffColorFilter darkenFilter;

    /**
     * Shows a like icon floating up from the like button.
     * 
     * @param image
     */
    final void showLikeAnimation(IconAndTextViewExtended image)
    {
        // The temporary view copies the like button's icon font and pixel size so the floating
        // icon matches it.
        TextView tmpTextView = new TextView(activity);
        tmpTextView.setTypeface(image.text1.getTypeface());
        tmpTextView.setText(StringResources.icon_like);
        tmpTextView.setTextColor(activity.getResources().getColor(ColorResources.like_button_liked));
        tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, image.text1.getTextSize());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

        int[] loc = new int[2];
        image.getLocationOnScreen(loc);
        int bottomBackgroundHeight = (int) activity.getResources().getDimension(DimenResources.designstream_bottom_bck_height);
        int top = (int) activity.getResources().getDimension(DimenResources.users_likes_design_stream_animate_top_margin);
        int finalMargin = bottomBackgroundHeight + top;
        lp.leftMargin = loc[0];
        // Placed at the button's screen position, raised by the bottom background height plus a
        // top margin; e.g. a button at y 900 with 60 and 20 gives a top margin of 820.
        lp.topMargin = loc[1] - finalMargin;
        // Stays invisible until the animation makes it visible; the listener on the translate
        // animation is given this view.
        tmpTextView.setVisibility(View.INVISIBLE);
        activity.designStreamFrameLayout.addView(tmpTextView, lp);

        // animation
        Animation translate = new TranslateAnimation(0, 0, 0, -250);
        translate.setAnimationListener(new LikeAnimationListener(this, tmpTextView));
        translate.setDuration(700);
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(500);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        // setAnimation does not start at once; the set begins when the view is next drawn.
        tmpTextView.setAnimation(set);
    }

    /**
     * onClick
     * 
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Only tile images are given this listener, so the cast holds; the background is darkened
        // only when one is set.
        ImageView imageView = (ImageView) v;
        Drawable background = ((ImageView) v).getBackground();
        if (background != null)
        {
            imageView.getBackground().setColorFilter(darkenFilter);
        }

        // open full screen
        AnalyticsLogger.logFlurryEvent("design stream item click");
        Item item = (Item) v.getTag(IdResources.itemId);
        HomeStylerUtils.openFullScreen(activity, item, false, true, activity.itemsType, "designs stream", false);
    }
}
