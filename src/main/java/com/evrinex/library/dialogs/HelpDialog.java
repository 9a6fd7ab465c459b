/*
 * Shows a fullscreen help screen chosen by helpId (1, 2 or 3), dismissed by tapping its container.
 * Since getDialogLayout is not overridden, BaseDialog builds no frame, and this class sets the
 * content view itself. show notifies a StatusCallback context through onStart, and
 * HelpDismissListener2 pairs that with onStop on dismissal, after recording the screen as
 * "notShow" and showing nextDialog if one is set.
 */
package com.evrinex.library.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.StatusCallback;

/**
 * Help screen dialog
 *
 */
public class HelpDialog extends BaseDialog {
	
	private RelativeLayout container;
	/**
	 * Shown by the dismiss listener after this dialog closes, so it must be assigned before
	 * dismissal to chain screens.
	 */
	public Dialog nextDialog;
	private Context context;
	
	/**
	 * Shows one of the fullscreen help screens, chosen by the help id.
	 * 
	 * @param context The context
	 * @param helpId The help id, to determine which screen to support here
	 */
	public HelpDialog(Context context, final int helpId) {
		super(context,AppResources.StyleResources.custom_dialog_fullscreen);
		this.context = context;
		// Each case loads a different help layout; each layout is expected to contain a
		// dialog_container view.
		switch(helpId){
		
			case 1: {
				this.setContentView(AppResources.LayoutResources.help_screen_3d_item);
				container = (RelativeLayout)this.findViewById(AppResources.IdResources.dialog_container);
			}
			break;
			
			case 2: {
				this.setContentView(AppResources.LayoutResources.help_screen_camera);
				container = (RelativeLayout)this.findViewById(AppResources.IdResources.dialog_container);
			}
			break;
			
			case 3: {
				this.setContentView(AppResources.LayoutResources.help_screen_paint);
				container = (RelativeLayout)this.findViewById(AppResources.IdResources.dialog_container);
			}
			break;
			
			default:
				break;
			
		}
		// A tap anywhere on the container closes the screen.
		container.setOnClickListener(new DismissClickListener2(this));
		// The dismiss listener saves the "notShow" setting for this helpId and notifies the
		// context.
		this.setOnDismissListener(new HelpDismissListener2(this, helpId, context));
	}
	
	@Override
	public void show(){
		super.show();
		// onStart is sent only after the dialog is actually shown.
		if(context instanceof StatusCallback){
			((StatusCallback) context).onStart();
		}
	}	

	/**
	 * BaseDialog reads this only when getDialogLayout returns nonzero.
	 */
	@Override
	protected boolean withTopBar(){
			return false;
	}

	@Override
	protected boolean isFullscreen(){
			return true;
	}
}
