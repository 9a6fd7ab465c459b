/*
 * Opens the tapped article full screen. It first stores the fragment's whole item list in the
 * shared AppState2, then passes that list and the position on as well.
 */
package com.evrinex.library.myhome;

import android.view.View;
import android.widget.AdapterView;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;

class MyHomeItemClickListener implements AdapterView.OnItemClickListener {
	
	final ProfileGridFragment myHomeList;

	MyHomeItemClickListener(ProfileGridFragment myHomeList) {
		this.myHomeList = myHomeList;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Item item = myHomeList.items.get(position);
		(AppState2.getInstance()).categoryItems = myHomeList.items;
		HomeStylerUtils.openItemFullScreen(myHomeList.activity, item, false, "my home articles", myHomeList.items, position);
	}
	
}
