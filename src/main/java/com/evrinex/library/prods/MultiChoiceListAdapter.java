/*
 * Shows a checkable list of names in one custom row layout, with labels kept in a parallel list
 * for lookup by position. The constructor stores both given lists in static fields, so every
 * instance reads the lists of the most recently built adapter. getView shows the last item in bold
 * without a check mark, and every other item in normal type with the checkbox selector.
 */
package com.evrinex.library.prods;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.evrinex.library.AppResources;

import java.util.ArrayList;

/**
 * Multiple choice list adapter
 * 
 */
public class MultiChoiceListAdapter extends ArrayAdapter<String> {
	
	/**
	 * Each constructor replaces these static lists, and getView and getLabel read them instead of
	 * the adapter's own data.
	 */
	public static ArrayList<String> items = new ArrayList<String>();
	public static ArrayList<String> labels = new ArrayList<String>();
	Activity activity;
	
	/**
	 * Constructor
	 * @param act
	 * @param names
	 * @param labels
	 */
	public MultiChoiceListAdapter(Activity act, ArrayList<String> names, ArrayList<String> labels) {
		super(act, AppResources.LayoutResources.simple_list_multiple_choise_custom, names);
		this.activity = act;
		MultiChoiceListAdapter.items = names;
		MultiChoiceListAdapter.labels = labels;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	public String getLabel(int position) {
		// Labels share their positions with items, so the labels list must be at least as long as
		// the items list.
		return MultiChoiceListAdapter.labels.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    ViewHolder holder = null;
	    
	    if (row == null) {
	    	LayoutInflater inflater = this.activity.getLayoutInflater();
	        row = inflater.inflate(AppResources.LayoutResources.simple_list_multiple_choise_custom, parent, false);
	        
	        holder = new ViewHolder();
	        
	        holder.checkbox = (CheckedTextView) row.findViewById(AppResources.IdResources.check);
	        
	        row.setTag(holder);
	    } else {
	        holder = (ViewHolder)row.getTag();
	    }
	    
	    holder.checkbox.setText(MultiChoiceListAdapter.items.get(position));
	    // the last item is shown bold and without a check mark
	    if (position == MultiChoiceListAdapter.items.size() - 1) {
	    	holder.checkbox.setTypeface(null, Typeface.BOLD);
	    	holder.checkbox.setCheckMarkDrawable(null);
	    } else {
	    	// Rows are recycled, so the type and check mark are set again here. Otherwise a row
	    	// that once showed the last item would stay bold with no check mark.
	    	holder.checkbox.setTypeface(null, Typeface.NORMAL);
	    	holder.checkbox.setCheckMarkDrawable(activity.getResources().getDrawable(AppResources.DrawableResources.checkbox_selector));
	    }
	    
	    return row;
	}
	
	static class ViewHolder {
       CheckedTextView checkbox;
    }
}
