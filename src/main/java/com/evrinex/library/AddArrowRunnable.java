/*
 * Builds one arrow view for the analyze screen and runs as a Runnable. It inflates the arrow
 * layout, adds the view to the activity's arrowContainer, records it in the activity's arrowViews
 * list and starts it invisible. The type then picks the arrow's glyph string, its gravity inside
 * the FrameLayout, its tag and its touch listener.
 */
package com.evrinex.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class AddArrowRunnable implements Runnable {

	/**
	 * Chooses the branch in run(): 1 is left, 2 is top, 3 is right and 4 is bottom. Any other
	 * value leaves the arrow added and invisible, with no text, layout params or touch listener.
	 */
	private final int arrowType;
	final AnalyzeActivity activity;

	AddArrowRunnable(final AnalyzeActivity analyzeActivity, int type) {
		activity = analyzeActivity;
		arrowType = type;
	}

	@Override
	public void run() {
		LayoutInflater inflater = (LayoutInflater) activity    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    

		TextView arrowView = (TextView) inflater.inflate(AppResources.LayoutResources.analyze_arrow, null);

		activity.arrowContainer.addView(arrowView);
		arrowView.requestLayout();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Starts hidden; nothing in this runnable makes it visible.
		arrowView.setVisibility(View.INVISIBLE);

		activity.arrowViews.add(arrowView) ;

		switch (arrowType) {
				case 1: 
				{
					arrowView.setText(activity.getResources().getString(AppResources.StringResources.icon_real_scale_arrow_2));
					params.gravity=Gravity.LEFT| Gravity.CENTER;
					arrowView.setLayoutParams(params);
					arrowView.setTag("f1");
					activity.addArrowTouchListener(arrowView, arrowType);	
					break;
				}
				case 2: 
				{		
					arrowView.setText(activity.getResources().getString(AppResources.StringResources.icon_real_scale_arrow_4));
					params.gravity=Gravity.CENTER |Gravity.TOP;
					arrowView.setLayoutParams(params);
					arrowView.setTag("c1");
					activity.addArrowTouchListener(arrowView, arrowType);	
					break;
				}
				case 3: 
				{
					arrowView.setText(activity.getResources().getString(AppResources.StringResources.icon_real_scale_arrow_1));
					params.gravity=Gravity.RIGHT |Gravity.CENTER;
					arrowView.setLayoutParams(params);
					arrowView.setTag("f2");
					activity.addArrowTouchListener(arrowView, arrowType);
					break;
				}
				case 4: 
				{
					arrowView.setText(activity.getResources().getString(AppResources.StringResources.icon_real_scale_arrow_3));
					params.gravity=Gravity.CENTER|Gravity.BOTTOM;
					// Only the bottom arrow gets a margin, which lifts it off the bottom edge by a
					// dimension resource.
					params.bottomMargin = (int) activity.getResources().getDimension(AppResources.DimenResources.arrow_dist_from_bottom_screen);
					arrowView.setLayoutParams(params);
					arrowView.setTag("c4");
					activity.addArrowTouchListener(arrowView, arrowType);
					break;
				}
		}
	}
}
