/*
 * Grid adapter for a user's designs on a profile page. getView creates a view holder once for each
 * inflated cell and reuses it when the cell is recycled. It resets the cell, loads the thumbnail
 * from a local file or through an ImageDownloader, and sets the title, status text, badges and
 * edit control from the item's class and status code. The edit control gets a DesignClickListener
 * for its position, which reads this adapter's activity and fragment fields. Local items whose
 * path does not start with http are decoded from the app's private files.
 */
package com.evrinex.library.myhome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.DesignItem;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.NoLayoutRequestImageView;
import com.evrinex.library.util.parsedObjects.AutosaveItem;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

import java.io.FileInputStream;
import java.util.ArrayList;

public class MyDesignsAdapter extends ArrayAdapter<Item>
{
    /**
     * Package-private so that DesignClickListener can pass the activity and fragment to the item
     * dialog.
     */
    ProfilePageActivity profileActivity;
    DesignsFragment     designsListener;
    int displayMode;
    private ArrayList<Item> items;
    /**
     * When false, the edit control is hidden on inflation, and every call that makes it visible
     * again is guarded by this flag.
     */
    private boolean editable;
    /**
     * Semi-transparent dark gray in DARKEN mode.
     */
    private PorterDuffColorFilter darkenFilter;
    public MyDesignsAdapter(ProfilePageActivity activity, DesignsFragment listener, int Mode, ArrayList<Item> items, boolean canEdit)
    {
        // The same list is given to ArrayAdapter and kept in items, so getCount and getItem read
        // the list that getVisibleItems filters.
        super(activity, AppResources.LayoutResources.grid_design_item,items);
        
        this.profileActivity = activity;
        this.designsListener = listener;
        this.displayMode = Mode;
        this.editable = canEdit;
        this.items=items;
        darkenFilter = new PorterDuffColorFilter(0x88202020, PorterDuff.Mode.DARKEN);
    }
    
    /**
     * Returns a new list of every item that is not a DesignItem, in list order; an empty backing
     * list gives an empty result.
     */
    public ArrayList<Item> getVisibleItems()
    {
        ArrayList<Item> returnItems = new ArrayList<Item>();
        for (int i=0; i< items.size(); i++)
        {
            Item item = items.get(i);
            if (!(item instanceof DesignItem))
            {
                returnItems.add(item);
            }
        }
        return returnItems;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DesignViewHolder holder=null;
        Bitmap bitmap = null;
        // Fresh cell: every child view is looked up once, and the holder is stored as the view's
        // tag, so recycled cells skip findViewById.
        if (convertView == null)
        {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(AppResources.LayoutResources.grid_design_item, null);
            holder = new DesignViewHolder();
            holder.editFlag = (TextView) convertView.findViewById(AppResources.IdResources.editFlag);
            holder.image = (NoLayoutRequestImageView) convertView.findViewById(AppResources.IdResources.iso);
            holder.status = (TextView) convertView.findViewById(AppResources.IdResources.textSavedDesignStatus);
            holder.title = (TextView) convertView.findViewById(AppResources.IdResources.txtDesignTitle);
            holder.likesView = (IconAndTextViewExtended) convertView.findViewById(AppResources.IdResources.savedDesignLikes);
            holder.commentsView = (IconAndTextViewExtended) convertView.findViewById(AppResources.IdResources.savedDesignComments);
            holder.featuredBadge = (ImageView) convertView.findViewById(AppResources.IdResources.designFeaturedBadge);
            holder.autosaveText = convertView.findViewById(AppResources.IdResources.designAutosaveText);
            
            if (!editable)
            {
                holder.editFlag.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
            
        }
        else
        {
            // Recycled cell: the previous design's image, tag and texts are cleared so content
            // from another position does not show while the new image loads.
            holder = (DesignViewHolder) convertView.getTag();
            holder.image.setImageBitmap(null);
            holder.image.setTag("");
            holder.status.setText(null);
            holder.title.setText(null);
        }
        
        // These resets run for both new and recycled cells, because the status handling below only
        // turns the featured badge and autosave text on, never off.
        holder.image.getBackground().setColorFilter(null);
        holder.image.setImageResource(0);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.featuredBadge.setVisibility(View.GONE);
        holder.autosaveText.setVisibility(View.GONE);
        
        // A position at or past the current count is logged together with the count, and no cell
        // is returned.
        if (position >= this.getCount()) {
            AnalyticsLogger.logDeviceEvent(new String[] {"Error-GetView out of bounds!", "MyDesignsAdapter", "Position: " + String.valueOf(position), "Count: " + String.valueOf(this.getCount())});
            return null;
            
        }
        
        Item item = getItem(position);
        if (item != null)
        {
            
            String design_id = item.getItemID();
            final String url = item.getUrl();
            
            // Only a local item whose url does not start with "http" is decoded from storage; a
            // url starting with http always goes to the downloader, even for local items.
            if (item.isLocal() && !url.startsWith("http")) {
                bitmap = loadLocalBitmap(url);
            }
            // A null bitmap, from a remote item or from a failed decode, falls through to the
            // downloader.
            if (bitmap != null) {
                //if bitmap already exists then display it directly
                holder.image.setImageBitmap(bitmap);
            } else {
                //otherwise download it
                ImageDownloader iDown = new ImageDownloader(profileActivity, design_id, false);
                
                // An id found in selectedIds is used once: it is removed from the set, and this
                // single load runs with storeInCache off and cacheBreak on, so later binds of that
                // id use the default settings.
                if (AppState2.selectedIds.contains(item.getItemID())) {
                    AppState2.selectedIds.remove(item.getItemID());
                    iDown.storeInCache = false;
                    iDown.cacheBreak = true;
                }
                iDown.scaleType = 1;
                // The requested size comes from the image view's layout params, so it is the
                // declared width and height rather than a measured size.
                iDown.display(url, holder.image,
                        holder.image.getLayoutParams().width, holder.image.getLayoutParams().height, true);
            }
            
            profileActivity.bindLikeCounts(holder.likesView, item);
            holder.title.setText(item.getTitle());
            holder.status.setVisibility(View.VISIBLE);
            
            // Offline saves are checked before the status switch, so their status code is never
            // read; they always get the offline label and dimmed, disabled counters.
            if (item instanceof OfflineSaveItem) {
                holder.status.setText(profileActivity.getResources().getString(AppResources.StringResources.offline_design_status));
                holder.status.setTextColor(profileActivity.getResources().getColor(AppResources.ColorResources.profile_designs_offline));
                if (editable) {
                    holder.editFlag.setVisibility(View.VISIBLE);
                }
                dimLikeAndComment(holder);
            } else {
            
                // Status 0 is a private save, and autosaves get their own label plus the autosave
                // text; 1 shows no status text; 3 shows the featured badge and removes the edit
                // control even when editable; any other value hides the status, edit control and
                // counters.
                switch (item.getStatus()) {
                case 0: //private save
                    if (item instanceof AutosaveItem) {
                        holder.autosaveText.setVisibility(View.VISIBLE);
                        holder.status.setText(profileActivity.getResources().getString(AppResources.StringResources.autosave_status));
                        holder.status.setTextColor(profileActivity.getResources().getColor(AppResources.ColorResources.profile_designs_public));
                        if (editable) {
                            holder.editFlag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.status.setText(profileActivity.getResources().getString(AppResources.StringResources.unpublish));
                        holder.status.setTextColor(profileActivity.getResources().getColor(AppResources.ColorResources.profile_designs_private));
                        if (editable) {
                            holder.editFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    dimLikeAndComment(holder);
                    break;
                
                case 1:
                    holder.status.setVisibility(View.INVISIBLE);
                    if (editable) {
                        holder.editFlag.setVisibility(View.VISIBLE);
                    }
                    enableLikeAndComment(holder);
                    break;
                case 3: //is featured
                    holder.featuredBadge.setVisibility(ImageView.VISIBLE);
                    holder.status.setText(profileActivity.getResources().getString(AppResources.StringResources.featured));
                    holder.status.setTextColor(profileActivity.getResources().getColor(AppResources.ColorResources.profile_designs_featured));
                    holder.editFlag.setVisibility(View.GONE);
                    enableLikeAndComment(holder);
                    break;
                default: //no clue...hide!
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.editFlag.setVisibility(View.INVISIBLE);
                    holder.likesView.setVisibility(View.GONE);
                    holder.commentsView.setVisibility(View.GONE);
                    break;
                }
            }
            // Counts are formatted after the switch for every status, including the ones whose
            // counters were hidden.
            holder.likesView.text2.setText(HomeStylerUtils.formatCount(item.getLikes()));
            holder.commentsView.text2.setText(HomeStylerUtils.formatCount(item.getComments()));


            
            // A new listener is set on each bind, so a recycled cell always acts on its current
            // position.
            holder.editFlag.setOnClickListener(new DesignClickListener(this, position, holder));
            
            holder.likesView.setVisibility(View.GONE);
            holder.commentsView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Shows the counters at half opacity and disables them; used for offline and private saves.
     */
    private void dimLikeAndComment(DesignViewHolder holder)
    {
        holder.likesView.setVisibility(View.VISIBLE);
        holder.commentsView.setVisibility(View.VISIBLE);
        holder.likesView.setAlpha(.5f);
        holder.commentsView.setAlpha(.5f);
        holder.likesView.setEnabled(false);
        holder.commentsView.setEnabled(false);
        
    }
    
    /**
     * Shows the counters at full opacity and enables them; used for status 1 and featured designs.
     */
    private void enableLikeAndComment(DesignViewHolder holder)
    {
        holder.likesView.setVisibility(View.VISIBLE);
        holder.commentsView.setVisibility(View.VISIBLE);
        holder.likesView.setAlpha(1);
        holder.commentsView.setAlpha(1);
        holder.likesView.setEnabled(true);
        holder.commentsView.setEnabled(true);
        
    }
    
    /**
     * Opens the path relative to the activity's private files directory. Any failure, such as a
     * missing file, gives null, and BitmapFactory also returns null for data it cannot decode.
     * Errors on close, including when the file never opened, are ignored.
     */
    private Bitmap loadLocalBitmap(String path) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = profileActivity.openFileInput(path);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception ex) {
            //ignore, just return null
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
    
    
    /**
     * There is a single cell layout, so every recycled view is a grid_design_item whose tag casts
     * to DesignViewHolder.
     */
    @Override
    public int getViewTypeCount()
    {
    	return 1;
    }
    @Override
    public int getItemViewType(int position)
    {
    	return 0;
    }
    
    
    /**
     * Child views of one grid cell, stored as that cell's tag.
     */
    static class DesignViewHolder
    {
        NoLayoutRequestImageView image;
        TextView editFlag;
        TextView status;
        TextView title;
        IconAndTextViewExtended likesView;
        IconAndTextViewExtended commentsView;
        ImageView featuredBadge;
        View autosaveText;
        
    }
}
