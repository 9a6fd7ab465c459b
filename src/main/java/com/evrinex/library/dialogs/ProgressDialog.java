/*
 * Untitled dialog with a transparent window that shows a progress layout; its title text can be
 * changed while it is open. The title is set to the corner-analysis string when the owning
 * activity is an AnalyzeActivity, and a DialogDismissListener is attached.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrinex.library.AnalyzeActivity;
import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;

public class ProgressDialog extends Dialog {

	private Activity activity;

	private TextView titleView;

	public ProgressDialog(Activity context) {
		super(context);
		this.activity = context;

	    // Must run before setContentView below, because Android rejects window features requested
	    // after content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// inflate
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(AppResources.LayoutResources.progress_dialog, null);

		titleView = (TextView) v.findViewById(IdResources.progressDialogTitle);

		if (activity instanceof AnalyzeActivity) {
			titleView.setText(activity.getResources().getString(AppResources.StringResources.analyse_corners));
		}

		//set view
	    setContentView(v);

		setOnDismissListener(new DialogDismissListener(this));
	}

	public synchronized void updateTitle(String title) {
		titleView.setText(title);
	}

}
