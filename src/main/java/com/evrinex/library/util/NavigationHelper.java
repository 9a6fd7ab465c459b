/*
 * Static helpers that the app's activities share for the navigation drawer, the options menu,
 * activity results and picked images. Drawer taps go through handleNavigationItem, which checks
 * connectivity and starts the matching screen, and items that buildOptionsMenu adds are handled by
 * onMenuItemSelected using the same ids. onActivityResult routes by result code. A picked image
 * goes from loadSelectedImage, which decodes a local file or stream or downloads a remote URI, to
 * handleBitmap, which rotates and stores the bitmap in AppState before opening the next screen.
 * State is shared through the static AppState, AppState2 and DesignStreamLayout objects rather
 * than through intents.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evrinex.library.AnalyzeActivity;
import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.BrowserActivity;
import com.evrinex.library.FullScreenActivity;
import com.evrinex.library.HomeActivity;
import com.evrinex.library.PhotoPreviewActivity;
import com.evrinex.library.SplashScreenActivity;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.controls.NavigationListAdapter;
import com.evrinex.library.dialogs.NewDesignDialog;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.prods.ProductsCatalogActivity;
import com.evrinex.library.professionals.ProfessionalsIndexActivity;
import com.evrinex.library.util.actionbar.ActionBarTitleHelper;
import com.evrinex.library.util.actionbar.DrawerStateListener;
import com.evrinex.library.util.actionbar.NavigationItemClickListener;
import com.navigation.menu.drawer.NavigationMenu;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public class NavigationHelper {
	/**
	 * Acts on drawer rows 0 to 7, and any other id does nothing. Every path returns false,
	 * including the ones that start a screen.
	 */
	public static boolean handleNavigationItem(Activity activity, ActionBar supportActionBar, int currentItemId, int itemId, long id) {
		
		// Tapping the row that is already current does nothing.
		if (currentItemId != itemId) {
			// The switch uses the row id cast to int, while the guard above compares itemId.
			switch ((int) id) {
			case 0: {
				if (!AppState.isOnline()) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("my home menu click");
				// A logged-out user gets social sign-in (argument 2) instead of the profile page,
				// and the sign-in dialog view is logged.
				if ((!(HomeStylerUtils.isUserLoggedIn()))){
					RemoteApi.getInstance().startSocialSignIn(activity, 2);
					AnalyticsLogger.logMixPanelEvent("View Sign in Dialog", new String[] {"Load Origin", "Sign In menu button"});
					return false;
				}
				Intent profilePage= new Intent(activity,ProfilePageActivity.class);
				// The extra key is the application's package name followed by ".current_user", and
				// its value is the logged-in user's id.
				profilePage.putExtra(activity.getApplicationContext().getPackageName() + ".current_user", AppState.getUserDetails().getUserId());
				activity.startActivityForResult(profilePage, 0);
				break;
			}
			case 1: {
				AnalyticsLogger.logFlurryEvent("new design menu click");
				showPhotoDialog(activity, itemId, supportActionBar);
				break;
			}
			case 2: {
				// Only the menu entries for 3D designs and the catalog also open when
				// AppState.offlinePackageLoaded is set.
				if (!AppState.isOnline() && !AppState.offlinePackageLoaded) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("filter item type request");
				AnalyticsLogger.logFlurryEvent("filter item type 3d request");
				// The stream type is passed as a string: rows 2, 4 and 5 pass "1", "2" and "3".
				HomeStylerUtils.openDesignsStream(activity, "1");
				break;
			}
			case 3: {
				if (!AppState.isOnline() && !AppState.offlinePackageLoaded) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("catalog clicked from menu");
				Intent productCatalog= new Intent(activity, ProductsCatalogActivity.class);
				productCatalog.putExtra("source", "product catalog source menu");
				activity.startActivityForResult(productCatalog, 1);
				break;
			}
			case 4: {
				if (!AppState.isOnline()) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("filter item type request");
				AnalyticsLogger.logFlurryEvent("filter item type 2d request");
				HomeStylerUtils.openDesignsStream(activity, "2");
				break;
			}
			case 5: {
				if (!AppState.isOnline()) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("filter item type request");
				AnalyticsLogger.logFlurryEvent("filter item article type request");
				HomeStylerUtils.openDesignsStream(activity, "3");
				break;
			}
			case 6: {
				if (!AppState.isOnline()) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("professionals menu click");
				Intent pros= new Intent(activity,ProfessionalsIndexActivity.class);
				activity.startActivityForResult(pros, 0);
				break;
			}
			case 7: {
				if (!AppState.isOnline()) {
					AppUtils.showNoConnectionMessage(activity);
					return false;
				}
				
				AnalyticsLogger.logFlurryEvent("white label magazine menu click");
				Intent browserIntent = new Intent(activity, BrowserActivity.class);
				// If the config has no such key, the URL is empty and the browser still opens.
				String site = HomeStylerUtils.getConfigString("whiteLabel", "magazine_gallery_url", "");
				browserIntent.putExtra("site", site);
				browserIntent.putExtra("removeContextExitItems", true);
				activity.startActivityForResult(browserIntent, 0);
				break;
			}
			}
		}
		
		return false;
	}

	/**
	 * Adds exactly one of log out (id 0) or sign in (id 1), then settings (2), feedback (3) and
	 * help (4), all in menu_group_basic with orders 1 to 5. onMenuItemSelected switches on these
	 * ids, so the two methods must change together.
	 */
	public static void buildOptionsMenu(Activity activity, Menu menu) {
		if (HomeStylerUtils.isUserLoggedIn())
			menu.add(IdResources.menu_group_basic, 0,
					1, styleStringResource(activity, AppState.regularFont, StringResources.menu_option_log_out));
		else
			menu.add(IdResources.menu_group_basic, 1,
					2, styleStringResource(activity, AppState.regularFont, StringResources.menu_option_sign_in));
		menu.add(IdResources.menu_group_basic, 2, 3,
				styleStringResource(activity, AppState.regularFont, StringResources.menu_option_settings));
		menu.add(IdResources.menu_group_basic, 3, 4,
				styleStringResource(activity, AppState.regularFont, StringResources.menu_option_feedback));
		menu.add(IdResources.menu_group_basic, 4, 5,
				styleStringResource(activity, AppState.regularFont, StringResources.menu_option_help));
	}

	/**
	 * Covers the whole text with the typeface span, and empty text gets a 0..0 span.
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end outside the span.
	 */
	public static CharSequence styleText(CustomTypefaceSpan font, String text) {
		SpannableString newString = new SpannableString(text);
		newString.setSpan(font, 0, newString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return newString;
	}

	public static CharSequence styleStringResource(Activity activity, CustomTypefaceSpan font, int resourceKey) {
		return styleText(font, activity.getString(resourceKey));
	}

	/**
	 * When isDrawerAttached is false, it returns null and only adds the action-bar shadow.
	 * Otherwise it builds the adapter, sets the title, wires the drawer listeners and list, and
	 * initialises the menu. An explicit title wins over the menu title at itemId. An out-of-range
	 * itemId with no title leaves the action bar title unchanged.
	 */
	public static NavigationListAdapter setupNavigationDrawer(Activity activity, ActionBar supportActionBar, int itemId, boolean isDrawerAttached,
			FrameLayout root, String title, DrawerLayout mDrawerLayout, ListView mDrawerList, NavigationMenu navigationMenu) {
		NavigationListAdapter navigationListAdapter = null;
		if (!isDrawerAttached) // no drawer
			;
		else {
			navigationListAdapter = new NavigationListAdapter(activity, AppState.getMenuBuilder(), itemId, title);

			if (title != null) {
				supportActionBar.setTitle(styleText(AppState.regularFont, title));
			} else if (itemId >= 0 && itemId < AppState.getMenuBuilder().getMenuTitles().length)
				supportActionBar.setTitle(styleText(AppState.regularFont, AppState.getMenuBuilder().getMenuTitles()[itemId]));
			ActionBarTitleHelper titleHelper = new ActionBarTitleHelper(supportActionBar);
			DrawerStateListener stateListener = new DrawerStateListener(titleHelper, navigationMenu, activity);

			mDrawerLayout.setDrawerListener(stateListener);
			mDrawerLayout.setDrawerShadow(DrawableResources.drawer_shadow, Gravity.START);
			mDrawerList.setAdapter(navigationListAdapter);
			// The click listener gets itemId as the current row, which handleNavigationItem
			// compares against each tapped row.
			mDrawerList.setOnItemClickListener(new NavigationItemClickListener(activity, supportActionBar, mDrawerLayout, mDrawerList, itemId));

			// A zero (transparent) cache color hint and no scrolling cache stop the list from
			// filling its background with a solid cache color while scrolling.
			mDrawerList.setCacheColorHint(0);
			mDrawerList.setScrollingCacheEnabled(false);
			mDrawerList.setScrollContainer(false);
			mDrawerList.setFastScrollEnabled(true);
			mDrawerList.setSmoothScrollbarEnabled(true);

			// Runs after the list has its adapter and click listener.
			navigationMenu.init();
		}
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout params below are applied when the view is added.
		View actionBarShadow = mInflater.inflate(LayoutResources.actionbar_shadow, null);

		FrameLayout.LayoutParams shadowFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) activity
				.getResources().getDimension(DimenResources.action_bar_shadow_height), Gravity.TOP);

		actionBarShadow.setTag("_*SHADOW_VIEW*_");
		// The shadow is added only with a root and never on HomeActivity. FullScreenActivity and
		// ToolActivity push the shadow below the action bar with a top margin and leave the root
		// unpadded. Other activities pad the root by the bar height, except ProfilePageActivity,
		// which gets neither, so its shadow sits at the top of the root.
		if (root != null && !(activity instanceof HomeActivity)) {
			if (activity instanceof FullScreenActivity || activity instanceof ToolActivity) {
				shadowFrameParams.topMargin = AppUtils.getActionBarHeight(activity);
			} else {
				if(!(activity instanceof ProfilePageActivity)){
					root.setPadding(0, AppUtils.getActionBarHeight(activity), 0, 0);
				}
			}
			root.addView(actionBarShadow, shadowFrameParams);
		}
		return navigationListAdapter;
	}

	/**
	 * Home/up goes home whatever its group. For menu_group_basic ids 0 to 4, it returns true even
	 * when offline or when no dialog is shown. Other groups and ids return false so the caller can
	 * handle them.
	 */
	public static boolean onMenuItemSelected(Activity activity, MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			NavigationHelper.goHome(activity);
			return true;
		}

		if (item.getGroupId() == IdResources.menu_group_basic) {
			switch (item.getItemId()) {
				case 1: {
					if (AppState.isOnline()) {
						RemoteApi.getInstance().openSignIn(activity);
						return true;
					} else {
						AppUtils.showNoConnectionMessage(activity);
						return true;
					}
				}
				case 0: {
					if (HomeStylerUtils.isUserLoggedIn()) {
						// Wraps the activity in the Sherlock light theme so the dialog uses that
						// theme whatever the activity's own theme is.
						final Context themedContext = new ContextThemeWrapper(activity, AppResources.StyleResources.Theme_Sherlock_Light);
						AlertDialog.Builder alert = new AlertDialog.Builder(themedContext);
						alert.setTitle(StringResources.menu_option_log_out);
						alert.setMessage(StringResources.are_you_sure_sign_out);
						alert.setPositiveButton(StringResources.yes, new LogoutClickListener(activity));
						alert.setNegativeButton(StringResources.no, new CancelClickListener());
						alert.create();
						alert.show();
					}
					// Also returns true when the user is not logged in and nothing is shown.
					return true;
				}
				case 2: {
					AnalyticsLogger.logFlurryEvent("settings menu");
					HomeStylerUtils.showInfoDialog(activity);
					return true;
				}
				case 3: {
					if (AppState.isOnline()) {
						AnalyticsLogger.logFlurryEvent("feedback menu click");
						HomeStylerUtils.sendFeedbackEmail(activity);
						return true;
					} else {
						AppUtils.showNoConnectionMessage(activity);
						return true;
					}
				}
				case 4: {
					if (AppState.isOnline()) {
						NavigationHelper.openHelp(activity);
						return true;
					} else {
						AppUtils.showNoConnectionMessage(activity);
						return true;
					}
				}
				case android.R.id.home: {
					NavigationHelper.goHome(activity);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The order matters. The device is unregistered with the current registration id, the first
	 * drawer title becomes the sign-in label, logout uses the session key, and then Mixpanel
	 * identity is reset if enabled.
	 */
	static void signOut(Activity activity) {
		// Runs before logout, while AppState2.gcmRegistrationId is still current.
		RemoteApi.getInstance().unregisterDevice(activity, AppState2.gcmRegistrationId);
		// Overwrites the shared title array in place, so drawers built afterwards from
		// AppState.getMenuBuilder show the sign-in label at row 0.
		AppState.getMenuBuilder().getMenuTitles()[0] = activity.getString(StringResources.menu_option_sign_in);
		AnalyticsLogger.logFlurryEvent("user signout");

		RemoteApi.getInstance().logout(1, "secret", AppState2.sessionKey, activity);
		if(AppState.mixpanelEnabled){
			AppState.mixpanelUserIdentified = false;
			// Stores the current distinct id in AppState2 before the people profile is cleared.
			AppState2.mixpanelDistinctId = AppState2.mixpanel.getDistinctId();
			AppState2.mixpanel.getPeople().clear();
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP is set on every call, so an existing HomeActivity in the task comes
	 * forward and the activities above it close. The caller is finished as well.
	 */
	public static void goHome(Activity activity, boolean clearTop, Bundle extras) {
		Intent i = new Intent(activity, HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null)
			i.putExtras(extras);
		activity.startActivity(i);
		activity.finish();
	}

	public static void goHome(Activity activity, boolean clearTop) {
		goHome(activity, clearTop, null);
	}

	public static void goHome(Activity activity) {
		goHome(activity, false);
	}

	public static void openHelp(Activity activity) {
		HomeStylerUtils.openHelpArticle(activity);
	}

	/**
	 * Every result reaches the Facebook manager first when one exists, then it is routed by result
	 * code. Code 991 restarts at the splash screen and 33 goes home. Code -1 (RESULT_OK) with
	 * request 55 or 66 loads the picked image, 111 opens AnalyzeActivity, 88 shows a page error,
	 * 22 starts ToolActivity from the camera, 1111 reopens the new-design dialog and 55 finishes.
	 * Any other code is ignored.
	 */
	public static void onActivityResult(Activity activity, ActionBar supportActionBar, int requestCode, int resultCode, Intent intent) {

		if (AppState2.facebookManager != null) {
			AppState2.facebookManager.handleActivityResult(activity, requestCode, resultCode, intent);
		}

		switch (resultCode) {
		case 991:
			Intent open = new Intent(activity, SplashScreenActivity.class);
			open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(open);
			activity.finish();
			break;
		case 33:
			NavigationHelper.goHome(activity);
			break;
		case -1:
			if (requestCode == 66 || requestCode == 55) {
				loadSelectedImage(activity, requestCode, intent);
			}
			break;
		case 111:
			NavigationHelper.openGallery(activity);
			break;
		case 88:
			AppUtils.showToastResource(AppResources.StringResources.error_loading_page, activity, false);
			break;
		case 22: {
			// From inside ToolActivity, the current one is finished so the new ToolActivity
			// replaces it instead of stacking on it.
			if (activity instanceof ToolActivity) {
				activity.finish();
			}

			Intent imageGalleryIntent = new Intent(activity, ToolActivity.class);
			AppState.sceneSnapshot = null;
			imageGalleryIntent.putExtra("source", "camera");
			activity.startActivityForResult(imageGalleryIntent, 0);
			break;
		}
		case 1111 : {
			// Reopens the dialog with the drawer index stored in AppState2, not the index of the
			// activity that received the result.
			showPhotoDialog(activity, AppState2.getInstance().currentNavigationIndex, supportActionBar);
			break;
		}
		case 55:
			activity.finish();
			break;
		}
	}

	/**
	 * handleBitmap calls this after storing the bitmap in AppState, so the image reaches
	 * AnalyzeActivity through AppState rather than through the intent.
	 */
	private static void openGallery(Activity activity) {
		Intent imageGalleryIntent = new Intent(activity, AnalyzeActivity.class);
		AppState.sceneSnapshot = null;
		imageGalleryIntent.putExtra("from", "g");
		imageGalleryIntent.putExtra("source", "gallery");
		activity.startActivityForResult(imageGalleryIntent, 0);
	}

	/**
	 * Takes one of three paths. A content stream is read into bytes and decoded twice. A local
	 * file path is decoded from the file twice. When there is neither, or the path starts with
	 * "http", the image is downloaded and BitmapLoadCallback finishes the job. Exceptions are
	 * printed, not rethrown, and the stream is closed in finally.
	 */
	private static void loadSelectedImage(Activity activity, int requestCode, Intent intent) {
		InputStream imageStream = null;
		try {

			// Resets the shared state before anything can fail, so a failed load still leaves it
			// reset.
			AppState.reset();
			Uri selectedImage = intent.getData();

			int orientation = ExifInterface.ORIENTATION_NORMAL;
			String path = HomeStylerUtils.getRealPathFromUri(selectedImage, activity);

			// A stream is opened only when no file path was resolved. For example, a content URI
			// with no real path gets a stream, while "/sdcard/a.jpg" or an http path does not.
			if (path == null || path.equals(""))
				try {
					imageStream = activity.getContentResolver().openInputStream(selectedImage);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed open leaves no stream and no path, which sends the URI to the
					// download branch below.
					imageStream = null;
				}
			else
				imageStream = null;

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int screenHeight = metrics.heightPixels;
			int screenWidth = metrics.widthPixels;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			Bitmap bitmap = null;

			if (imageStream == null && (path == null || path.equals("") || path.startsWith("http"))) {
				RemoteApi.getInstance().showDefaultProgressDialog(activity);
				ImageView view = new ImageView(activity);
				ImageDownloader imageDownloader = new ImageDownloader(activity);
				imageDownloader.scaleType = 1;
				imageDownloader.listener = new BitmapLoadCallback(view, activity, requestCode);
				// The result is handled in BitmapLoadCallback.onImageDownloadComplete, which
				// closes the progress dialog shown above.
				imageDownloader.display(selectedImage.toString(), view, 0, 0, false);

			} else {
				byte[] byteArray = null;
				if (imageStream != null) {
					// The bytes are kept because a stream cannot be rewound, and the same bytes
					// serve the bounds pass, the pixel decode and the EXIF read.
					byteArray = HomeStylerUtils.readStreamBytes(imageStream);
					BitmapUtils.decodeByteArray(byteArray, options);
					try {
						// Closed early here, and closed again in finally, where a second failure
						// is only printed.
						imageStream.close();
					} catch (Exception e) {
						// closed again below
					}
				} else {
					BitmapUtils.decodeFile(path, options);
				}

				// Uses the bounds from the first pass and the screen size to choose the sample
				// size for the real decode.
				options.inSampleSize = BitmapUtils.calculateSampleSize(options, screenWidth, screenHeight);

				// Each newly loaded image starts at zoom 1, with AppState.scale set to match.
				AppState.setZoom(1f);
				AppState.scale = AppState.getZoom();
				options.inJustDecodeBounds = false;

				if (byteArray != null) {
					try {
						// A failed decode leaves bitmap null, which handleBitmap reports with the
						// image-load error toast.
						bitmap = BitmapUtils.decodeByteArray(byteArray, options);
					} catch (Exception t) {
						// bitmap stays null
					}
				} else {
					bitmap = BitmapUtils.decodeFile(path, options);
				}

				try {
					// get the exif info
					IImageMetadata metadata = null;
					if (byteArray != null) {
						// EXIF is read from the same bytes or file that were decoded.
						metadata = Sanselan.getMetadata(byteArray);
					} else if (path != null) {
						metadata = Sanselan.getMetadata(new File(path));
					}

					// Only JPEG metadata is inspected, so other formats keep ORIENTATION_NORMAL.
					if (metadata != null && metadata instanceof JpegImageMetadata) {
						TiffField orientationTagField = ((JpegImageMetadata) metadata).findEXIFValue(TiffConstants.EXIF_TAG_ORIENTATION);
						if (orientationTagField != null) {
							// If the field's value is not an Integer, the cast throws and the
							// catch below keeps the orientation at normal.
							orientation = (Integer) orientationTagField.getValue();
							Logger.logDebug("_TESTING_", "Orientation: " + orientation);
						}
					}
				} catch (Exception e) {
					// ignore problem reading metadata
					e.printStackTrace();
				}

				// bitmap may still be null here, and handleBitmap deals with that.
				handleBitmap(activity, bitmap, requestCode, orientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imageStream != null)
				try {
					imageStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * A null bitmap only shows an error toast. Request 55 stores the bitmap in AppState and opens
	 * PhotoPreviewActivity for rotated portrait shots or AnalyzeActivity otherwise. Request 66
	 * sets the profile image, but only when the caller is ProfilePageActivity. Any other request
	 * code is ignored.
	 */
	static void handleBitmap(Activity activity, Bitmap originalBitmap, int requestCode, int orientation) {
		if (originalBitmap == null) {
			AppUtils.showToastResource(AppResources.StringResources.error_loading_selected_image, activity, false);
		} else if (requestCode == 55) {
			if (activity instanceof ToolActivity) {
				activity.finish();
			}

			// The previous holder is cleared before the new bitmap is built.
			AppState.setBitmapHolder((CacheEntry) null);

			// Orientation values other than the 90 and 270 rotations are still scaled but not
			// rotated. A 180 rotation keeps the image landscape and is handled below.
			if (orientation != ExifInterface.ORIENTATION_NORMAL && orientation != ExifInterface.ORIENTATION_ROTATE_180) {
				int originalWidth = originalBitmap.getWidth();
				int originalHeight = originalBitmap.getHeight();
				Matrix matrix = new Matrix();
				// Scales so the rotated image keeps the original height. For a 4000×3000 ROTATE_90
				// photo the factor is 0.75, giving 3000×2250, which becomes 2250×3000 after
				// rotation.
				float scalefactor = (float) originalHeight / originalWidth;
				matrix.postScale(scalefactor, scalefactor);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: {
					matrix.postRotate(90);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180: {
					matrix.postRotate(180);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270: {
					matrix.postRotate(270);
					break;
				}
				}

				// The filter flag is true, so scaling uses bilinear filtering.
				Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix,
						true);

				// compute the pad distance
				int xpad = originalWidth - rotatedBitmap.getWidth();
				// In the 4000×3000 example, xpad is 4000 − 2250 = 1750, passed to addBorder with
				// the portrait pad color.
				Bitmap bitmapWithBorder = BitmapUtils.addBorder(rotatedBitmap, xpad, 0,
						activity.getResources().getColor(AppResources.ColorResources.portrait_mode_pad_color));
				AppState.setBitmapHolder(new CacheEntry(bitmapWithBorder));
				Intent imagePreview = new Intent(activity, PhotoPreviewActivity.class);
				imagePreview.putExtra("is_landscape", false);
				// In the same example, max_scale is 4000 / 2250 ≈ 1.78.
				imagePreview.putExtra("max_scale", (float) originalWidth / rotatedBitmap.getWidth());
				imagePreview.putExtra("source", "gallery");
				activity.startActivityForResult(imagePreview, 1);

			} else {
				// A 180° photo is only turned over. Its size stays the same, with no scaling or
				// padding.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					Matrix flip = new Matrix();
					flip.postRotate(180);
					originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), flip,
							true);
				}
				AppState.setBitmapHolder(new CacheEntry(originalBitmap));
				openGallery(activity);
			}
		} else if (requestCode == 66) {
			if (activity instanceof ProfilePageActivity) {
				((ProfilePageActivity) activity).setProfileImage(originalBitmap);
			}
		}
	}

	/**
	 * Writes the shared item list, the id map and the stream cursor and limit under the keys that
	 * restoreState reads back.
	 */
	public static void saveState(Bundle savedInstanceState, Activity activity) {
		savedInstanceState.putSerializable("items", AppState2.getInstance().items);
		savedInstanceState.putSerializable("hashItems", AppState2.itemsById);
		savedInstanceState.putInt("itemsCounter", DesignStreamLayout.getInstance().itemCursor);
		savedInstanceState.putInt("totalNumberOfItems", DesignStreamLayout.getInstance().itemLimit);
	}

	/**
	 * A null bundle does nothing. If the shared items are missing they are loaded first and then
	 * replaced by the saved ones. An exception prints and skips the rest of the restore, so a
	 * failing loadItems restores nothing.
	 */
	public static void restoreState(Bundle savedInstanceState, Activity activity) {
		if (savedInstanceState != null) {
			try {
				if (AppState2.itemsById == null ||
						AppState2.getInstance().items == null || AppState2.getInstance().items.size() == 0) {
					AppState2.getInstance().loadItems(activity);
				}
				AppState2.getInstance().items = (ArrayList) savedInstanceState.getSerializable("items");
				AppState2.itemsById = (HashMap) savedInstanceState.getSerializable("hashItems");
				// getInt returns 0 for a missing key, so a bundle without these entries resets the
				// cursor and limit to 0.
				DesignStreamLayout.getInstance().itemCursor = savedInstanceState.getInt("itemsCounter");
				DesignStreamLayout.getInstance().itemLimit = savedInstanceState.getInt("totalNumberOfItems");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used by drawer row 1 and by result 1111. The dismiss listener receives the drawer index and
	 * the action bar.
	 */
	private static void showPhotoDialog(Activity activity, int itemId, ActionBar supportActionBar) {
		NewDesignDialog designDialog = new NewDesignDialog(activity);
		designDialog.setOnDismissListener(new ActionBarDismissListener(itemId, supportActionBar));
		designDialog.show();
	}
	
}
