/*
 * Holds process-wide app state in static fields and static accessors, so every caller reads and
 * writes the same values without creating an instance. Most members are plain get/set pairs over
 * one field. reset() restores the scene and analysis values to their starting state. initFonts()
 * must run before getTypeface() or the font spans return loaded fonts. cacheProduct() rewrites
 * each product JSON string it can parse into a single {"item": ...} shape before storing it under
 * its item id.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.evrinex.library.prods.ProductCategory;
import com.evrinex.library.scene.CubeAnalysisRenderer;
import com.evrinex.library.util.actionbar.ActionBarMenuBuilder;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.UserDetails;
import com.evrinex.model.manifest.ModelBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lannonia.core.Point3D;
import com.lannonia.core.Transform;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AppState {

	private static ActionBarMenuBuilder menuBuilder;

	private static ModelBase pendingProduct;
	private static CacheEntry bitmapHolder;
	private static String pendingValue = null;
	/**
	 * Starts as three zeros, but reset() sets it to null, so getValues() can return null
	 * afterwards.
	 */
	private static float[] values = {0f, 0f, 0f};
	/**
	 * Radians: PI/4 is about 0.785, or 45 degrees. reset() restores this value and horizontalFov
	 * to it.
	 */
	public static float verticalFov = (float)Math.PI/4;
	public static float horizontalFov = (float)Math.PI/4;

	private static boolean online = false;
	public static boolean ready = false;

	private static Point3D animA = null;
	private static Point3D animB = null;
	private static Point3D[] cubeCorners = null;
	private static Point3D[] analyzedCubeCorners = null;

	private static ArrayList<ProductCategory> products;

	public static String sceneVersion = "1";

	public static boolean cameraRotationAligned = true;
	
	private static float zoom = 1f;

	public static SceneData sceneSnapshot = null;

	private static int minA = 1;
	private static int minB = 1;

	public static float scale = 1f;

	public static boolean scaleLocked = false;
	
	private static HashMap<String, String> settings = new HashMap<String, String>(); 
	public static ArrayList<String> featureFlags = null;
	public static boolean loaded = false;
	public static int selectedIndex = -1;
	public static int lastIndex = -1;
	
	public static HashMap<String, ArrayList<ModelBase>> productsByCategory = new HashMap<String, ArrayList<ModelBase>>();

	/**
	 * Maps an item id to the JSON string stored by cacheProduct(). getCachedProduct() and
	 * isProductCached() read it.
	 */
	private static HashMap<String, String> productCache = new HashMap<String, String>();
	
	static int actionBarHeight = 0;
	private static UserDetails userDetails = null;
    private static Item item = null;
    
    public static long launchCount = 0;
    
	public static CubeAnalysisRenderer analysisRenderer;
    private static Transform cameraTransform = new Transform();

    
    /**
     * Kept separately from verticalFov; setting one does not change the other, and this one starts
     * at 0.
     */
    private static float verticalFovDegrees = 0;

	public static Typeface regularTypeface;
	public static Typeface boldTypeface;
	public static Typeface iconTypeface;
	public static CustomTypefaceSpan boldFont;
	public static CustomTypefaceSpan regularFont;
	public static CustomTypefaceSpan iconFont;
	public static Dialog progressDialog;

	public static ActionBarMenuBuilder getMenuBuilder() {
		return menuBuilder;
	}

	public static void setMenuBuilder(ActionBarMenuBuilder c) {
		menuBuilder = c;
	}

	public static float getVerticalFovDegrees() {
		return verticalFovDegrees;
	}

	public static void setVerticalFovDegrees(float verticalFovDegrees) {
		AppState.verticalFovDegrees = verticalFovDegrees;
	}

	public static Transform getCameraTransform() {
		return cameraTransform;
	}

	public static void setCameraTransform(Transform cameraTransform) {
		// Stores a new Transform built from the argument, not the caller's reference.
		// getCameraTransform() returns that stored instance.
		AppState.cameraTransform = new Transform(cameraTransform);
	}
	
	
	public static Item getItem() {
		return item;
	}

	public static void setItem(Item item) {
		AppState.item = item;
	}

	public static UserDetails getUserDetails() {
		return userDetails;
	}

	public static void setUserDetails(UserDetails userDetails) {
		AppState.userDetails = userDetails;
	}


	// Only font type 8 has a regular (1) and a bold (2) variant
	public static Typeface getTypeface(int type, int weight) {
		// For example, (8, 2) gives boldTypeface, while (8, 3) or (5, 1) give Typeface.DEFAULT.
		// Before initFonts() runs, (8, 1) and (8, 2) return null because those fields are still
		// unset.
		switch(type) {
		case 8:
			switch(weight) {
			case 1:
				return regularTypeface;
			case 2:
				return boldTypeface;
			default:
				return Typeface.DEFAULT;
			}
		}
		return Typeface.DEFAULT;
	}

	/**
	 * Loads each face through the application context's assets under "fonts/". The spans get the
	 * same files as paths relative to that folder. Typeface.createFromAsset throws if an asset is
	 * missing, which leaves any later fields unset.
	 */
	public static void initFonts(Activity activity) {
		regularTypeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/default/regular.otf");
		regularFont = new CustomTypefaceSpan(activity, "default/regular.otf");
		boldTypeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/default/bold.otf");
		boldFont = new CustomTypefaceSpan(activity, "default/bold.otf");
		iconTypeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/font-icons/homestylermainicons.ttf");
		iconFont = new CustomTypefaceSpan(activity, "font-icons/homestylermainicons.ttf");
	}

	public static void setZoom(float z) {
		zoom = z;
	}

	public static float getZoom() {
		return zoom;
	}

	/**
	 * Clears only the scene, animation, zoom, bitmap and field-of-view state. Products, the
	 * product cache, user details, the camera transform, screen sizes and the boolean flags keep
	 * their values.
	 */
	public static void reset() {
		ready = false;
		values = null;
		animA = null;
		animB = null;
		cubeCorners = null;
		analyzedCubeCorners = null;
		zoom = 1f;
		bitmapHolder = null;
		verticalFov = (float)Math.PI / 4;
		horizontalFov = (float)Math.PI/ 4;
	}

	public static boolean isOnline() {
		return online;
	}

	public static void setOnline(boolean online) {
		AppState.online = online;
	}

	
	
	public static int screenWidth = 0;
	
	public static boolean flagX = false;
	public static boolean flagY = false;

	/** Whether an offline package is installed, as last checked. */
	public static boolean offlinePackageExists = false;
	/** When true, a reconnect reloads the config and the user's data. */
	public static boolean reloadOnReconnect = false;
	public static boolean showErrorsAsToast = false;
	public static boolean signedIn = false;
	public static boolean launchingSubActivity = false;

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		AppState.screenWidth = screenWidth;
	}
	
	public static String fallbackTrackingId = "";

	public static boolean shortScreen = false;
	
	public static boolean lowDensityLargeTablet = false;
	public static boolean offlineModeAllowed = false;
	public static boolean offlinePackageLoaded = false;
	public static boolean flurryEnabled = false;
	public static boolean mixpanelEnabled = false;
	public static boolean facebookLikeAndShareEnabled = false;
	public static boolean mixpanelUserIdentified = false;

	public static int envMode = 1;
		
	public static boolean userIsModeller = false;
	
	public static int openGlVersion = 0;
	
	public static int screenHeight = 0;
	public static int realScreenWidth = 0;
	public static int realScreenHeight = 0;
	public static int smallestWidthBucket = 0;
	
	public static int getScreenHeight() {
		return screenHeight;
	}
	
	public static void setScreenHeight(int screenHeight){
		AppState.screenHeight = screenHeight;
	}
	
	public static void setRealScreenWidth(int realScreenWidth){
		AppState.realScreenWidth = realScreenWidth;
	}
	
	public static void setRealScreenHeight(int realScreenHeight){
		AppState.realScreenHeight = realScreenHeight;
	}
	
	public static void setBitmapHolder(CacheEntry entry) {
		bitmapHolder = entry;
	}

	public static CacheEntry getBitmapHolder() {
		return bitmapHolder;		
	}

	/**
	 * Returns null when no holder is set; otherwise it returns whatever the holder returns.
	 */
	public static Bitmap getBitmap() {
		return (bitmapHolder == null) ? null : bitmapHolder.getBitmap();
	}

	public static void setPendingProduct(ModelBase model) {
		pendingProduct = model;
	}

	public static ModelBase getPendingProduct() {
		return pendingProduct;
	}

	public static float[] getValues() {
		return values;
	}

	public static void setValues(float[] values) {
		AppState.values = values;
	}

	public static boolean isPlayServicesAvailable(Context context) {
		// Returns true only for ConnectionResult.SUCCESS. Every other status, such as services
		// missing or needing an update, gives false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static Point3D getAnimA() {
		return animA;
	}

	public static void setAnimA(Point3D animA) {
		AppState.animA = animA;
	}

	public static Point3D getAnimB() {
		return animB;
	}

	public static void setAnimB(Point3D animB) {
		AppState.animB = animB;
	}

	public static Point3D[] getCubeCorners() {
		return cubeCorners;
	}

	public static void setCubeCorners(Point3D[] cubeCorners) {
		AppState.cubeCorners = cubeCorners;
	}

	public static Point3D[] getAnalyzedCubeCorners() {
		return analyzedCubeCorners;
	}

	public static void setAnalyzedCubeCorners(Point3D[] analyzedCubeCorners) {
		AppState.analyzedCubeCorners = analyzedCubeCorners;
	}

	public static ArrayList<ProductCategory> getProducts() {
		return products;
	}

	public static void setProducts(ArrayList<ProductCategory> products) {
		AppState.products = products;
	}

	/**
	 * The Boolean is unboxed into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public static void setCameraRotationAligned(Boolean cameraRotationAligned){
		AppState.cameraRotationAligned = cameraRotationAligned;
	}

	public static Boolean getCameraRotationAligned(){
		return AppState.cameraRotationAligned;
	}

	public static void cacheProduct(String itemId, String json) {
		Logger.logDebug("_TESTING_", "Putting product " + itemId + " in cache. Json: " + json);
		try{
			// Any failure here, such as invalid JSON, a null string or an empty "items" array, is
			// caught, and the original string is stored unchanged.
			JSONObject jsonObj = new JSONObject(json);
			// For example, {"items":[{"id":5},{"id":6}]} is stored as {"item":{"id":5}}, so only
			// the first element is kept. If "items" exists but is not an array, the later branches
			// decide instead.
			if(jsonObj.has("items") && jsonObj.optJSONArray("items") != null) {
				json = wrapItemJson(jsonObj.getJSONArray("items").getJSONObject(0));
			} else if(jsonObj.has("item")) {
				//its already formatted
			} else {
				// A bare object such as {"id":5} becomes {"item":{"id":5}}. Every JSON that parses
				// therefore ends up with a top-level "item" key.
				json = wrapItemJson(jsonObj);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Replaces any earlier entry under the same id.
		productCache.put(itemId, json);
	}

	public static String getCachedProduct(String itemId) {
		// Returns null for an id that was never cached. A cached null JSON also returns null even
		// though isProductCached() is true for it.
		return productCache.get(itemId);
	}

	public static boolean isProductCached(String itemId) {
		return productCache.containsKey(itemId);
	}
	
	/**
	 * Builds the wrapper by concatenating strings around the object's compact toString() output.
	 */
	private static String wrapItemJson(JSONObject productObjectToWrap) {
		return "{\"item\":" + productObjectToWrap.toString() + "}";
	}
}
