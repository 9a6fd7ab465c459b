package com.evrinex.library.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.evrinex.library.BrowserActivity;
import com.evrinex.library.DesignsStreamActivity;
import com.evrinex.library.FullScreenActivity;
import com.evrinex.library.HomeActivity;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.R;
import com.evrinex.library.SocialSignInActivity;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.callback.LifecycleCallback;
import com.evrinex.library.callback.TextCallback;
import com.evrinex.library.callback.VoidCallback;
import com.evrinex.library.comms.LikeLoader;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.dialogs.EditDesignDialog;
import com.evrinex.library.dialogs.HelpDialog;
import com.evrinex.library.dialogs.SettingsDialog;
import com.evrinex.library.dialogs.ShareTextDialog;
import com.evrinex.library.myhome.DesignsFragment;
import com.evrinex.library.myhome.MyDesignsAdapter;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.prods.ProductCategory;
import com.evrinex.library.professionals.Professional;
import com.evrinex.library.professionals.ProfessionalPageActivity;
import com.evrinex.library.util.parsedObjects.AutosaveItem;
import com.evrinex.library.util.parsedObjects.ColorVariation;
import com.evrinex.library.util.parsedObjects.FamilyItem;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;
import com.evrinex.library.util.parsedObjects.UserDetails;
import com.evrinex.model.manifest.ModelBase;
import com.evrinex.model.manifest.ModelManifest;
import com.evrinex.model.manifest.Retailer;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only field is the suffix table that
 * formatCountWithSuffix indexes by thousands level.
 */
public class HomeStylerUtils {

	// suffixes for thousands, millions, billions and trillions
	static char[] sizeSuffixes = {'k', 'm', 'b', 't'};

	/**
	 * True only when competition.article_id and competition.competition_image are both non-empty
	 * strings. Nothing is caught here, so a config without the competition object or either field
	 * throws to the caller instead of returning false.
	 */
	public static boolean isCompetitionValid(JsonObject config) {
		return config.get("competition").getAsJsonObject().get("article_id").getAsString() != null
				&& !"".equals(config.get("competition").getAsJsonObject().get("article_id").getAsString())
				&& config.get("competition").getAsJsonObject().get("competition_image").getAsString() != null
				&& !"".equals(config.get("competition").getAsJsonObject().get("competition_image").getAsString());
	}

	/**
	 * Reads config[key][subkey] as a long. Any failure, such as no config, no key group, a group
	 * that is not an object or a value that is not a number, falls back to defaultValue; a missing
	 * subkey does the same through the null check.
	 */
	public static long getConfigLong(final String key, final String subkey, final long defaultValue) {
		long value = defaultValue;
		try {
			final JsonElement temp = AppState2.getConfigJson().get(key).getAsJsonObject().get(subkey);
			if (temp != null)
				value = temp.getAsLong();
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Returns jsonObject[key][subKey] as a string, or defaultValue when the subkey is absent; if
	 * key is missing or is not an object, getJSONObject throws and the catch keeps the default.
	 */
	public static String optNestedString(final JSONObject jsonObject, final String key, final String subKey,
			final String defaultValue) {
		String value = defaultValue;
		try {
			value = jsonObject.getJSONObject(key).has(subKey) ? jsonObject.getJSONObject(key).getString(subKey) : defaultValue;
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * The screen config for a display of this width: the width as text. The splash asks for it
	 * before the plist is in, so it reads no config (reading it then would finish the splash).
	 */
	public static String getConfigString(final int screenWidth) {
		return String.valueOf(screenWidth);
	}

	/**
	 * Same lookup as getConfigLong, read as a string; for example getConfigString("general",
	 * "helpArticleWebUrl", "") yields "" when the config has no general group.
	 */
	public static String getConfigString(final String key, final String subkey, final String defaultValue) {
		String value = defaultValue;
		try {
			final JsonElement temp = AppState2.getConfigJson().get(key).getAsJsonObject().get(subkey);
			if (temp != null)
				value = temp.getAsString();
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Same lookup as getConfigLong, read as a boolean; a value gson cannot turn into a boolean
	 * leaves defaultValue.
	 */
	public static boolean getConfigBoolean(final String key, final String subkey, final boolean defaultValue) {
		boolean value = defaultValue;
		try {
			final JsonElement temp = AppState2.getConfigJson().get(key).getAsJsonObject().get(subkey);
			if (temp != null)
				value = temp.getAsBoolean();
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Same lookup as getConfigLong, read as an int; a value that is not a number leaves
	 * defaultValue.
	 */
	public static int getConfigInt(final String key, final String subkey, final int defaultValue) {
		int value = defaultValue;
		try {
			final JsonElement temp = AppState2.getConfigJson().get(key).getAsJsonObject().get(subkey);
			if (temp != null)
				value = temp.getAsInt();
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Same lookup as getConfigLong, read as a float; a value that is not a number leaves
	 * defaultValue.
	 */
	public static float getConfigFloat(final String key, final String subkey, final float defaultValue) {
		float value = defaultValue;
		try {
			final JsonElement temp = AppState2.getConfigJson().get(key).getAsJsonObject().get(subkey);
			if (temp != null)
				value = temp.getAsFloat();
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Sets the current activity first, since many helpers here read AppState2.currentActivity. The
	 * help dialog for this key shows when showDialog forces it, or when the cached setting under
	 * String.valueOf(key) is anything but "notShow", a missing setting counting as show. Returns
	 * the shown dialog, or null when it was skipped or creating it failed.
	 */
	public static Dialog showPromoDialog(final Activity activity, final int key, final boolean showDialog) {
		Dialog dialog = null;
		try {
			AppState2.currentActivity = activity;
			final String settingKey = String.valueOf(key);
			if (showDialog || !"notShow".equals(AppState2.settingsCache.get(settingKey))) {
				final Dialog helpDialog = new HelpDialog(activity, key);
				helpDialog.show();
				dialog = helpDialog;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	// removes all the files stored by the application except the xml files,
	// clears the cache and resets the cached settings
	public static void clearAppData(Context context)
	{
		try
		{
			final File dir = context.getFilesDir();
			if (dir != null)
			{
				if (dir.exists())
				{
					final File[] files = dir.listFiles();
					if (files != null && files.length > 0)
					{
						for (File file : files)
						{
							try
							{
								if (!file.getName().endsWith(".xml")) {
										file.delete();
							    }
							}
							catch (final Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		// After the files, the cache is cleared and every promo setting becomes "show", so
		// showPromoDialog shows each help dialog again; likeUsCountdown at 2 makes
		// showLikeUsDialog store 1, then 0, then show its dialog.
		CacheManager.getInstance().clearAll();
		for (final String key : AppState2.settingsCache.keySet())
		{
			AppState2.settingsCache.put(key, "show");
		}
		AppState2.helpShowUsersLike = 3;
		AppState2.likeUsCountdown = 2;
	}

	/**
	 * Records the profile page as current activity before showing the edit dialog for the item at
	 * index.
	 */
	public static void showProfileItemDialog(ProfilePageActivity context, DesignsFragment adapter, Item item, Drawable thumb, MyDesignsAdapter adapterData, int index)
	{
		AppState2.currentActivity = context;
		new EditDesignDialog(context, adapter, item, thumb, adapterData, index).show();
	}

	public static void showBitmapDialog(Activity context, String text, Bitmap thumb)
	{
		new ShareTextDialog(context, text, thumb).show();
	}

	/**
	 * Returns the manifest versionName of this package, or an empty string when the package
	 * manager cannot find it.
	 */
	public static String getAppVersion(Activity activity)
	{
		String version = "";
		try
		{
			final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(),
				0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.logError("tag", e.getMessage());
		}
		return version;
	}

	/**
	 * Reads the profile's liked IDs, so signOut calls it before it replaces the user details with
	 * an empty UserDetails; only cached items are unmarked.
	 */
	static void clearLikedItems()
	{
		// no design loaded yet (a sign-out before any stream): none is marked liked
		if (AppState2.itemsById == null)
			return;
		for (final String itemId : AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs())
		{
			final Item item = AppState2.itemsById.get(itemId);
			if (item != null)
			{
				item.setLikedOnUser(false);
			}
		}
	}

	/**
	 * Opposite of clearLikedItems: marks each item of itemsById whose ID is in the profile's liked
	 * list; IDs that are not cached, or a null cache, are skipped.
	 */
	public static void restoreLikedItems()
	{
		for (final String itemId : AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs())
		{
			if (AppState2.itemsById != null && AppState2.itemsById != null)
			{
				final Item item = AppState2.itemsById.get(itemId);
				if (item != null)
				{
					item.setLikedOnUser(true);
				}
			}
		}
	}
	
	/**
	 * Cycles through homeImageUrls: with three entries the index goes 0, 1, 2, 0. An empty list
	 * throws IndexOutOfBoundsException.
	 */
	public static String nextHomeImageUrl() {
		//the next index
		AppState2.homeImageIndex++;
		//check the index overflow
		if (AppState2.homeImageIndex >= AppState2.homeImageUrls.size())
			AppState2.homeImageIndex = 0;
		// retrieve the URL at the new index
		return AppState2.homeImageUrls.get(AppState2.homeImageIndex);
	}
	
	/**
	 * Puts the like control and the cached item into the given state: updateLikeState applies
	 * isChecked and likes to the item and liked lists, then the icon, its color, the formatted
	 * count and the selection are set from the same values.
	 */
	static void onLikeError(boolean isChecked, int likeColor,
			int iconResId, int likes, String itemID,
			IconAndTextViewExtended controlLike, boolean fromHome) {
		Logger.logError("doOnLikeError", "error_processing_request");			
		updateLikeState(isChecked, likes, itemID);
		controlLike.text1.setText(iconResId);
		controlLike.text1.setTextColor(likeColor);
		controlLike.text2.setText(HomeStylerUtils.formatCount(likes));
		controlLike.setSelected(isChecked);
	}
	
	/**
	 * Toggles from the control's selection, not from the item. Unselected means like: the icon
	 * turns on and the count shows likes + 1, for example 12 becomes 13; selected means unlike and
	 * shows likes - 1. The request is sent, and the cache and liked lists are updated at once with
	 * the new count, before any reply.
	 */
	public static void toggleLike(final int likes, final IconAndTextViewExtended controlLike,
			final String itemID, final boolean fromHome, final Activity activity) {
		
		// fromOutside holds only when the control is unselected while the profile already lists
		// the item as liked; then the control is just switched to liked, with no request, list
		// change, count text or analytics event. A selected control always gives false here.
		boolean fromOutside = !controlLike.isSelected();
		fromOutside = fromOutside && AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs().contains(itemID);
		int likeColor = 0;
		int likeStringId = 0;
		int likeCount = 0;
		final boolean isChecked;
		
		if (!controlLike.isSelected()) 
		{
			isChecked = true;
			likeColor = activity.getResources().getColor(R.color.like_button_liked);
			likeStringId = R.string.icon_like;
			likeCount = likes + 1;
			controlLike.text1.setText(likeStringId);
			controlLike.text1.setTextColor(likeColor);
			controlLike.setSelected(true);

			if (!fromOutside) {
				// The callback receives likes as it was before this toggle, together with the
				// control and item ID.
				sendLikeRequest(itemID, true, activity, new LikeCallback(activity,
						likes, itemID, controlLike, fromHome));
				// facebook Like check
				if (AppState2.currentActivity.getResources().getBoolean(R.bool.facebookLikeAndShareEnabled))
					AppState2.facebookManager = new FacebookManager(AppState2.currentActivity, 3, itemID);
				// update following two list artificially (for immediate response)
				updateLikeState(true, likes+1, itemID);

			}
		}
		else 
		{
			isChecked = false;
			likeColor = activity.getResources().getColor(R.color.like_button_not_liked);
			likeStringId = R.string.icon_like_off;
			likeCount = likes - 1;
			controlLike.text1.setText(likeStringId);
			controlLike.text1.setTextColor(likeColor);
			controlLike.setSelected(false);

			if (!fromOutside) {
				sendLikeRequest(itemID, false, activity, new UnlikeCallback(activity,
						likes, itemID, controlLike, fromHome));
				// update following two list artificially (for immediate
				// response)
				updateLikeState(false, likes-1, itemID);

			}
		}
		// Count text and analytics follow only a real toggle; in the fromOutside case the count
		// stays as displayed.
		if (!fromOutside)
		{
			controlLike.text2.setText(HomeStylerUtils.formatCount(likeCount));
			if (isChecked)
				AnalyticsLogger.logEventWithParam("user liked item", "Design ID", itemID);
			else
				AnalyticsLogger.logEventWithParam("Unlike", "Design ID", itemID);
		}
	}

	/**
	 * Writes the like state into the cached item and the profile: types "1", "2" and "4" use the
	 * liked designs list, "3" the liked articles list. Liking appends the ID and the item;
	 * unliking removes the ID and every list entry with that ID. Nothing changes when the ID is
	 * not cached.
	 */
	public static void updateLikeState(boolean isLiked, int likeCount, String itemID) {
		final Item item = AppState2.itemsById.get(itemID);
		if (item != null) {
			item.setLikedOnUser(isLiked);
			item.setLikes(likeCount);
			ArrayList<Item> followingList = null;
			if ("4".equals(item.getItemType()) || "1".equals(item.getItemType()) || "2".equals(item.getItemType()))
				followingList = AppState.getUserDetails().getUserProfile().getMyLikedDesignsArray();
			else if ("3".equals(item.getItemType()))
				followingList = AppState.getUserDetails().getUserProfile().getMyLikedArticlsArray();
			
			if (isLiked) {
				AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs().add(itemID);
				followingList.add(item);	
			} else {
				AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs().remove(itemID);
				// the list may hold another copy of the item (the sign-in's favourites reply): matched by ID
				for (int i = followingList.size() - 1; i >= 0; i--)
					if (itemID.equals(followingList.get(i).getItemID()))
						followingList.remove(i);
			}
		}
	}

	/***
	 * sends the "like" or "unlike" request to backend
	 * 
	 * @param itemID
	 *            - the design string id
	 * @param like
	 *            - true for "like" and false for "unlike"
	 * @param activity
	 *            - the current activity
	 * @param callback
	 *            - the callback
	 */
	public static void sendLikeRequest(final String itemID, final boolean like, final Activity activity, final TextCallback callback) {
		// Security tokens go into the body through addSecurityParams along with the fields below;
		// the URL comes from the config's urls.addLike entry, and nothing here catches its
		// absence.
		String[] intPassArray = RemoteApi.generateSecurityTokens("secret");
		final String pushURL = AppState2.getConfigJson().get("urls").getAsJsonObject().get("addLike").getAsString();
		JSONObject jsonObject = new JSONObject();
		RemoteApi.addSecurityParams(jsonObject, intPassArray);

		try
		{
			// Body fields: v is fixed at 1.3, s is the session key, itm the item ID, and like the
			// text "true" or "false" rather than a JSON boolean.
			jsonObject.put("v", 1.3);
			jsonObject.put("s", AppState2.sessionKey);
			jsonObject.put("itm", itemID);
			jsonObject.put("like", String.valueOf(like));
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		} 
		final String jsonString = jsonObject.toString();
		
		// LikeLoader runs with the URL and the body text as its two arguments and reports to
		// callback.
		final LikeLoader loader = new LikeLoader(RemoteApi.getInstance(), activity);
		loader.setCallback(callback);
		loader.execute(new String[] { pushURL, jsonString });
	}

	/***
	 * generates a unique ID for the device
	 * 
	 * @return the device id
	 */
	static String generateUniqueId() {
		// Appends the last three characters of Build.SERIAL to a random UUID, so a serial ending
		// in "ABC" gives the UUID followed by "ABC". A serial shorter than three characters, or
		// null, throws in substring and the UUID alone is used. The UUID is random, so each call
		// returns a different ID.
		String phoneId = Build.SERIAL;
		final UUID deviceUuid = UUID.randomUUID();
		try {
			phoneId = deviceUuid.toString() + phoneId.substring(phoneId.length() - 3);
		} catch (final Exception e) {
			e.printStackTrace();
			phoneId = deviceUuid.toString();
		}
		return phoneId;
	}

	/**
	 * Both preference getters give the same file: the application instance's private "MyPref"
	 * preferences.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return HomeStylerApplication.getInstance().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getDefaultPreferences() {
		return HomeStylerUtils.getPreferences(HomeStylerApplication.getInstance());
	}

	/**
	 * Logs eventName, then stores value under key with apply, which writes to disk in the
	 * background.
	 */
	public static void saveBooleanPreference(final Activity activity, final boolean value, final String key, final String eventName) {
		final SharedPreferences preferences = getPreferences(activity);
		final SharedPreferences.Editor editor = preferences.edit();
		AnalyticsLogger.logFlurryEvent(eventName);
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Stores a list as settingsName_size plus one entry per index: ["a", "b"] under "offline"
	 * gives offline_size 2, offline_0 "a" and offline_1 "b". A shorter list leaves old higher
	 * entries behind, but loadStringList never reads past the stored size. Returns commit's
	 * result, true when written.
	 */
	public static boolean saveStringList(ArrayList<String> arrayToSave, String settingsName) {
		final SharedPreferences sp = getDefaultPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(settingsName+"_size", arrayToSave.size());

		for (int i=0;i<arrayToSave.size();i++)
		    editor.putString(settingsName+"_" + i, arrayToSave.get(i));

		return editor.commit();
	}
	
	/**
	 * Sum of the stored sizes of the "offline" and "autosave" lists written by saveStringList, 0
	 * for a list never saved; it counts keys, not readable files.
	 */
	public static int getStoredItemCount() {
		final SharedPreferences sp = getDefaultPreferences();
		return sp.getInt("offline_size", 0) + sp.getInt("autosave_size",0);
	}

	/**
	 * Rebuilds the list from the settingsName_size entries; a missing size gives an empty list and
	 * a missing entry comes back as null.
	 */
	public static ArrayList<String> loadStringList(String settingsName) {
		final SharedPreferences sp = getDefaultPreferences();
		int size = sp.getInt(settingsName + "_size", 0);

		ArrayList<String> array = new ArrayList<String>();

		for (int i = 0; i < size; i++) {
			array.add(sp.getString(settingsName + "_" + i, null));
		}
		return array;
	}
	
	/**
	 * Deserializes one DesignItem from the app's private file; returns null when the file is
	 * missing or unreadable, or holds something that is not a DesignItem. Closing the object
	 * stream also closes the file stream, so only one of them is closed.
	 */
	public static DesignItem readSerializedItem(final String filename, final Context context) {
		DesignItem retVal = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(filename);
			ois = new ObjectInputStream(fis);
			retVal = (DesignItem) ois.readObject();
		} catch (Exception e) {
			AppUtils.printException(context, e);
		} finally {
			try {
				if (ois != null)
					ois.close();
				else if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	
	/**
	 * Serializes item to the private file key + suffix, replacing any old file; failures are only
	 * logged, so the caller cannot tell a failed write. loadAutosaveItems reads suffix ".bin",
	 * loadOfflineItems ".offline.bin".
	 */
	public static void writeSerializedItem(String key, Context context, DesignItem item, String suffix) {
		try {
			FileOutputStream fos = context.openFileOutput(key + suffix, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(item);
			os.flush();
			os.close();
		} catch (Exception e) {
			AppUtils.printException(context, e);
		}
	}
	
	/**
	 * Turns an autosave or offline item's stored server reply into a ToolActivity session. An
	 * autosave reply with er "124" only shows the not-found toast. Otherwise the design version is
	 * checked, the content, room type, mask and image list are taken, the background picture is
	 * decoded from the private file named images[1], and openToolActivity is called. Any failure
	 * along the way dismisses the progress dialog and shows the not-found toast.
	 */
	public static void handleRedesignResponse(final DesignItem item) {
		try {
			final boolean isAutosaveItem = item instanceof AutosaveItem;
			final JSONObject redesignResponse = new JSONObject(item.redesignResponse);
			final String er = optJsonString(redesignResponse, "er");
			// For an autosave reply without er, er is null and equals throws, which lands in the
			// outer catch and its toast.
			if (isAutosaveItem && er.equals("124"))
			{
				RemoteApi.getInstance().dismissProgressDialog();
				// the design was not found on the server
				AppUtils.showToastResource(R.string.design_not_found, AppState2.getCurrentActivity(), false);
			}
			else
			{
				//verify the app supports the design version
				boolean hasDesignVersion = true;
				// Autosave replies carry content as a JSON string that holds the version; offline
				// items keep the design JSON itself, with version at its top level.
				try {
					// get the design version from redesignResponse
					final String version = isAutosaveItem ? new JSONObject(redesignResponse.getString("content")).getString("version") : redesignResponse.getString("version");
					// check the design version is not newer than the app version
					hasDesignVersion = isVersionOlder(version, AppState2.getInstance().redesignJsonVersion);
				} catch (Exception e) {
					// If the version cannot be read, hasDesignVersion stays true and the redesign
					// still goes on, with the progress dialog already dismissed.
					AppUtils.printException(AppState2.getCurrentActivity() , e);
					RemoteApi.getInstance().dismissProgressDialog();
				}
				//version access error
				if (!hasDesignVersion)
				{
					// The design is newer than the app supports: an update dialog whose two
					// buttons are handled by ContextClickListener and DismissDialogClickListener.
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AppState2.getCurrentActivity(),
							R.style.Theme_Sherlock_Light));
					builder.setMessage(R.string.redesign_need_update);
					builder.setPositiveButton(R.string.update, new ContextClickListener());
					builder.setNegativeButton(R.string.cancel, new DismissDialogClickListener());
					builder.create();
					builder.show();
					RemoteApi.getInstance().dismissProgressDialog();
				}
				else
				{
					// the app supports the design version - continue redesign
					try
					{
						String content;
						String roomType;
						String maskUrl;
						if (isAutosaveItem)
						{
							// For autosave, roomType "null" becomes empty and a blank or "null"
							// mask becomes null, so openToolActivity adds no maskUrl extra.
							content = redesignResponse.getString("content");
							roomType = optJsonString(redesignResponse, "rt");
							if (roomType != null && roomType.equals("null"))
							{
								roomType = "";
							}
							maskUrl = optJsonString(redesignResponse, "mask");
							if (maskUrl != null && (maskUrl.equals("") || maskUrl.equals("null")))
							{
								maskUrl = null;
							}
							// get the images
							final ArrayList<String> images = new ArrayList<String>();
							// JSON null entries are skipped, so later images move up a position;
							// images[1] is read below as the background file name.
							final JSONArray jsonArray = redesignResponse.getJSONArray("images");
							for (int i = 0; i < jsonArray.length(); i++)
							{
								if (!(jsonArray.get(i).equals(null)))
								{
									images.add((String)jsonArray.get(i));
								}
							}
							item.setImages(images);
						} else {
							// An offline item keeps its whole reply as the design content, with
							// room type and mask taken from the saved item.
							OfflineSaveItem uploadItem = ((OfflineSaveItem)item);
							content = item.redesignResponse;
							roomType = uploadItem.getRoomType();
							maskUrl = uploadItem.getMaskUrl();
						}
						item.setContent(content);
						// The item needs at least two images; the second is a private file name,
						// not a URL, and is decoded into the bitmap the tool starts with.
						final FileInputStream fin = AppState2.getCurrentActivity().openFileInput(item.getImages().get(1));
						final Bitmap ff = BitmapFactory.decodeStream(fin);
						fin.close();
						if (item instanceof AutosaveItem)
						{
							AnalyticsLogger.logEventWithParam("autosave fullscreen", "autosave fullscreen redesign", item.getItemID());
							openToolActivity(ff, AppState2.getCurrentActivity(), content, "autosave source tool", item.getItemID(), item.getTitle(), item.getDescription(), roomType, maskUrl, "", false, item.getDesignStreamSource(), false, "false");
						} else {
							AnalyticsLogger.logDeviceEvent(new String[] { "Redesign Offline Design", item.getTitle(), item.getDescription() });
							OfflineSaveItem uploadItem = ((OfflineSaveItem)item);
							// Offline designs pass their parent ID, and publish only when the
							// stored publish flag is "1".
							openToolActivity(ff, AppState2.getCurrentActivity(), content, "offline source tool", item.getItemID(), item.getTitle(), item.getDescription(), roomType, maskUrl, uploadItem.getParentAdaId(), uploadItem.getPublish().equals("1"), item.getDesignStreamSource(), false, "false");
						}
					}
					catch (Exception e)
					{
						AppUtils.printException(AppState2.getCurrentActivity(), e);
						RemoteApi.getInstance().dismissProgressDialog();
						AppUtils.showToastResource(R.string.design_not_found, AppState2.getCurrentActivity(), false);
					}

				}
			}
		} catch (final Exception e) {
			AppUtils.printException(AppState2.getCurrentActivity(), e);
			RemoteApi.getInstance().dismissProgressDialog();
			AppUtils.showToastResource(R.string.design_not_found, AppState2.getCurrentActivity(), false);
		}
	}

	/**
	 * Reads each key listed under "autosave" from the file key + ".bin"; a key whose file cannot
	 * be read is removed with deleteAutosaveItem, which also deletes its files. The loop walks a
	 * separate loaded copy of the list, so the removal does not disturb it.
	 */
	public static ArrayList<AutosaveItem> loadAutosaveItems() {
		final ArrayList<AutosaveItem> validAutosaveItems = new ArrayList<AutosaveItem>(); 
		for (String key : loadStringList("autosave")) {
			AutosaveItem item = (AutosaveItem)readSerializedItem(key+".bin", AppState2.getCurrentActivity());
			if (item != null)
				validAutosaveItems.add(item);
			else
				deleteAutosaveItem(key);
		}
		return validAutosaveItems;
	}

	/**
	 * Runs after sign-in: when SocialSignInActivity is current it is finished and the activity
	 * saved in RemoteApi.currentActivity becomes current again, then that activity's
	 * LifecycleCallback.onResume and VoidCallback.onRun run if it implements them.
	 */
	public static void resumePendingAction() {
		try {
			if (AppState2.getCurrentActivity() instanceof SocialSignInActivity)
			{
				AppState2.getCurrentActivity().finish();
				AppState2.currentActivity = RemoteApi.currentActivity;
				RemoteApi.currentActivity = null;
			}
			if (AppState2.currentActivity instanceof LifecycleCallback)
				((LifecycleCallback)AppState2.currentActivity).onResume();
			if (AppState2.currentActivity instanceof VoidCallback)
				((VoidCallback)AppState2.currentActivity).onRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// When signed in, the pending action runs at once on first launch, for action 9
			// (itself the sync) or when offline design saving is off; otherwise the offline sync
			// prompt comes first, with AfterLikeDismissListener for its dismissal. The
			// first-launch flag is cleared only on the direct path.
			if (HomeStylerUtils.isUserLoggedIn()) {
				//offer to sync the offline designs when the feature is on
				if (AppState2.getInstance().isFirstLaunch ||
					AppState2.pendingAction == 9 ||
					!HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_offline_design_save", false))
				{
					AppState2.getInstance().isFirstLaunch = false;
					runPendingAction();
				} else {
					RemoteApi.getInstance().dismissProgressDialog();
					promptOfflineSync(AppState2.currentActivity, new AfterLikeDismissListener());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each case runs only if the current activity is of the expected class, and the action is
	 * dropped otherwise. Nothing runs when the user is not signed in.
	 */
	public static void runPendingAction() {
		// the progress dialog is dismissed unless the action takes care of it
		boolean dismiss = true;
		// When not signed in the switch is skipped, but the action is still cleared below.
		try {
			if (HomeStylerUtils.isUserLoggedIn()) {
				// Actions: 1 saves in the tool, 2 opens the current user's profile, 3 a pending
				// like on one of four activity types, 4 and 5 a comment on the full-screen page, 6
				// the stored comms client, 7 the following list, 8 the first design item full
				// screen, 9 the offline sync, 10 saving a picture.
				switch (AppState2.pendingAction) {
				case 1:
					if (AppState2.currentActivity instanceof ToolActivity)
						((ToolActivity)AppState2.currentActivity).saveDesign();
					break;
				case 2:
					final Intent myIntent = new Intent(AppState2.currentActivity, ProfilePageActivity.class);
					myIntent.putExtra(AppState2.currentActivity.getApplicationContext().getPackageName() + ".from_signin", true);
					myIntent.putExtra(AppState2.currentActivity.getApplicationContext().getPackageName() + ".current_user", AppState.getUserDetails().getUserId());
					AppState2.currentActivity.startActivityForResult(myIntent, 0);
					break;
				case 3:
					if (AppState2.currentActivity instanceof DesignsStreamActivity)
						((DesignsStreamActivity)AppState2.currentActivity).performPendingLike();
					else if (AppState2.currentActivity instanceof FullScreenActivity)
						((FullScreenActivity)AppState2.currentActivity).performPendingLike();
					else if (AppState2.currentActivity instanceof ProfessionalPageActivity)
						((ProfessionalPageActivity)AppState2.currentActivity).performPendingLike();
					else if (AppState2.currentActivity instanceof ProfilePageActivity)
						((ProfilePageActivity)AppState2.currentActivity).performPendingLike();
					break;
				case 4:
					if (AppState2.currentActivity instanceof FullScreenActivity)
						((FullScreenActivity)AppState2.currentActivity).postComment();
					break;
				case 5:
					if (AppState2.currentActivity instanceof FullScreenActivity)
						((FullScreenActivity)AppState2.currentActivity).writeCommentSend.performClick();
					break;
				case 6:
					// The client is dropped after it runs so a later action 6 finds none; if
					// perform throws it stays set. The progress dialog is left up for it.
					if (AppState2.getInstance().commsClient != null) {
						dismiss = false;
						try {
							AppState2.getInstance().commsClient.perform();
							AppState2.getInstance().commsClient = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 7:
					if (AppState2.currentActivity instanceof ProfilePageActivity)
						((ProfilePageActivity)AppState2.currentActivity).openFollowing();
					break;
				case 8:
					if (AppState2.currentActivity instanceof ProfilePageActivity)
						openFullScreen(AppState2.currentActivity, AppState2.getInstance().designItems.get(0), false, false, AppState2.getInstance().designItems.get(0).getItemType(), "news stream", true);
					break;
				case 9:
					// The sync shows its own progress dialog, so the current one is dismissed here
					// and not again below.
					dismiss = false;
					RemoteApi.getInstance().dismissProgressDialog();
					// run the sync designs task
					syncOfflineDesigns(AppState2.currentActivity, HomeStylerUtils.loadOfflineKeys(), null);
					break;
				case 10:
					if (AppState2.currentActivity instanceof FullScreenActivity)
						((FullScreenActivity)AppState2.currentActivity).savePicture();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//clear the pending action
		AppState2.pendingAction = -1;
		if (dismiss)
			RemoteApi.getInstance().dismissProgressDialog();
	}
	
	/**
	 * Start of the current quarter hour in Unix seconds: at 10:37:42.512 local time the minutes
	 * become 30 and seconds 0, and the UTC format and parse round trip drops the milliseconds,
	 * giving the instant of 10:30:00.
	 */
	static long getQuarterHourTimestamp() throws ParseException {
		long result = 0;
		Date d = new Date();
		int minutes =  d.getMinutes();

		if (minutes < 0)
			result = 0;
		else {
			// round the minutes down to quarters (0, 15, 30, 45)
			if (minutes < 15)
				d.setMinutes(0);
			else if (minutes < 30)
				d.setMinutes(15);
			else if (minutes < 45)
				d.setMinutes(30);
			else
				d.setMinutes(45);
			d.setSeconds(0);

			d = HomeStylerUtils.normalizeDateToUtc(d);
			
			result = d.getTime() / 1000;
		}
		return result;
	}

	/***
	 * hashes any string by the specified algorithm
	 * @param type the algorithm name ("MD5", "SHA-512", ...)
	 * @param string the string to hash
	 * @return the hash string
	 */
	public static String hashString(String type, String string) {
		MessageDigest instance = null;
		try {
			instance = MessageDigest.getInstance(type);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			instance.update(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final byte[] digestBytes = instance.digest();
		final StringBuffer versionSB = new StringBuffer();
		for (final byte digestByte : digestBytes) {
			// Each digest byte becomes two lowercase hex digits: adding 0x100 keeps a leading
			// zero, so the byte 0x0a gives "10a" and then "0a". An MD5 digest thus gives 32
			// characters and SHA-512 gives 128.
			versionSB.append(Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1));
		}
		string = versionSB.toString();
		return string;
	}

	/**
	 * The hash's part before the first "_", without dashes and lowercased, feeds both key and IV:
	 * its characters from index 16 on are the IV bytes, and the key is the decoded prefix from
	 * xorDecodeChars followed by the hash, read as hex. A 32-character hash thus gives a 16-byte
	 * IV. If anything fails, the same is tried with alternateHash; null is returned when both
	 * fail.
	 */
	public static byte[] decryptData (byte[] encryptedData, String hash, String alternateHash) {
		byte[] retVal = null;
		try {
			String[] hashParts = hash.split("_");
			hash = hashParts[0].replace("-", "").toLowerCase();
			byte[] ivBytes = hash.substring(16).getBytes("ASCII");
			byte[] keyBytes = hexToBytes(xorDecodeChars(StyleConstants.keyCodes)+hash);
			retVal = aesDecrypt( keyBytes, ivBytes, encryptedData );

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logDebug("_TESTING_", "Error on decryption");

			//try to decrypt with the alternate hash
			try {
				String[] hashParts = alternateHash.split("_");
				alternateHash = hashParts[0].replace("-", "").toLowerCase();
				byte[] ivBytes = alternateHash.substring(16).getBytes("ASCII");
				byte[] keyBytes = hexToBytes(xorDecodeChars(StyleConstants.keyCodes)+alternateHash);
				retVal = aesDecrypt( keyBytes, ivBytes, encryptedData );
			} catch (Exception e2) {
				e2.printStackTrace();
				Logger.logDebug("_TESTING_", "Error on decryption with the alternate hash");

			}
		}
		return retVal;
	}

	/**
	 * AES in CBC mode with ISO 10126 padding; the IV must be 16 bytes and the key 16, 24 or 32
	 * bytes, otherwise init throws.
	 */
	static byte[] aesDecrypt( byte [] key, byte [] iv, byte [] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126PADDING");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] decrypted = cipher.doFinal(data);
		return decrypted;
	}

	/**
	 * Two hex characters per byte, high digit first: "0a1f" gives {0x0a, 0x1f}. The string must
	 * have even length, since each step reads the character after i.
	 */
	public static byte[] hexToBytes(String hexString) {
		int len = hexString.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i+1), 16));
		}
		return data;
	}

	/**
	 * Formats and parses with the same UTC format, so the instant stays the same except that
	 * anything below whole seconds is dropped.
	 */
	static Date normalizeDateToUtc(Date date) throws ParseException
	{
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		final String tStr = df.format(date);
		return df.parse(tStr);
	}

	/**
	 * The session key counts as signed in unless it is null, empty, "-1" (what signOut stores) or
	 * the text "null".
	 */
	public static boolean isUserLoggedIn() {
		return AppState2.sessionKey != null && !"-1".equals(AppState2.sessionKey) && !"null".equals(AppState2.sessionKey) && !"".equals(AppState2.sessionKey);
	}
	
	/**
	 * Records the activity as current before the settings dialog is shown on it.
	 */
	public static void showInfoDialog(final Activity activity) {
		AppState2.currentActivity = activity;
		new SettingsDialog(activity).show();
	}

	/**
	 * Does nothing when the ID is not in itemsById (a design shown since before the network's return).
	 */
	public static void setItemComments(int commentNumber, String itemID) {
		Item item = AppState2.itemsById.get(itemID);
		if (item != null)
			item.setComments(commentNumber);
	}

	/**
	 * Sherlock activities use their support call; any other activity is refreshed only from
	 * Honeycomb on, where Activity.invalidateOptionsMenu exists, which is why the NewApi lint is
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	public static void invalidateMenu(Activity activity) {
		if (activity instanceof SherlockActivity)
			((SherlockActivity) activity).supportInvalidateOptionsMenu();
		else if (activity instanceof SherlockListActivity)
			((SherlockListActivity) activity).supportInvalidateOptionsMenu();
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			activity.invalidateOptionsMenu();
	}

	/**
	 * Reads the whole stream in 16 KB chunks until read returns -1; the stream is not closed here.
	 * Returns null if a read fails, and an empty array for an empty stream.
	 */
	public static byte[] readStreamBytes(final InputStream stream)
	{
		byte[] retVal = null;
		try
		{
			final ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			final byte[] buffer = new byte[16384];
			int bytesRead;
			while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1)
			{
				bufferStream.write(buffer, 0, bytesRead);
			}
			retVal = bufferStream.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Asks the connectivity service of the current activity; false when there is no active
	 * network, it is not connected, or the lookup throws, for example with no current activity.
	 */
	public static boolean isNetworkConnected(Context context){
		boolean retVal = false;
		try {
			final ConnectivityManager cm = (ConnectivityManager) AppState2.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isConnected())
				retVal = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Maps the active connected network to MOBILE, WIFI or OTHER, with OFFLINE when there is none.
	 * Unlike isNetworkConnected nothing is caught, so a missing current activity throws.
	 */
	public static StyleConstants.NetworkType getNetworkType(Context context) {
		StyleConstants.NetworkType retVal = StyleConstants.NetworkType.OFFLINE;
		final ConnectivityManager cm = (ConnectivityManager) AppState2.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork != null && activeNetwork.isConnected())
			switch (activeNetwork.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				retVal = StyleConstants.NetworkType.MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
				retVal = StyleConstants.NetworkType.WIFI;
				break;
			default:
				retVal = StyleConstants.NetworkType.OTHER;
				break;
			}
		return retVal;
	}
	
	/**
	 * filename is the autosave key, not a file name: the key leaves the "autosave" list, then its
	 * files key + ".bin", key + "bck" and key + "mask" are deleted. Context.deleteFile just
	 * returns false for a file that does not exist.
	 */
	public static void deleteAutosaveItem(String filename) {
		
		try {
			//delete the saved autosave 
			ArrayList<String> keys = HomeStylerUtils.loadStringList("autosave");
			keys.remove(filename);
			HomeStylerUtils.saveStringList(keys, "autosave");
			//delete the autosave file
			AppState2.getCurrentActivity().deleteFile(filename + ".bin");
			//delete the autosave backup image
			AppState2.getCurrentActivity().deleteFile(filename + "bck");
			//delete the autosave backup mask
			AppState2.getCurrentActivity().deleteFile(filename + "mask");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the item's filename prefix from the "offline" list and deletes prefix +
	 * ".offline.bin", the project image named by images[1], and the mask file when one is set.
	 */
	public static void deleteOfflineItem(OfflineSaveItem offlineItem) {
		try {
			//delete the saved key 
			ArrayList<String> keys = HomeStylerUtils.loadStringList("offline");
			int itemIndex = keys.indexOf(offlineItem.getFilenamePrefix());
			if (itemIndex != -1)
				keys.remove(itemIndex);
			HomeStylerUtils.saveStringList(keys, "offline");
			//delete the offline file
			AppState2.getCurrentActivity().deleteFile(offlineItem.getFilenamePrefix() + ".offline.bin");
			//delete the project image
			AppState2.getCurrentActivity().deleteFile(offlineItem.images.get(1));
			//delete the mask image if exists
			if (offlineItem.getMaskPath() != null)
				AppState2.getCurrentActivity().deleteFile(offlineItem.getMaskPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// provide loading all of the autosave items by newest creation date
	public static ArrayList<AutosaveItem> sortAutosaveItems(RemoteApi instance) {
		ArrayList<AutosaveItem> validAutosaveItems = new ArrayList<AutosaveItem>();
		ArrayList<AutosaveItem> autosaveArray = HomeStylerUtils.loadAutosaveItems();
		while (autosaveArray.size() > 0) {
			AutosaveItem newestItem = HomeStylerUtils.getNewestAutosave(autosaveArray);
			if (newestItem != null) {
				validAutosaveItems.add(newestItem);
				autosaveArray.remove(newestItem);
			} else
				break;
		}
		return validAutosaveItems;
	}
	
	public static ArrayList<String> loadOfflineKeys() {
		return loadStringList("offline");
	}

	/**
	 * Same as loadAutosaveItems for the "offline" list and key + ".offline.bin" files, except that
	 * unreadable keys are only skipped, not removed.
	 */
	public static ArrayList<OfflineSaveItem> loadOfflineItems() {
		final ArrayList<OfflineSaveItem> validOfflineItems = new ArrayList<OfflineSaveItem>(); 
		for (String key : loadStringList("offline")) {
			DesignItem item = readSerializedItem(key + ".offline.bin", AppState2.getCurrentActivity());
			if (item != null)
				validOfflineItems.add((OfflineSaveItem) item);
		}
		return validOfflineItems;
	}

	// provide loading the autosave item by newest creation date
	public static AutosaveItem getNewestAutosave(ArrayList<AutosaveItem> itemArray) {
		AutosaveItem newestItem = null;
		long date = 0;
		for (AutosaveItem asItem : itemArray)
			if (asItem != null && asItem.getDate() > date) {
				date = asItem.getDate();
				newestItem = asItem;
			}
		return newestItem;
	}

	/**
	 * Walks backwards so deleting at i never shifts a character still to be checked; every
	 * character found in StyleConstants.escapeChars is removed.
	 */
	public static String stripInvalidChars(String string) {
		final StringBuilder builder = new StringBuilder(string);

		for (int i = string.length() - 1; i >= 0; i--) {
			for (int j = 0; j < StyleConstants.escapeChars.length; ++j) {
				if (builder.charAt(i) == StyleConstants.escapeChars[j]) {
					builder.deleteCharAt(i);
					break;
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Ends the Flurry session only when analytics and Flurry are both on; errors are logged and
	 * ignored.
	 */
	public static void endFlurrySession(Activity activity) {
		if (AppState2.analyticsEnabled) {
			try {
				if (AppState.flurryEnabled)
					FlurryAgent.onEndSession(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when leftVersion is the same as or lower than rightVersion, group by group.
	 * Equal leading groups are skipped; at the first differing group the shorter one is lower,
	 * else characters are compared one by one: "2.12" against "2.13" strips the shared "1" and
	 * compares '2' < '3', true. When one version runs out, true only if left has no more groups:
	 * "2.3" against "2.3" is true, "2.3.1" against "2.3" false.
	 */
	public static boolean isVersionOlder(final String leftVersion, final String rightVersion)
	{
		boolean retVal = false;
		final String[] leftGroups = leftVersion.split("\\.");
		final String[] rightGroups = rightVersion.split("\\.");
		int i;
		for (i = 0; i < leftGroups.length && i < rightGroups.length && leftGroups[i].equals(rightGroups[i]); i++);
		if (i < leftGroups.length && i < rightGroups.length)
		{
			// A group with fewer digits is the smaller number: "1.9" against "1.10" gives true.
			if (leftGroups[i].length() != rightGroups[i].length())
				return leftGroups[i].length() < rightGroups[i].length();
			// Groups of the same length are compared one character at a time.
			while (leftGroups[i].charAt(0) == rightGroups[i].charAt(0))
			{
				if (leftGroups[i].length() == 1)
				{
					return true;
				}
				if (rightGroups[i].length() == 1)
				{
					return false;
				}
				leftGroups[i] = leftGroups[i].substring(1);
				rightGroups[i] = rightGroups[i].substring(1);
			}
			retVal = leftGroups[i].charAt(0) < rightGroups[i].charAt(0);
		}
		else
		{
			retVal = leftGroups.length <= rightGroups.length;
		}
		return retVal;
	}

	/**
	 * Rounds to the closer of the powers of two around the value, ties going down: 5 lies between
	 * 4 and 8 with midpoint 6, so 5 and 6 give 4 and 7 gives 8. An exact power of two returns
	 * itself; 1 gives 1, and zero or a negative value gives 0.
	 */
	public static int nearestPowerOfTwo(final int powerOfTwo)
	{
		int retVal = 0;
		if (powerOfTwo > 0)
		{
			int h1 = 32 - Integer.numberOfLeadingZeros(powerOfTwo - 1);
			int bigger = (int)Math.pow(2, h1);
			int smaller = (int)Math.pow(2, h1 - 1);
			retVal = powerOfTwo > (bigger + smaller) / 2 ? bigger : smaller;
		}
		return retVal;
	}

	//check if the user is from the United States, Liberia or Burma
	public static boolean isSpecialCountry() {
		// Stays true when the default locale cannot be read.
		boolean isSpecial = true;
		try {
			String country = Locale.getDefault().getCountry();
			isSpecial = "US".equals(country) || "LR".equals(country) || "MM".equals(country);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSpecial;
	}
	
	/**
	 * Builds a mail intent: recipient and footer come from the config's feedback group, falling
	 * back to string resources. The body starts with blank lines for the user's text, then a
	 * divider, app version, device model and Android release, and the user picks the mail app from
	 * a chooser.
	 */
	public static void sendFeedbackEmail(final Activity context)
	{

		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
				getConfigString("feedback", "toaddress", context.getString(R.string.feedback_email_address)) });
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
		final StringBuilder sb = new StringBuilder();
		sb.append("\n\n\n");
		sb.append(context.getString(R.string.divider_mail));
		sb.append(context.getString(R.string.homestyler_version) + " "+HomeStylerUtils.getAppVersion(context));
		sb.append("\n");
		sb.append(context.getString(R.string.device) + " "+android.os.Build.MODEL);
		sb.append("\n");
		sb.append(context.getString(R.string.version) + " "+android.os.Build.VERSION.RELEASE);
		sb.append("\n\n");
		sb.append(getConfigString("feedback", "mailFooterUrl", context.getString(R.string.feedback_email_footer_short)));
		email.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
		context.startActivity(Intent.createChooser(email, null));

	}

	/**
	 * Starts the stream for streamType with CLEAR_TOP, so an existing stream activity in the task
	 * comes back with those above it removed. The calling activity finishes unless it is
	 * HomeActivity, which stays as the screen behind.
	 */
	public static void openDesignsStream(final Activity activity, String streamType) {
		final Intent actreg = new Intent(activity, DesignsStreamActivity.class);
		actreg.putExtra("itemsType", streamType);

		actreg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(activity instanceof HomeActivity))
			activity.finish();
		activity.startActivityForResult(actreg, 0);

	}

	public static void openPlayStore(final Context context) 
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
	}
	
	/**
	 * A resource flag chooses between the config's help URL in BrowserActivity, with the context
	 * exit items removed when called from the tool, and the help article opened as a type "3" item
	 * through openItemById.
	 */
	public static void openHelpArticle(Activity activity) {
		
		if (activity.getResources().getBoolean(R.bool.helpArticleAsInternalBrowser)) {
			final String helpArticleUrl = HomeStylerUtils.getConfigString("general", "helpArticleWebUrl", "");
			final Intent actreg = new Intent(activity, BrowserActivity.class);
			actreg.putExtra("site", helpArticleUrl);
			if(activity instanceof ToolActivity)
				actreg.putExtra("removeContextExitItems", true);
			activity.startActivityForResult(actreg, 0);
		} else {
			// get the help article item ID
			String helpArticleId = getConfigString("general", "helpArticleItemId", null);
			// The hard-coded ID is used when the value is missing or null.
			if (helpArticleId == null)
				helpArticleId = "A0XI911HJ8ZUEK9";
			openItemById(helpArticleId, "3", activity, "help", null);
		}
	}
	
	/**
	 * XORs each value with the character at the same index of StyleConstants.keyChars; that array
	 * must be at least as long as keyChars or the loop throws.
	 */
	public static String xorDecodeChars(int[] keyChars) {
		char[] chars = new char[keyChars.length];
		for (int i = 0; i < keyChars.length; i++)
			chars[i] = (char) (keyChars[i] ^ StyleConstants.keyChars[i]);
		return String.valueOf(chars);
	}

	/**
	 * likeUsCountdown is kept in the "showLikeUsOnFacebook" preference. The value 100 is
	 * stored unchanged and never shows the dialog. After clearAppData sets it to 2, the dialog
	 * shows on the third call.
	 */
	public static void showLikeUsDialog(final Activity activity) {
		try {
			// Initiate the shared editor
			SharedPreferences preferences = getDefaultPreferences();
			final SharedPreferences.Editor editor = preferences.edit();
			if (AppState2.likeUsCountdown == 100) {
				editor.putInt("showLikeUsOnFacebook", AppState2.likeUsCountdown);
				editor.commit();
			} else if (AppState2.likeUsCountdown > 0) {
				// Pre-decrement: the stored value is the count after this call, so a countdown of
				// 1 stores 0 and the next call shows the dialog.
				editor.putInt("showLikeUsOnFacebook", --AppState2.likeUsCountdown);
				editor.commit();
			} else {
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Light));
				// Set title
				alertDialogBuilder.setTitle(activity.getResources().getString(R.string.like_us_on_facebook_title));
				// Set dialog message
				alertDialogBuilder.setMessage(activity.getResources().getString(R.string.like_us_on_facebook_message));

				// All three button listeners receive the same editor, created before the dialog.
				alertDialogBuilder.setPositiveButton(R.string.like_us_on_facebook_like, new FacebookLikeClickListener(activity, editor));
				alertDialogBuilder.setNeutralButton(R.string.like_us_on_facebook_later, new LikeLaterClickListener(editor));
				alertDialogBuilder.setNegativeButton(R.string.like_us_on_facebook_never, new LikeNeverClickListener(editor));

				// Create the Dialog
				alertDialogBuilder.create();
				alertDialogBuilder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the {{ID}}, {{TYPE}} and {{TRACK}} placeholders and also keeps the result in
	 * shareUrl. Returns null when the config has no share URL.
	 */
	public static String buildShareUrl(String itemId, String designType) {
		// Placeholders are replaced as text: a template "x/{{ID}}/{{TYPE}}/{{TRACK}}" with ID
		// "abc" and type "2" gives "x/abc/2/android_share".
		String designUrl = null;
		try {
			designUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("share_design_url").getAsString();
			designUrl = designUrl.replace("{{ID}}", itemId);
			designUrl = designUrl.replace("{{TYPE}}", designType);
			designUrl = designUrl.replace("{{TRACK}}", "android_share");
			AppState2.getInstance().shareUrl = designUrl;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return designUrl;
	}

	// start the activity with a slide transition
	static void startActivityWithTransition(final Activity activity, final Intent intent) {
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	/**
	 * The item ID is set as the intent action; item extras come from putItemExtras with
	 * reverseAction choosing the position source, and the two flags go as the text "true" or
	 * "false", not as booleans.
	 */
	public static void openFullScreen(final Activity activity, final Item item, final boolean openWithKeyboard, final boolean reverseAction, final String type, final String source, final boolean reverseLike) {
		final Intent actreg = new Intent(activity, FullScreenActivity.class);
		actreg.setAction(item.getItemID());
		
		putItemExtras(actreg, item, reverseAction);
		
		actreg.putExtra("withComments", String.valueOf(openWithKeyboard));
		actreg.putExtra("withLikes", String.valueOf(reverseLike));
		//for logging the origin form where was opened
		actreg.putExtra("source", source);
		actreg.putExtra("design stream source", type);
		startActivityWithTransition(activity, actreg);
	}
	
	/**
	 * Unlike openFullScreen, only the ID and type are passed, and the source is always "GCM Item".
	 */
	public static void openFullScreenFromPush(final Activity activity, String itemID, String type, boolean openWithKeyboard) {
			// Start intent
		final Intent actreg = new Intent(activity, FullScreenActivity.class);
		actreg.setAction(itemID);
		actreg.putExtra("source", "GCM Item"); // for logging the origin form where was opened
		actreg.putExtra("withComments", String.valueOf(openWithKeyboard));
		actreg.putExtra("itemID", itemID);
		actreg.putExtra("type", type);
		startActivityWithTransition(activity, actreg);
	}
	
	/**
	 * The background bitmap goes through AppState's bitmap holder rather than the intent, and the
	 * scene snapshot is cleared. fromHome is put as a String; maskUrl and parentAdaId extras are
	 * added only when not null. With goHomeOnFinish the caller finishes after starting the tool.
	 */
	public static void openToolActivity(Bitmap ff, Activity activity, String content, String source, String itemId, String title, String description, String roomType, String maskUrl, String parentAdaId, boolean isPublish, String designStreamSource, boolean goHomeOnFinish, String fromHome) {
		AppState.sceneSnapshot = null; // flush the work instance
		AppState.setBitmapHolder(new CacheEntry(ff));
		final Intent actreg = new Intent(activity, ToolActivity.class);
		actreg.putExtra("content", content);
		actreg.putExtra("source", source);
		actreg.putExtra("itemID", itemId);
		actreg.putExtra("itemTitle", title);
		actreg.putExtra("itemDesc", description);
		actreg.putExtra("itemRoomType", roomType);
		actreg.putExtra("isPublic", isPublish);
		actreg.putExtra("design stream source", designStreamSource);
		actreg.putExtra(activity.getApplicationContext().getPackageName() + ".from_home", fromHome);
		if (maskUrl != null) {
			actreg.putExtra("maskUrl", maskUrl);
		}
		if (parentAdaId != null) {
			actreg.putExtra("parentAdaId", parentAdaId);
		}
		AppState.sceneSnapshot = null;
		activity.startActivityForResult(actreg, 0);
		activity.overridePendingTransition(R.anim.fullscreen_fadein, R.anim.fullscreen_fadeout);
		if (goHomeOnFinish)
			activity.finish();
	}
	
	/**
	 * The chosen image returns to the caller's onActivityResult with request code 66.
	 */
	public static void pickImage(final Activity context) {
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		context.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.select_picture)), 66);
	}
	
	/**
	 * Counts under 1000 stay as plain digits; larger ones go to formatCountWithSuffix starting at
	 * 'k'.
	 */
	public static String formatCount(int count) {
		if (count < 1000)
			return String.valueOf(count);
		return formatCountWithSuffix(count, 0);
	}
	
	/**
	 * Keeps one decimal of the count in thousands and recurses for each further thousand. 1500
	 * gives "1.5k", 1000 gives "1k", 25300 gives "25k" since the decimal is kept only below 10,
	 * and 1234567 becomes 1234.5 thousands, recurses and gives "1.2m".
	 */
	static String formatCountWithSuffix(double count, int index) {
		long d = ((long) count / 100);
		// check whether the decimal is zero
		final double temp = (double) d / 10;
		boolean isRound = (temp * 10) % 10 == 0;
		// this determines the class, i.e. 'k', 'm' etc
		if (temp < 1000) {
			// this decides whether to trim the decimals
			if (temp > 99.9 || isRound || (!isRound && temp > 9.99))
				return (int) temp * 10 / 10 + "" + sizeSuffixes[index];
			return temp + "" + sizeSuffixes[index];
		} else
			return formatCountWithSuffix(temp, index + 1);
	}
	
	/**
	 * BigInteger drops leading zeros, so a digest starting with byte 0x0f gives 31 characters;
	 * padWithZeros puts the zero back to make 32.
	 */
	public static String md5Hex (final byte[] message) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance( "MD5" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		String hex = new BigInteger( 1, md.digest( message ) ).toString( 16 );
		if (hex.length() < 32) {
			hex = padWithZeros(hex);
		}
		return hex;
	}
	
	/**
	 * Prepends zeros until the text is 32 characters; a string of 32 or more is returned
	 * unchanged.
	 */
	static String padWithZeros(String hex){
		StringBuilder stringBuilder = new StringBuilder(hex);
		int zerosNeeded = 32 - hex.length();
		for (int i=0; i<zerosNeeded; i++) {
			stringBuilder.insert(0, "0");
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Looks up the DATA column for a content URI; the cursor is managed by the activity, so it is
	 * not closed here. Returns "" when the query gives no cursor.
	 */
	@SuppressWarnings("deprecation")
	public static String getRealPathFromUri(Uri contentUri, Activity activity) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		if (cursor == null)
			return "";
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Adds every item of dataArray to itemsById unless its ID is already there, keeping existing
	 * cached instances, then opens the full-screen page with the item's extras, position i and its
	 * local-file flag.
	 */
	public static void openItemFullScreen(final Activity activity, final Item item, final boolean openWithKeyboard, String streamType, ArrayList<Item> dataArray, int i) {
		final Intent actreg = new Intent(activity, FullScreenActivity.class);
		final HashMap<String, Item> itemHashTable = AppState2.itemsById;
		for (int k = 0; k < dataArray.size(); k++) {
			Item gridItem = dataArray.get(k);
			if (!itemHashTable.containsKey(gridItem.getItemID()))
				itemHashTable.put(gridItem.getItemID(), gridItem);
		}
		actreg.putExtra("likes", item.getLikes());
		actreg.putExtra("comments", item.getComments());
		actreg.putExtra("shoppingList", item.shoppingListCount);
		actreg.putExtra("type", item.getItemType());
		actreg.putExtra("title", item.getTitle());
		actreg.putExtra("itemID", item.getItemID());
		actreg.putExtra("userID", item.getUserID());
		actreg.putExtra("userThumb", item.getUserThumb());
		actreg.putExtra("userName", item.getAuthor());
		actreg.putExtra("discription", item.getDescription());
		actreg.putExtra("pro", item.getPro());
		actreg.putExtra("withComments", "false");
		actreg.putExtra("position", i);
		actreg.putExtra("isLiked", String.valueOf(item.isLikedOnUser()));
		actreg.putExtra("background", item.getUrl());
		actreg.putExtra("isFile", item.isLocal());
		actreg.putExtra("source", streamType);
		if ("3".equals(item.getItemType()))
		{
			actreg.putExtra("content", item.getContent());
		}
		activity.startActivityForResult(actreg, 0);
	}
	
	/**
	 * With a cached item and a list, the item is appended to dataArray and the extras are taken
	 * from the list's first element, which is the item only if the list was empty; otherwise only
	 * the ID and type are sent, with source "GCM Item". From HomeActivity the goHomeOnFinish extra
	 * is set.
	 */
	public static void openItemById(String itemId, String type, Activity activity, String streamSource, ArrayList<Item> dataArray) {
		
		if (AppState2.itemsById == null) {
			AppState2.itemsById = new HashMap<String, Item>();
		}
		final Item item = AppState2.itemsById.get(itemId);
		final Intent actreg = new Intent(activity, FullScreenActivity.class);
		
		if (item != null && dataArray != null) {
			//add the item to the dataArray
			dataArray.add(item);
			//set the item params for fullscreen activity to read
			putItemExtras(actreg, dataArray.get(0), false);
			actreg.putExtra("source", streamSource); // for logging the origin form where was opened
		} else {		
			actreg.putExtra("source", "GCM Item"); // for logging the origin form where was opened
			actreg.putExtra("itemID", itemId);
			actreg.putExtra("type", type);		
		}
		
		if (activity instanceof HomeActivity)
			actreg.putExtra("goHomeOnFinish", true);

		actreg.putExtra("withComments", "false");
		activity.startActivityForResult(actreg, 0);
	}
	
	/**
	 * Nothing happens for a null professional. Professions go as extras profession0, profession1
	 * and so on, with their count in numProfessions.
	 */
	public static void openProfessionalPage(Professional professional, Activity context) {
		if (professional != null) {
			AnalyticsLogger.logFlurryEvent("load professional page");
			final Intent actreg = new Intent(context, ProfessionalPageActivity.class);
			String name = professional.getFirstName() + " " + professional.getLastName(); 
			actreg.putExtra("name", name);
			actreg.putExtra("desc", professional.getDescription());
			actreg.putExtra("likes", professional.getLikes());
			actreg.putExtra("uid", professional.getUid());
			actreg.putExtra("thumb", professional.getThumbUrl());
			actreg.putExtra("bigImg", professional.getBigImageUrl());
			actreg.putExtra("numProfessions", professional.getProfessions().size());
			actreg.putExtra("fromIndex", true);
			for (int i=0; i<professional.getProfessions().size(); i++) {
				actreg.putExtra("profession"+i, professional.getProfessions().get(i));
			}
			context.startActivityForResult(actreg, 0);
		}
	}
	
	/**
	 * An absent key gives a new empty array; a present value that is not an array still throws.
	 */
	public static JSONArray optJsonArray(JSONObject object, String key) throws JSONException
	{
		return object.has(key) ? object.getJSONArray(key) : new JSONArray();
	}
	
	/**
	 * An absent key gives 0; a present value that is not a number still throws.
	 */
	public static int optJsonInt(JSONObject object, String key) throws JSONException
	{
		return object.has(key) ? object.getInt(key) : 0;
	}
	
	/**
	 * defaultValue when the key is absent or the value cannot be read as a boolean.
	 */
	public static boolean optJsonBoolean(JSONObject object, String key, boolean defaultValue) 
	{
		boolean retVal = defaultValue;
		try {
			retVal = object.has(key) ? object.getBoolean(key) :  defaultValue;
		} catch (JSONException ignore) {
		
		}
		return retVal;
	}
	
	/**
	 * null when the key is absent. A JSON null read with getString comes back as the text "null",
	 * which becomes an empty string here.
	 */
	public static String optJsonString(JSONObject object, String key) throws JSONException
	{
		String retVal = null;
		if (object.has(key))
		{
			retVal = object.getString(key);
			if ("null".equals(retVal))
			{
				retVal = "";
			}
		}
		return retVal;
	}
	
	/**
	 * Extras shared with the full-screen page. hasIsFile picks the position: the design stream
	 * position when true, the relative position in news and profile streams when false. Article
	 * items, type "3", also carry their content, and isLiked goes as text.
	 */
	public static void putItemExtras(final Intent intent, final Item item, final boolean hasIsFile) {
		intent.putExtra("likes", item.getLikes());
		intent.putExtra("comments", item.getComments());
		intent.putExtra("shoppingList", item.shoppingListCount);
		intent.putExtra("type", item.getItemType());
		intent.putExtra("title", item.getTitle());
		intent.putExtra("itemID", item.getItemID());
		intent.putExtra("userID", item.getUserID());
		intent.putExtra("userThumb", item.getUserThumb());
		intent.putExtra("userName", item.getAuthor());
		intent.putExtra("discription", item.getDescription());
		intent.putExtra("pro", item.getPro());

		// the position in the design stream
		if (hasIsFile)
			intent.putExtra("position", item.getDesignStreamPosition());
		else //or relative design position for newsstream and profile stream
			intent.putExtra("position", item.getRelativePosition());
		intent.putExtra("isLiked", String.valueOf(item.isLikedOnUser()));
		intent.putExtra("background", item.getUrl());

		if(item.getItemType().equals("3"))
			intent.putExtra("content", item.getContent());
	}
		
	/**
	 * Image share intent whose subject and title are the same resource and whose text is
	 * shareSubject followed by the postfix. If a later step throws, the intent is still returned
	 * with the extras set so far.
	 */
	public static Intent createShareIntent(String shareSubject){
		Intent share = null;
		try {
			share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_SUBJECT, AppState2.currentActivity.getString(R.string.share_subject));
			share.putExtra(Intent.EXTRA_TITLE, AppState2.currentActivity.getString(R.string.share_subject));
			share.putExtra(Intent.EXTRA_TEXT, shareSubject + AppState2.currentActivity.getString(R.string.share_text_postfix));
		} catch (Exception e) {
			AppUtils.printException(AppState2.currentActivity, e);
		}
		return share;
	}
	
	/**
	 * Inserts the bitmap into the MediaStore with the current time in milliseconds as title and
	 * description, and attaches the returned content URI as EXTRA_STREAM. A null bitmap attaches
	 * nothing; a failed insert is logged.
	 */
	public static void attachBitmapToIntent(Bitmap ff, String shareSubject, Intent share){
		if (ff != null) {
			try {
				String path1 = MediaStore.Images.Media.insertImage(AppState2.currentActivity.getContentResolver(), ff, String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis()));
				final Uri uriToImage = Uri.parse(path1);
				share.putExtra(Intent.EXTRA_STREAM, uriToImage);					
			} catch (Exception e) {
				AppUtils.printException(AppState2.currentActivity, e);
			}
		}
	}
	
	/**
	 * Resizer base URL from the config, then the path and size: path "/a.jpg", 200 by 100 with
	 * crop gives the base followed by "/a.jpg?w=200&h=100&crop=smartfit". Throws if the config
	 * lacks imageresizer.baseurl_imageresizer.
	 */
	public static String buildImageResizeUrl(int width, int height, String urlPath, boolean crop) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppState2.getConfigJson().get("imageresizer").getAsJsonObject().get("baseurl_imageresizer").getAsString());
		//image source path
		sb.append(urlPath);
		//width
		sb.append("?w=");
		sb.append(width);
		//height
		sb.append("&h=");
		sb.append(height);
		//crop
		if (crop)
			sb.append("&crop=smartfit");
		return sb.toString();
	}
	
	/**
	 * Removes the stored account fields and session in one synchronous commit.
	 */
	public static void clearUserPreferences() {
		SharedPreferences.Editor pe = getDefaultPreferences().edit();
		pe.remove("fullName");
		pe.remove("firstname");
		pe.remove("lastname");
		pe.remove("email");
		pe.remove("description");
		pe.remove("password");
		pe.remove("uType");
		pe.remove("urlUserThumbnail");
		pe.remove("session");
		pe.remove("is_facebook_user");
		pe.remove("is_google_user");
		pe.remove("uid");
		pe.remove("is_jumper");
		pe.remove("whiteLabelUserId");
		pe.commit();
	}
	
	/**
	 * Order matters: liked marks are cleared while the old profile still holds the IDs, and the
	 * Google sign-out check reads the old user details before an empty UserDetails replaces them.
	 * The session key becomes "-1", which isUserLoggedIn treats as signed out, the first menu
	 * entry becomes the sign-in label, a modeller's product catalog is reset and reloaded, and the
	 * stored preferences are removed. Last, the activity's onPause and onRun callbacks run if it
	 * implements them.
	 */
	public static void signOut(final Activity activity) {
		HomeStylerUtils.clearLikedItems();
		AppState2.sessionKey = "-1";
		AppState.selectedIndex = -1;
		AppState.lastIndex = -1;
		AppState.getMenuBuilder().reset()[0] = AppState2.currentActivity.getString(R.string.menu_option_sign_in);
		if (AppState.userIsModeller) {
			AppState.setProducts((ArrayList) null);
			AppState2.getInstance().getProductCatalog().loadProducts();
			AppState.userIsModeller = false;
		}
		try {
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppState.getUserDetails().isGooglePlusUser()) {
			Intent signout = new Intent(AppState2.getCurrentActivity(), SocialSignInActivity.class);
			signout.putExtra("signout", "true");
			AppState2.getCurrentActivity().startActivityForResult(signout, 0);
		}
		AppState.setUserDetails(new UserDetails());
		AppState.signedIn = false;
		AnalyticsLogger.clearMixPanelId(1);
		HomeStylerUtils.invalidateMenu(activity);
		clearUserPreferences();
		if (activity instanceof LifecycleCallback)
			((LifecycleCallback)activity).onPause();
		if (activity instanceof VoidCallback)
			((VoidCallback)activity).onRun();		
	}
	
	/**
	 * Clears both social flags on the user details and in preferences. A caller's editor is only
	 * filled, so its own later commit carries these flags with its other changes.
	 */
	public static void clearSocialLoginFlags(final SharedPreferences.Editor editor) {
		AppState.getUserDetails().setIsFacebookUser(false);
		AppState.getUserDetails().setIsGooglePlusUser(false);
		SharedPreferences.Editor pe = editor;
		if (pe == null)
			pe = getPreferences(AppState2.currentActivity).edit();
		pe.putBoolean("is_facebook_user", false);
		pe.putBoolean("is_google_user", false);
		// commit only when the editor was created here
		if (editor == null)
			pe.commit();
	}
		
	/***
	 * Goes over the items of the map and sets the value of the gender to the
	 * proper localized label
	 * 
	 * @param localeMap
	 *            the gender value map
	 * @return the map with localized values
	 */
	public static LinkedHashMap<String, String> localizeGenderMap(final LinkedHashMap<String, String> localeMap) {
		// Maps the codes F, M and O to their labels, keeping key order. A value that is none of
		// them gets the label of the entry before it, or an empty string for the first entry.
		LinkedHashMap<String, String> localizeMap = new LinkedHashMap<String, String>();
		Context tempContext = HomeStylerApplication.getInstance();
		String translateGender = "";
		for (String key : localeMap.keySet()) {
			if ("F".equals(localeMap.get(key)))
				translateGender = tempContext.getResources().getString(R.string.gender_female);
			else if ("M".equals(localeMap.get(key)))
				translateGender = tempContext.getResources().getString(R.string.gender_male);
			else if ("O".equals(localeMap.get(key)))
				translateGender = tempContext.getResources().getString(R.string.gender_empty);
			localizeMap.put(key, translateGender);
		}
		return localizeMap;
	}

	/***
	 * Goes over the items of the map and sets the value of the gender to the
	 * proper non localized label
	 * 
	 * @param localeMap
	 *            the gender value map
	 * @return the map with non localized values
	 */
	public static LinkedHashMap<String, String> delocalizeGenderMap(final LinkedHashMap<String, String> localeMap) {
		// Reverse of localizeGenderMap: labels back to F, M or O, with the same carry-over for a
		// label that matches none.
		LinkedHashMap<String, String> localizeMap = new LinkedHashMap<String, String>();
		Context tempContext = HomeStylerApplication.getInstance();
		String translateGender = "";
		for (String key : localeMap.keySet()) {
			if (tempContext.getResources().getString(R.string.gender_female).equals(localeMap.get(key)))
				translateGender = "F";
			else if (tempContext.getResources().getString(R.string.gender_male).equals(localeMap.get(key)))
				translateGender = "M";
			else if (tempContext.getResources().getString(R.string.gender_empty).equals(localeMap.get(key)))
				translateGender = "O";
			localizeMap.put(key, translateGender);
		}
		return localizeMap;
	}

	/***
	 * loads current config.json feature flags into array list of flag names
	 */
	public static void loadFeatureFlags() {
		// Built only once, while featureFlags is null; each flag is on unless the config turns it
		// off, and the add order sets the positions getFeatureAt reads.
		if (AppState.featureFlags == null) {
			AppState.featureFlags = new ArrayList<String>();
			// check features flags for labels
			if (getConfigBoolean("toggleFeatures", "feature_add_your_brand", true))
				AppState.featureFlags.add("feature_add_your_brand");
			if (getConfigBoolean("toggleFeatures", "feature_request_new_product", true))
				AppState.featureFlags.add("feature_request_new_product");
			if (getConfigBoolean("toggleFeatures", "feature_new_category", true))
				AppState.featureFlags.add("feature_new_category");
		}
	}

	/**
	 * Empty string for a position past the end of the flags.
	 */
	public static String getFeatureAt(final int position) {
		return AppState.featureFlags.size() > position ? AppState.featureFlags.get(position) : "";
	}

	public static boolean isConfigLoaded() {
		return AppState2.getConfigJson() != null;
	}
	
	public static ArrayList<ProductCategory> getSubCategoriesForPath(final ArrayList<String> productCategoryIds) 
	{
		final ProductCategory productCategory = HomeStylerUtils.findCategoryByPath(productCategoryIds);
		return productCategory.getSubCategories();
	}
	
	/**
	 * Follows the ID path down the catalog: path ["a", "b"] finds "a" among the top categories,
	 * then "b" among its subcategories. indexOfCategoryId gives 0 for an unknown ID, so an unknown
	 * step goes into the first category; an empty list at a step keeps the previous result. An
	 * empty path returns null.
	 */
	public static ProductCategory findCategoryByPath(final ArrayList<String> productCategoryIds) {

		final int listSize = productCategoryIds.size();
		int index;
		int listIndex;
		ProductCategory retVal = null;
		ArrayList<ProductCategory> categoryList = AppState.getProducts();
		for (index = 0; index < listSize; index++) 
		{
			listIndex = HomeStylerUtils.indexOfCategoryId(categoryList, productCategoryIds.get(index));
			if (listIndex < categoryList.size()) 
			{
				retVal = categoryList.get(listIndex);
				categoryList = retVal.getSubCategories();
			}
		}
		return retVal;
	}

	private static int indexOfCategoryId(ArrayList<ProductCategory> productCategories, final String categoryId) 
	{
		final int size = productCategories.size();
		int index;
		for (index = 0; index < size; index++) 
		{
			if (productCategories.get(index).getId().equals(categoryId)) 
			{
				return index;
			}
		}
		// falls back to the first category when the id is not found
		return 0;
	}
	
	/**
	 * Runs SaveProductsRunnable on the shared networkExecutor, off the calling thread.
	 */
	public static void saveProductsInBackground(final Context context, final ArrayList<ModelBase> productArray) {
		// only if any products exist
		if (productArray != null && productArray.size() != 0)
		{
			AppState2.networkExecutor.execute(new SaveProductsRunnable(context, productArray));
		}
	}
	
	/**
	 * Reads id and name into a FamilyItem; returns null if either is missing.
	 */
	public static FamilyItem parseFamilyItem(final JSONObject familyItemObj, boolean isFromModel){
		FamilyItem familyItem = null;
		try {
			final String id = familyItemObj.getString("id");
			final String name = familyItemObj.getString("name");
			familyItem = new FamilyItem(id, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return familyItem;		
	}
	
	/**
	 * Collects a FamilyItem for each entry of "items" that has a "family" object, with its
	 * "products" parsed into it. Parsing stops at the first exception, and the families read so
	 * far are returned.
	 */
	public static  ArrayList<FamilyItem> parseFamilyItems(JSONObject productJObject, boolean fromModellerCache) {
		ArrayList<FamilyItem> retVal = new ArrayList<FamilyItem>();
		try
		{
			final JSONArray productJSONArray = productJObject.getJSONArray("items");
			final int itemsJSONCount = productJSONArray.length();
			for (int productJSONIndex = 0; productJSONIndex < itemsJSONCount; productJSONIndex++) {
				final JSONObject productJObj = productJSONArray.getJSONObject(productJSONIndex);
				if (productJObj.has("family")) {
					FamilyItem parsedFamilyItem = parseFamilyItem(productJObj.getJSONObject("family"), fromModellerCache);
					// read the products of the family
					if (parsedFamilyItem != null && productJObj.has("Products".toLowerCase())) {
						JSONArray familyProductsJSONArray = productJObj.getJSONArray("Products".toLowerCase());
						ArrayList<ModelBase> familyProducts = new ArrayList<ModelBase>();
						for (int productJSONIndex1 = 0; productJSONIndex1 < familyProductsJSONArray.length(); productJSONIndex1++){
							ModelBase productManifest = parseProduct(familyProductsJSONArray.getJSONObject(productJSONIndex1), fromModellerCache);
							if (productManifest != null)
								familyProducts.add(productManifest);
						}
						parsedFamilyItem.setProducts(familyProducts);
					}
					retVal.add(parsedFamilyItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * For each entry of "items" with a "product": parses it, attaches firstFamilyProducts to its
	 * first family, and replaces the product's families with familySlibings when any are given. An
	 * exception stops the loop; products already parsed are kept.
	 */
	public static ArrayList<ModelBase> parseProductsWithFamilies(final JSONObject familyJOBject, boolean fromModellerCache) {
		ArrayList<ModelBase> retVal = new ArrayList<ModelBase>();

		try
		{
			final JSONArray productJSONArray = familyJOBject.getJSONArray("items");
			final int itemsJSONCount = productJSONArray.length();
			for (int productJSONIndex = 0; productJSONIndex < itemsJSONCount; productJSONIndex++) {
				// get the current product json Object to process
				final JSONObject productJObj = productJSONArray.getJSONObject(productJSONIndex);

				if (productJObj.has("product")) {
					ModelBase parsedProduct = parseProduct(productJObj.getJSONObject("product"), fromModellerCache);

					// read the products in the first family of the product
					JSONArray firstFamilyProductsJSONArray = null;
					FamilyItem firstFamilyItem = null;
					if (productJObj.has("firstFamily")) {
						firstFamilyItem = parseFamilyItem(productJObj.getJSONObject("firstFamily"), fromModellerCache);
						// The lookup swaps the parsed copy for the product's own family instance,
						// so the products set below land on the product; null when the product
						// lists no such family.
						firstFamilyItem = parsedProduct.findFamilyItem(firstFamilyItem.getId()); 
					}
					if (productJObj.has("firstFamilyProducts"))
						firstFamilyProductsJSONArray = productJObj.getJSONArray("firstFamilyProducts");

					if (firstFamilyProductsJSONArray != null && firstFamilyProductsJSONArray.length() > 0) {
						ArrayList<ModelBase> firstFamilyProducts = new ArrayList<ModelBase>();
						for (int productJSONIndex1 = 0; productJSONIndex1 < firstFamilyProductsJSONArray.length(); productJSONIndex1++){
							firstFamilyProducts.add(parseProduct(firstFamilyProductsJSONArray.getJSONObject(productJSONIndex1), fromModellerCache));
						}
						if (firstFamilyItem != null)
							firstFamilyItem.setProducts(firstFamilyProducts);
					}
					
					// read the families in the siblings group
					ArrayList<FamilyItem> familySlibings = new ArrayList<FamilyItem>();
					JSONArray familySlibingsJSONArray = null;
					if (productJObj.has("familySlibings")) //read productJSONArray Object of "familySlibings" array
						familySlibingsJSONArray = productJObj.getJSONArray("familySlibings");
					if (familySlibingsJSONArray != null && familySlibingsJSONArray.length() > 0) {
						for (int familiesJSONIndex = 0; familiesJSONIndex < familySlibingsJSONArray.length(); familiesJSONIndex++) {
							FamilyItem parsedFamilyItem = parseFamilyItem(familySlibingsJSONArray.getJSONObject(familiesJSONIndex), fromModellerCache);
							familySlibings.add(parsedFamilyItem);
						}
					}					
					//set product related families, if exists
					if (parsedProduct != null && familySlibings.size() > 0)
						parsedProduct.setFamilyItems(familySlibings);
					retVal.add(parsedProduct);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Parses the "item" object into a one-element list; an empty list if that fails.
	 */
	public static ArrayList<ModelBase> parseSingleProduct(final JSONObject productItemObj, boolean fromModellerCache) {
		ArrayList<ModelBase> retVal = new ArrayList<ModelBase>();
		try
		{
			final ModelBase productManifest = parseProduct(productItemObj.getJSONObject("item"), fromModellerCache);
			retVal.add(productManifest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Parses every entry of "items"; the first failing entry ends the loop and the earlier
	 * products are returned.
	 */
	public static ArrayList<ModelBase> parseProductList(final JSONObject parentJObject, boolean fromModellerCache)
	{
		ArrayList<ModelBase> retVal = new ArrayList<ModelBase>();
		try
		{
			final JSONArray productJSONArray = parentJObject.getJSONArray("items");
			final int itemsJSONCount = productJSONArray.length();
			for (int productJSONIndex = 0; productJSONIndex < itemsJSONCount; productJSONIndex++)
			{
				final JSONObject productJObj = productJSONArray.getJSONObject(productJSONIndex);
				retVal.add(parseProduct(productJObj, fromModellerCache));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Reads one product in either of two key sets: when _IS_FROM_MODEL_ (default
	 * fromModellerCache) is true the short keys v, vu, n, z, u, r and retailer n, u, p are used,
	 * otherwise vendor, vendorUrl, name, zIndex, id, retailers and name, url, price. The JSON
	 * object is changed in place: parentId defaults to the product's own ID and the flag is
	 * written back before caching. images and the retailers array must be present. Assembly
	 * products become a ModelManifest with the model's URL.
	 */
	public static ModelBase parseProduct(final JSONObject productJObj, boolean fromModellerCache) throws JSONException {

		String store;
		String productUrl;
		Integer zIndex = null;
		ModelBase productManifest = null;
		// retrieve the product keys based on the model or backend format
		boolean ember = productJObj.optBoolean("_IS_FROM_MODEL_", fromModellerCache);

		store = productJObj.optString(ember ? "v" : "vendor");
		productUrl = productJObj.optString(ember ? "vu" : "vendorUrl");
		final String productName = productJObj.optString(ember ? "n" : "name");
		if (productJObj.has(ember ? "z" : "zIndex")) {
			zIndex = productJObj.getInt(ember ? "z" : "zIndex");
		}
		String productId = productJObj.optString(ember ? "u" : "id");
		//make sure the parentId supports the assembled product root
		if (!productJObj.has("parentId"))
			productJObj.putOpt("parentId", productId);
		final String parentId = productJObj.optString("parentId");
		final String version = productJObj.optString("version");
		// Status defaults to 1, and brightness below also to 1.
		final int status = productJObj.optInt("status", 1);
		
		
		float brightness = 1f;
		if (productJObj.has("brightness")) {
			brightness = (float) productJObj.getDouble("brightness");
		}
		final JSONArray imageJSONArray = productJObj.getJSONArray("images");
		final ArrayList<String> imageUrls = new ArrayList<String>();
		for (int i=0; i<imageJSONArray.length(); i++) {
			imageUrls.add((String) imageJSONArray.get(i));
		}
		final JSONArray retailersJSONArray = productJObj.getJSONArray(ember ? "r" : "retailers");
		final ArrayList<Retailer> retailers = new ArrayList<Retailer>();
		for (int i=0; i<retailersJSONArray.length(); i++) {
			JSONObject retailerJSONObject = retailersJSONArray.getJSONObject(i);
			Retailer retailer = ember ? new Retailer(retailerJSONObject.optString("n"), 
					retailerJSONObject.optString("u"), retailerJSONObject.optString("p")) :
						new Retailer(retailerJSONObject.optString("name"), retailerJSONObject.optString("url"),
								retailerJSONObject.optString("price"));
			retailers.add(retailer);
		}
		ArrayList<ColorVariation> colorVariationArray = new ArrayList<ColorVariation>();
		if (productJObj.has("variations"))
		{
			JSONObject variationsJObj = productJObj.getJSONObject("variations");
			if (variationsJObj.has("color")) // only interested in color
												// variations here
			{
				JSONArray colorArray = variationsJObj.getJSONArray("color");
				for (int c = 0; c < colorArray.length(); c++)
				{
					JSONObject colorObj = colorArray.getJSONObject(c);
					JSONObject colorFiles = colorObj.getJSONObject("files");
					ColorVariation colorVariation = new ColorVariation(colorObj.optString("id"),
							colorObj.optString("sku"), colorFiles.optString("txtr"),
							colorFiles.optString("iso"), colorObj.optString("name"));
					colorVariationArray.add(colorVariation);
				}
			}
		}
		// load the assembly family associations
		ArrayList<FamilyItem> familyItems = new ArrayList<FamilyItem>();
		if (productJObj.has("families")) {
			JSONArray familyItemsJSONArray = productJObj.getJSONArray("families");
			if (familyItemsJSONArray != null && familyItemsJSONArray.length() > 0) {
				for (int familyItemsJSONIndex = 0; familyItemsJSONIndex < familyItemsJSONArray.length(); familyItemsJSONIndex++) {
					FamilyItem parsedFamilyItem = parseFamilyItem(familyItemsJSONArray.getJSONObject(familyItemsJSONIndex), ember);	
					familyItems.add(parsedFamilyItem);
				}
			}
		}		
		String ticketSku = "";
		if (productJObj.has("ticket")) {
			JSONObject ticketJObj = productJObj.getJSONObject("ticket");
			ticketSku = ticketJObj.optString("sku");
		}
		// cache the product
		productJObj.put("_IS_FROM_MODEL_", ember);
		// A backend copy always replaces the cached JSON; a model copy is cached only when the
		// product is not cached yet.
		if (!AppState.isProductCached(productId) || !ember) {
			AppState.cacheProduct(productId, productJObj.toString());
		}
		// read the label
		String productLabel =  productJObj.optString("label");
		if (productJObj.has("productType") && "Assembly".equals(productJObj.optString("productType"))) {
			//get the model for Assembly product
			String modelUrl = productJObj.getJSONObject("model").optString("modelUrl");
			productManifest = new ModelManifest(productName, store, false, productUrl, zIndex,
					System.currentTimeMillis(), productId, !ember, retailers, imageUrls, version,
					ember, brightness, colorVariationArray, parentId, ticketSku, modelUrl,
					productLabel, status, familyItems);
		} else {
			// Create a new product descriptor object.
			productManifest = new ModelBase(productName, store, false, productUrl, zIndex,
					System.currentTimeMillis(), productId, !ember, retailers, imageUrls, version,
					ember, brightness, colorVariationArray, parentId, ticketSku, productLabel,
					status, familyItems);
		}
		return productManifest;
	}	
	
	/**
	 * A redesign's reply is in: it goes onto the cached item (applyRedesignResponse), then the
	 * item's background picture is fetched; the downloader opens the tool with the design once the
	 * picture is in.
	 */
	public static void openRedesign(Activity activity, String result, String itemID, String source, String contentType,
			boolean goHomeOnFinish) throws JSONException {
		// applyRedesignResponse runs first so the cached item has its content, room type and
		// images; the item has to be in itemsById by then.
		final JSONObject itemDetails = applyRedesignResponse(activity, result, itemID);
		final Item item = AppState2.itemsById.get(itemID);
		String maskStr = optJsonString(itemDetails, "mask");
		if (maskStr != null && (maskStr.equals("") || maskStr.equals("null"))) maskStr = null;
		final ImageView image = new ImageView(activity.getBaseContext());
		image.setLayoutParams(new FrameLayout.LayoutParams(AppState.getScreenWidth(), AppState.getScreenHeight()));
		final ImageDownloader imageDownloader = new ImageDownloader(activity, "redesign" + itemID);
		imageDownloader.setMetadata(item.getContent(), source, itemID, item.getTitle(), item.getDescription(),
				item.roomType, maskStr, true, contentType, goHomeOnFinish, "false");
		// Fetches images[1] at 1024 by 768 into a view sized to the screen; the downloader is
		// keyed "redesign" + itemID.
		imageDownloader.display(item.getImages().get(1), image, 1024, 768, false);
		AppState.progressDialog = RemoteApi.getInstance().getProgressDialog();
	}

	/**
	 * Parses the reply, stores it raw on the cached item, and turns every value whose text starts
	 * with "{" into a nested JSONObject, so "content" can be read as an object for its version. An
	 * unsupported version shows an update dialog and re-enables the full-screen action button;
	 * otherwise content, room type, images and mask go onto the item. Returns the parsed reply, or
	 * null if str is not JSON; other failures are logged and leave the item partly updated.
	 */
	public static JSONObject applyRedesignResponse (Activity activity, String str, String itemID) {

		JSONObject json = null;
		try {
			json = new JSONObject(str);
			// a design shown since before the network's return (its reset emptied the cache) is cached from the reply
			new Item(json, 0, false).checkIfItemAllreadyExistInCache();
			Item item = AppState2.itemsById.get(itemID);
			if (item != null)
				item.redesignResponse = str;
			final Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				final String jsonKey = iter.next();
				final String jsonValue = json.get(jsonKey).toString();
				if (jsonValue.startsWith("{"))
					json.put(jsonKey, new JSONObject(jsonValue.toString()));
			}
			// verify the app supports the design version
			final String version = json.getJSONObject("content").getString("version");
			final boolean hasDesignVersion = isVersionOlder(version, AppState2.getInstance().redesignJsonVersion);
			// check if the version is newer than the one used by the application
			if (!hasDesignVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Light));
				builder.setMessage(R.string.redesign_need_update);
				builder.setPositiveButton(R.string.update, new SettingsClickListener(activity));
				builder.setNegativeButton(R.string.cancel, new DismissOnClickListener());
				builder.create();
				builder.show();
				RemoteApi.getInstance().dismissProgressDialog();
				//set the redesign button
				if (activity instanceof FullScreenActivity)
					((FullScreenActivity)activity).actionButton.setEnabled(true);
			} else {
				// Throws, and so skips the updates below, when er is missing or not a number.
				json.getInt("er");
				// content is a JSONObject by now, so getString gives it back as JSON text.
				item.setContent(json.getString("content"));
				item.roomType = optJsonString(json, "rt");
				if (item.roomType != null && item.roomType.equals("null")) {
					item.roomType = "";
				}
				ArrayList<String> images = new ArrayList<String>();
				final JSONArray jsonArray = json.getJSONArray("images");
				for (int i = 0; i < jsonArray.length(); i++) {
					if (!(jsonArray.get(i).equals(null)))
						images.add((String) jsonArray.get(i));
				}

				item.setImages(images);
				item.maskUrlForRedesign = optJsonString(json, "mask");
				if (item.maskUrlForRedesign != null && (item.maskUrlForRedesign.equals("") || item.maskUrlForRedesign.equals("null"))) {
					item.maskUrlForRedesign = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Shows a progress dialog worded for fileCount designs, then hands the file list, listener and
	 * activity to OfflineSyncCallback and starts it through setResult with a null result; the
	 * one-element array is passed to it as shared state.
	 */
	public static void syncOfflineDesigns (final Activity activity, final ArrayList<String> fileNames, final DialogInterface.OnDismissListener afterLikeDismissListener) {
		try {
			final int fileCount = fileNames.size();
			RemoteApi.getInstance().showProgressDialog(activity, activity.getResources().getQuantityString(R.plurals.offline_design_syncing, fileCount, fileCount), false);
			final String mFilesCount[] = new String[1];
			new OfflineSyncCallback(fileNames, afterLikeDismissListener, activity, mFilesCount).setResult(null, "SaveDesign");			
		} catch (Exception e) {
			e.printStackTrace();
			RemoteApi.getInstance().dismissProgressDialog();
		}
	}
	
	/**
	 * With offline keys stored, asks whether to sync them now: yes goes to SyncAcceptListener,
	 * later to SyncDeclineListener, and with a dismiss listener the dialog cannot be cancelled, so
	 * one button must be chosen. With no keys, the listener's onDismiss runs at once with null.
	 */
	public static void promptOfflineSync(final Activity activity, final DialogInterface.OnDismissListener afterLikeDismissListener) {
		// fetch the offline keys & count
		final ArrayList<String> fileNames = HomeStylerUtils.loadOfflineKeys();
		final int fileCount = fileNames.size();
		if (fileNames != null && fileCount > 0) { // sync if files exists
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Light));
			alertDialogBuilder
			.setTitle(R.string.offline_design_sync_question_title)
			.setMessage(activity.getResources().getQuantityString(R.plurals.offline_design_sync_question, fileCount, fileCount))
			.setPositiveButton(R.string.yes, new SyncAcceptListener(activity, fileNames, afterLikeDismissListener, fileCount));
			alertDialogBuilder.setNegativeButton(R.string.offline_design_sync_later, new SyncDeclineListener(fileCount, afterLikeDismissListener));
			if (afterLikeDismissListener != null)
				alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.create();
			alertDialogBuilder.show();
			// log that the sync prompt was shown
			AnalyticsLogger.logDeviceEvent(new String[] { "Sync Offline Designs Shown", "Number Of Designs: "+String.valueOf(fileCount), "" });
		} else {
			afterLikeDismissListener.onDismiss(null);
		}
	}
	
	public static void reportError(final Exception exception, final String identifier) {
		// report the exception through HockeyApp
		net.hockeyapp.android.h.a(exception == null ? new Exception() : exception, new AppSecretProvider(identifier));
	}
	
	/**
	 * One line per element, each starting with a newline: ["a", null] with a null identifier gives
	 * "\narray[0]: a\narray[1] is null!"; a null array gives "array is null!".
	 */
	public static String arrayToString(final Object[] objectArray, String identifier) {

		StringBuilder retVal = new StringBuilder();
		if (identifier == null)
		{
			identifier = "array";
		}
		if (objectArray == null)
		{
			retVal.append(identifier).append(" is null!");
		}
		else
		{
			for (int i = 0; i < objectArray.length; i++)
			{
				retVal.append("\n").append(identifier).append("[").append(i).append("]");
				if (objectArray[i] == null)
				{
					retVal.append(" is null!");
				}
				else
				{
					retVal.append(": ").append(objectArray[i]);
				}
			}
		}
		return retVal.toString();
	}

	/***
	 * checks if current user is modeler and sets the product catalog to reset
	 * to load the flag
	 */
	public static void checkModellerStatus() {
		// Only when the config has a modellers group and the user has an email: a case-insensitive
		// match in modellers.emails resets and reloads the product catalog and marks the user a
		// modeller. No match leaves userIsModeller as it was; signOut is what sets it back to
		// false.
		if (AppState2.getConfigJson().has("modellers") && AppState.getUserDetails().getUserEmail() != null) {
			// parse the emails of Modellers
			final JsonArray modellers = AppState2.getConfigJson().get("modellers").getAsJsonObject().get("emails").getAsJsonArray();
			for (final JsonElement modeller : modellers) {
				if (modeller.getAsString().toLowerCase().equals(AppState.getUserDetails().getUserEmail().toLowerCase())) {
					//clear the product catalog to reload 
					AppState.setProducts((ArrayList) null);
					//load the JSON Products
					AppState2.getInstance().getProductCatalog().loadProducts();
					AppState.userIsModeller = true;
					break;
				}
			}
		}
	}
}
