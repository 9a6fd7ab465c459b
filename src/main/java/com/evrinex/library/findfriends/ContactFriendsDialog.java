/*
 * Shows the user's contacts that have an email address as a searchable list of friends to invite
 * or follow. If the user profile already holds contact friends, they are listed at once. Otherwise
 * a progress dialog is shown and ContactsLoadThread runs queryContactEmails off the UI thread,
 * after which ContactFriendsRunnable sends the results through RemoteApi.findContactFriends.
 * Dismissing the dialog reopens the activity's findFriendsDialog.
 */
package com.evrinex.library.findfriends;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.evrinex.library.AppResources;
import com.evrinex.library.myhome.MyHomeItem;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.RemoteApi;

import java.util.ArrayList;

public class ContactFriendsDialog extends SearchableListDialog {

	private ListView friendsList;
	ProfilePageActivity activity;
	public ContactFriendsDialog(ProfilePageActivity activity){
		super(activity);
		this.activity = activity;

		friendsList = (ListView) findViewById(AppResources.IdResources.socialFriendsList);

		//already have friends, show them.
		if(AppState.getUserDetails().getUserProfile().getSocialFriendsContacts() != null){
			showSocialFriends();
		}
		else{
			//load the contacts and show them in the dialog.
			loadContacts();
		}

		setOnDismissListener(new DialogDismissListener(this));
	}

	public void showSocialFriends(){
		// List type -1 makes FindFriendsAdapter send email invites, and true asks for the filter
		// box when the list is not empty.
		super.populateList(AppState.getUserDetails().getUserProfile().getSocialFriendsContacts(), friendsList, activity, -1, true);
	}

	private void loadContacts(){
		RemoteApi.getInstance().showDefaultProgressDialog(this.activity);

		new ContactsLoadThread(this).start();
	}

	public ArrayList<MyHomeItem> queryContactEmails(){
		ArrayList<MyHomeItem> phones = new ArrayList<MyHomeItem>();
		ContentResolver cr = activity.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
				ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID
		};
		String order = "CASE WHEN " 
				+ ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY 
				+ " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
				+ ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY 
				+ ", " 
				+ ContactsContract.CommonDataKinds.Email.DATA 
				+ " COLLATE NOCASE";
		// Rows with an empty address are dropped by the query itself.
		String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, filter, null, order);

		if (cur.moveToFirst()) {
			do {
				// Indexes follow the projection order: 1 is the display name, 2 the thumbnail URI
				// and 3 the address.
				String name = cur.getString(1);
				String image = cur.getString(2);
				String emailId = cur.getString(3);

				String emailCheck = null;
				String thumbPath = image;
				if(emailId != null){
					emailCheck = emailId.toLowerCase();
					// Fields are reused: homeId holds the display name, email holds the thumbnail
					// URI that the adapter loads, and the lowercased address goes to setPassword.
					// The item is also recorded in the activity's contactItems map under its
					// passwordHash.
					MyHomeItem phone = new MyHomeItem("-1", "", name, "1");
					phone.setPassword(emailCheck);
					phone.homeId = name;
					phone.email = thumbPath;
					phones.add(phone);				
					activity.contactItems.put(phone.passwordHash, phone);
				}
			} while (cur.moveToNext());
		}

		cur.close();
		return phones;
	}

	@Override
	protected int getDialogLayout() {
		return AppResources.LayoutResources.find_friends;
	}

	@Override
	protected int getDialogWidth() {
		return AppResources.DimenResources.dialog_find_friends_width;
	}

	@Override
	protected int getDialogHeight() {
		return AppResources.DimenResources.dialog_find_friends_height;
	}

	@Override
	protected int getDialogTopMargin() {
		return AppResources.DimenResources.dialog_find_friends_search_margin_top;
	}

	@Override
	protected int getTitleLeftImage() {
		return AppResources.DrawableResources.find_friends_contact;
	}

	@Override
	protected int getTitle() {
		return AppResources.StringResources.find_friends_from_contacts;
	}

	@Override
	protected int getTitleColor() {
		return AppResources.ColorResources.C858282;
	}

	@Override
	protected int getBorderLine() {
		return AppResources.DrawableResources.find_friends_line_dark;
	}

	@Override
	protected boolean isBack() {
		return true;
	}

}
