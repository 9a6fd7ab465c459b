/*
 * Keeps the products adapter informed of flinging and asks for the next page of products when the
 * list is scrolled to its end. onScrollStateChanged sets the adapter's flinging flag only during a
 * fling. onScroll acts only while online. It needs a non-empty adapter whose count is a whole
 * number of pages, a visible last row, and shared paging state that is not loading and has more.
 * It then marks the state as loading and requests the next page at an offset equal to the current
 * count, by category or by the adapter's search query.
 */
package com.evrinex.library.prods;

import android.widget.AbsListView;

import com.evrinex.library.comms.ProductsByCategoryLoader;
import com.evrinex.library.util.AppState;

/**
 * Scroll event listener
 * 
 */
/*package*/ class CatalogScrollListener implements AbsListView.OnScrollListener {
	
	final ProductsCatalogActivity activity;
	
	/**
	 * Constructor
	 * 
	 * @param activity The profucts catalogs activity
	 */
	CatalogScrollListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// The view is not scrolling
		case SCROLL_STATE_IDLE:
			// Idle and touch scrolling both clear the flag, so only a fling sets it.
			this.activity.productsAdapter.flinging = false;
			break;
		// User is scroling
		case SCROLL_STATE_TOUCH_SCROLL:
			this.activity.productsAdapter.flinging = false;
			break;
		// The view was not scrolling but the user flung the view
		case SCROLL_STATE_FLING:
			this.activity.productsAdapter.flinging = true;
			break;
		}
	}
	
	/**
	 * Implement the onScroll Listener
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(AppState.isOnline()){
			// Loads the next page when the end of a full page has been reached
			if(this.activity.productsAdapter != null){
				if(this.activity.productsAdapter.getCount() > 0){
					// A count that is not a whole number of pages fails here, so no further page
					// is requested. If PAGE_SIZE were 20, a count of 40 passes and 37 does not.
					if(this.activity.productsAdapter.getCount()%ProductsCatalogActivity.PAGE_SIZE == 0){
						// Passes once the last visible row reaches the end of the list.
						if((firstVisibleItem + visibleItemCount) >= totalItemCount){
							if (!this.activity.productsAdapter.pagingState.loading && this.activity.productsAdapter.pagingState.hasMore) {
								// The flag is set before the request starts, so later onScroll
								// calls made while the last row stays visible skip this branch.
								this.activity.productsAdapter.pagingState.loading = true;
								int countTmp = this.activity.productsAdapter.getCount();
								synchronized (this.activity.productsAdapter.pagingState) {
									// Guards against asking twice for the same offset. With a
									// count of 40, the offset becomes 40 once, and a later call at
									// 40 does nothing.
									if(this.activity.productsAdapter.pagingState.lastCount != countTmp){
										this.activity.productsAdapter.pagingState.lastCount = countTmp;
										this.activity.productsAdapter.pagingState.offset = countTmp;	
										
										if(this.activity.productsAdapter.searchQuery == null){
											// The loader gets its arguments as strings: the
											// category id, "true", the offset and the page size.
											new ProductsByCategoryLoader(this.activity, this.activity.productsAdapter.getProducts(), this.activity.productsAdapter).execute(this.activity.productsAdapter.categoryId, String.valueOf(true), String.valueOf(this.activity.productsAdapter.pagingState.offset), String.valueOf(ProductsCatalogActivity.PAGE_SIZE));
										}else{
											this.activity.loadSearchPage(this.activity.productsAdapter.searchQuery, this.activity.productsAdapter.pagingState.offset);
										}
									}
								}
							}			
						}
					}
				}
			}
		}
		
	}
	
};
