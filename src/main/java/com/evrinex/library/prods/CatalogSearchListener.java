package com.evrinex.library.prods;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action listener for the products catalog search field
 * 
 */
/*package*/ class CatalogSearchListener implements TextView.OnEditorActionListener {
	
	final ProductsCatalogActivity activity;
	
	/**
	 * Constructor
	 * @param activity
	 */
	CatalogSearchListener(ProductsCatalogActivity activity){
		this.activity = activity;
	}

	/** 
	 * Runs the search when enter or the search action is pressed
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		boolean handled = false;
        try{
        	if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
	        	// the soft keyboard's search action comes without a key event
	        	if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
	        		
	        		// Filtering on ACTION_DOWN keeps the enter key from searching twice, once on
	        		// key down and once on key up.
	        		this.activity.search(textView.getText().toString());
	        	}
	        } 
			// Reported as handled for every action id, even those that run no search; only an
			// exception leaves it false.
			handled = true;
        } catch(Exception ex){
			ex.printStackTrace();
		}
		return handled;
	}
}
