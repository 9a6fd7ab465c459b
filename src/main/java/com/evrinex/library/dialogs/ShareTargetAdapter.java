/*
 * Shows each candidate share target as a row with its application's label and icon. Every item
 * must be a ResolveInfo, because getView casts each one. The same array backs ArrayAdapter, so
 * getItem hands those objects to ShareTargetClickListener.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.library.AppResources;

public class ShareTargetAdapter extends ArrayAdapter {

   Activity activity;
   Object[] items;
   int layoutResId;
   
   
   public ShareTargetAdapter(Activity activity, int layoutResourceId, Object[] data) {
   
       super(activity, layoutResourceId, data);
       this.activity = activity;
       this.items = data;
       this.layoutResId = layoutResourceId;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      
       LayoutInflater inflater = activity.getLayoutInflater();
      // A new row is inflated on each call without using convertView. Label and icon come from
      // applicationInfo, so two activities of one app show the same name and icon.
      View row = inflater.inflate(layoutResId, null);
       
       TextView txtTitle = (TextView) row.findViewById(AppResources.IdResources.shareName);

       txtTitle.setText((((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager())).toString());

       ImageView imageItem = (ImageView)row.findViewById(AppResources.IdResources.shareIcon);

       imageItem.setImageDrawable((((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager())));

      return row;

   }

}
