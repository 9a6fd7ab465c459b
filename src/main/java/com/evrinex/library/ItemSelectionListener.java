/*
 * Item selection listener for DesignsStreamActivity whose two callbacks are empty, so selecting or
 * clearing a list item has no effect here.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class ItemSelectionListener implements OnItemSelectedListener
{
	final DesignsStreamActivity activity;
	
	ItemSelectionListener(final DesignsStreamActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{}
}
