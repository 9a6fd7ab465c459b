/*
 * Dialog for viewing and editing one design from the profile list, with its image, title,
 * description and a status checkbox. Each button goes to a small listener class that reads this
 * dialog's package-visible fields. Offline items get a sync button instead of duplication, and
 * autosave items have their fields locked and their duplicate and delete handlers replaced. As an
 * ObjectStringCallback it receives the reply to a duplicate request in setResult and adds the new
 * item to the adapter.
 */
package com.evrinex.library.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.myhome.DesignsFragment;
import com.evrinex.library.myhome.MyDesignsAdapter;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.AutosaveItem;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

import org.json.JSONObject;

public class EditDesignDialog extends BaseDialog implements ObjectStringCallback
{
	/**
	 * Package-visible so the listener classes can read the edited text, the checkbox and the
	 * shared page, adapter and item.
	 */
	EditText titleField;
	EditText textField;
	CheckBox offlineCheckBox;	
	ProfilePageActivity profilePage;
	MyDesignsAdapter designAdapter;
	DesignsFragment designListHelper;
	Item item;
	Drawable drawable;
	int position;
	private Button duplicateButton;
	private ImageView bigImage;
	private Button saveButton;
	private Button deleteButton;
	private View designButton;
	private View syncButton;

	public EditDesignDialog( final ProfilePageActivity i_profilePage, final DesignsFragment i_listHelper, final Item i_item,
			final Drawable i_image, final MyDesignsAdapter i_designAdapter, final int i_position)
	{
		// A smallest-width bucket of 0 picks the fullscreen style; every other bucket gets the
		// regular dialog style.
		super(i_profilePage, AppState.smallestWidthBucket == 0 ? StyleResources.custom_dialog_fullscreen : StyleResources.custom_dialog);
		profilePage = i_profilePage;
		designListHelper = i_listHelper;
		item = i_item;
		drawable = i_image;
		designAdapter = i_designAdapter;
		position = i_position;
		// These lookups run straight after super(...) and are used without null checks, so every
		// view must already be in the layout at this point.
		saveButton		=	(Button)findViewById(IdResources.btnEditSave);
		bigImage 		=	(ImageView)findViewById(IdResources.editDesignBigImage);
		designButton 		=	findViewById(IdResources.btnEditDesign);
		syncButton 		=	findViewById(IdResources.synchronizeDesignButton);
		offlineCheckBox = (CheckBox)findViewById(IdResources.editDesignCheckBox);
		titleField = (EditText)findViewById(IdResources.editDesignTitle);
		textField = (EditText)findViewById(IdResources.editDesignText);
		duplicateButton	=	(Button)findViewById(IdResources.btnDuplicateDesign);
		deleteButton = (Button)findViewById(IdResources.btnDeleteDesign);
		
		// an offline item cannot be duplicated, only synchronized
		if(item instanceof OfflineSaveItem)
		{
			duplicateButton.setEnabled(false);
			syncButton.setVisibility(View.VISIBLE);
			offlineCheckBox.setVisibility(View.INVISIBLE);
			// The sync button reuses DuplicateClickListener, which dismisses this dialog and syncs
			// only this item's ID.
			syncButton.setOnClickListener(new DuplicateClickListener(this, item));
		}

                // hacking the layout 
                if (AppState.getScreenHeight() / getContext().getResources().getDisplayMetrics().density < 360)
                {
                   // Screen height divided by density gives the height in dp, and below 360 dp the
                   // outer container is fixed at 300 dp; for example 600 px at density 2.0 is 300
                   // dp, so the container becomes 600 px high.
                   View content = findViewById(IdResources.editDesignRelativeLayout);
                   ViewGroup outer = (ViewGroup)content.getParent();
                   ViewGroup.LayoutParams oldParams = outer.getLayoutParams();
                   oldParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                     300,
                                                                     getContext().getResources().getDisplayMetrics());
                   outer.setLayoutParams(oldParams);
                }
		
		// Without a drawable the image keeps the layout's background; for autosave items
		// lockFields may replace it later.
		if (drawable != null)
		{
			bigImage.setBackgroundDrawable(drawable);
		}
		if (item.getTitle() != null)
		{
			titleField.setText(item.getTitle());
		}
		if (item.getDescription() != null)
		{
			textField.setText(item.getDescription());
		}
	
		saveButton.setOnClickListener(new SaveDesignClickListener2(this, item, designAdapter));
		designButton.setOnClickListener(new DesignButtonClickListener(this, position));
		// The duplicate button requests a copy from the server; for offline items it was disabled
		// above.
		duplicateButton.setOnClickListener(new DeleteDesignShareListener(this, item));
		deleteButton.setOnClickListener(new DeleteDesignClickListener(this, item, designAdapter));
	
		// Status 1 checks the box and any other value clears it; SaveDesignClickListener2 later
		// sends 1 or 0 back from this box.
		if (item.getStatus() == 1)
		{
			offlineCheckBox.setChecked(true);
		}
		else
		{
			offlineCheckBox.setChecked(false);
		}
	
		this.setOnDismissListener(new EditDesignDismissListener(this));
		
		// This must run after the listeners above are set, because lockFields replaces the
		// duplicate and delete handlers for autosave items.
		if(item instanceof AutosaveItem)
		{
			lockFields();
		}
	}

	/**
	 * Greys out and disables save, title and description, sends duplicate clicks to the autosave
	 * message and delete clicks to DeleteClickListener, and swaps in the autosave image from local
	 * storage when one can be loaded.
	 */
	private void lockFields()
	{
		// update gui fields
		saveButton.setEnabled(false);
		saveButton.setBackgroundColor(Color.LTGRAY);
		textField.setEnabled(false);
		textField.setBackgroundColor(Color.LTGRAY);
		titleField.setEnabled(false);
		titleField.setBackgroundColor(Color.LTGRAY);
		duplicateButton.setOnClickListener(new AutosaveEditListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));			
					
		// load the autosave image from local storage
		Bitmap bitmap = loadImage(item.getUrl());
		if (bitmap != null)
		{
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bitmap);
			bigImage.setBackgroundDrawable(drawable);
		}						
	}	

	/**
	 * Treats i_image as the name of a file in the app's private storage and decodes it, returning
	 * null when the file is not found or BitmapFactory cannot decode it; the stream is closed in
	 * finally and close errors are ignored.
	 */
	private Bitmap loadImage(String i_image)
	{
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = profilePage.openFileInput(i_image);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
		}
		catch (FileNotFoundException e)
		{
			// do nothing, returning the default null value			
		}
		finally
		{
			if (fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				}
				catch (Exception e)
				{
					//do nothing for now
				}
			}
		}
		return bitmap;
	}

	/**
	 * A null result means the request failed, so the progress dialog closes and a no-connection
	 * message is shown; among non-null results only "duplicate design" is handled.
	 */
	public void setResult(final Object result, final String from)
	{
		if (result == null)
		{
			RemoteApi.getInstance().dismissProgressDialog();
			try
			{
				AppUtils.showNoConnectionMessage(profilePage);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (from.equals("duplicate design"))
			{
				final String resultObj = (String)result;

				try
				{
					JSONObject json = new JSONObject(resultObj);

					@SuppressWarnings("unchecked")
					Iterator<String> keys = json.keys();
					while (keys.hasNext())
					{
						String currentKey = keys.next();
						String currentVal = json.get(currentKey).toString();
						// Values that are themselves JSON object text are parsed into nested
						// objects in place.
						if (currentVal.startsWith("{"))
						{
							json.put(currentKey, new JSONObject(currentVal.toString()));
						}
					}

					// getString throws when a key is missing, so a reply without "er" or "id" goes
					// to the catch block and no item is added.
					json.getString("er");

					// And now we got the id of the duplicated design
					String theNewId = json.getString("id");

					// And now we create a new Item object for the duplicate and add it to the adapter.
					Item itemArr = new Item(item, false, designAdapter.getCount(), theNewId);

					itemArr.checkIfItemAllreadyExistInCache();
					designAdapter.add(itemArr);

					// We also need to update the current user details
					profilePage.userDetails.getUserProfile().setMobileDesignsWorkingArray(designAdapter.getVisibleItems());

					profilePage.refreshDesigns();

					designAdapter.notifyDataSetChanged();

					// The progress dialog and this dialog close only on success; on failure the
					// edit dialog stays open.
					RemoteApi.getInstance().dismissProgressDialog(); 
					this.dismiss();
				}
				catch (Exception ex)
				{
					RemoteApi.getInstance().dismissProgressDialog();
					AppUtils.printException(profilePage, ex);
				}

			}
		}
	}

	@Override
	protected int getDialogLayout()
	{
		return LayoutResources.edit_design;
	}

	@Override
	protected int getDialogWidth()
	{
		return DimenResources.dialog_edit_design_width;
	}

	@Override
	protected int getDialogHeight()
	{
		return DimenResources.dialog_edit_design_height;
	}

	@Override
	protected int getDialogTopMargin()
	{
		return DimenResources.dialog_find_friends_height;
	}

	@Override
	protected int getTitleLeftImage()
	{
		return 0;
	}

	@Override
	protected int getTitle()
	{
		return StringResources.edit_design;
	}

	@Override
	protected int getTitleColor()
	{
		return ColorResources.C858282;
	}
	
	@Override
	protected boolean isBack()
	{
		return false;
	}

	@Override
	protected int getBorderLine()
	{
		return DrawableResources.find_friends_line_dark;
	}
	
	@Override
	protected boolean withTopBar()
	{
		return true;
	}
	
	@Override
	protected boolean isFullscreen()
	{
		return true;
	}
}
