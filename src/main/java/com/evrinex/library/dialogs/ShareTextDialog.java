/*
 * Dialog that lets the user edit a prefilled share message beside a thumbnail of the image; its
 * save button hands the text to ShareSaveListener.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StyleResources;

public class ShareTextDialog extends BaseDialog
{
	public ShareTextDialog(Activity i_application, final String i_fbText,final Bitmap i_image)
	{
		super(i_application, StyleResources.custom_dialog);

		// The content view is set here, before the thumbnail, text field and button are looked up.
		setContentView(LayoutResources.get_user_message);

		@SuppressWarnings("deprecation")
		BitmapDrawable drawable = new BitmapDrawable(i_image);
		((ImageView)this.findViewById(IdResources.thumbnail_iv)).setBackgroundDrawable(drawable);
		((EditText)this.findViewById(IdResources.editTextShareText)).setText(i_fbText);
		this.findViewById(IdResources.btnSave).setOnClickListener(new ShareSaveListener(this));
	}
}
