/*
 * Holds app-wide state as one lazily created object plus many static fields, so values such as the
 * session key, locale, executors and parsers are reached either through getInstance() or directly
 * through the class. The first getInstance() call runs the constructor, which records the default
 * locale, rewrites some language codes, reads the tablet flag and build data into deviceInfo, and
 * sets Logger.enabled from the debuggable flag. Several setters are instance methods that write
 * static fields, so their values are shared across every reference. getConfigJson needs
 * setConfigJson to have run, and needs currentActivity to be set when it has not.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.evrinex.library.AppResources;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.util.parsedObjects.ColorsParser;
import com.evrinex.library.util.parsedObjects.FlooringParser;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.ItemsParser;
import com.evrinex.library.util.parsedObjects.ProfessionalsParser;
import com.evrinex.library.util.parsedObjects.ProfileCombos;
import com.evrinex.library.util.parsedObjects.WallpapersParser;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppState2 {

    public static long lastSyncTime;


    public com.evrinex.library.comms.NetworkTask commsClient;
    public ArrayList<Item> loadedItems = new ArrayList<Item>();
    public ArrayList<Item> categoryItems;
    public ArrayList<Item> profileDesigns;
    public ArrayList<Item> designItems = new ArrayList<Item>();
    /**
     * A bare monitor object that callers can synchronize on; nothing in this class locks on it.
     */
    public Object fetchLock = new Object();
    public ArrayList<Item> webDesignAssets;
    public ArrayList<Item> roomItems;
    public boolean likedItemsLoaded = false;
    public boolean likedProfessionalsLoaded = false;
    private static Object instanceLock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile AppState2 instance = null;
    public static String flurryApiKey;
    public static String mixpanelDistinctId;
    private static ArrayList<Item> cachedItems;
    private static String categoryId;
    private static String subCategoryId;
    private static String itemId;
    private static JsonObject configJson;
    public String redesignJsonVersion = "1.5";
    /**
     * Starts as the string "-1" until a session key is assigned.
     */
    public static String sessionKey = "-1";
    public static int homeImageIndex;
    public static boolean isOffline = false;
    public static String lastFacebookAccessToken = "";
    public static String googlePlusAccessToken = "";
    public static String newPasswordHash;
    /**
     * ThreadPoolExecutor adds threads beyond the 8 core ones only once the 500-slot queue is full,
     * so at most 16 threads run. When that limit is reached and the queue is full, the oldest
     * queued task is dropped silently, not rejected. Idle extra threads end after 10 seconds.
     */
    public static Executor networkExecutor = new ThreadPoolExecutor(8, 16, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * A single worker runs tasks one at a time in submit order. When 100 tasks are waiting, the
     * oldest is discarded to make room.
     */
    public static Executor serialExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100), new ThreadPoolExecutor.DiscardOldestPolicy());
    public static HashMap<String, String> settingsCache;
    public static int helpShowUsersLike = 3;
    public static int likeUsCountdown = 2;
    public static boolean analyticsEnabled = true;
    public static com.mixpanel.android.mpmetrics.r mixpanel;


    public static ArrayList<String> roomTypes = new ArrayList<String>();
    public static HashSet<String> selectedIds = new HashSet<String>();
    public static HashSet<String> favoriteIds = new HashSet<String>();

    public static HashMap<String, Item> itemsById;
    public boolean isDebuggable;

    public static boolean followingChanged = false;

    public static ArrayList<String> homeImageUrls = new ArrayList<String>();

    /** Offline designs are offered for sync once per start. */
    public boolean isFirstLaunch = true;
    public boolean saveInProgress = false;
    /** The item-details reply an article screen hands back for a redesign. */
    public String redesignResultCode;
    public static boolean followingLoaded = false;
    /** The texture size limit: the screen width rounded to a power of two. */
    public static int textureSize = 0;
    public static String screenConfig;
    /** Internal ids of designs changed and saved in this session. */
    public static ArrayList<String> modifiedDesigns = new ArrayList<String>();
    public static ArrayList<String> savedDesigns = new ArrayList<String>();

    public com.evrinex.library.prods.ProductCatalog productCatalog = new com.evrinex.library.prods.ProductCatalog();

    // Colors
    public static ColorsParser colorsParser = new ColorsParser();
    public static WallpapersParser wallpapersParser = new WallpapersParser();
    public static FlooringParser flooringParser = new FlooringParser();
    public int selectedWishlistIndex = 0;
    public Tracker tracker;
    public static String trackingId;

    public static String localeString;
    public static String countryCode;
    public static String language;

    public int currentNavigationIndex = 2;
    public static boolean isTablet;


    /**
     * Static but filled by the constructor, which overwrites the same four keys each time an
     * instance is built.
     */
    public static final Map<String, String> deviceInfo = new HashMap<String, String>();

    public AppState2() {
        super();
        // The locale is read once here, so a language change made later in the process is not
        // reflected until these fields are set again.
        localeString = Locale.getDefault().toString();
        countryCode = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
        normalizeLocale();
        // Read from a boolean resource, so the value depends on the resource qualifiers that
        // matched the current device configuration.
        isTablet = HomeStylerApplication.getAppContext().getResources().getBoolean(AppResources.BoolResources.isTablet);
        deviceInfo.put("device_type", Build.BRAND);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("android_version", Build.VERSION.RELEASE);
        deviceInfo.put("isTablet", String.valueOf(isTablet));
        try {
            // The result is true only when the debuggable bit is set in the installed package's
            // flags. If the lookup throws, isDebuggable stays false and Logger.enabled keeps its
            // previous value.
            isDebuggable = ((HomeStylerApplication.getAppContext().getPackageManager()
                    .getPackageInfo(HomeStylerApplication.getAppContext().getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            Logger.enabled = isDebuggable;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from building two instances.
     */
    public static AppState2 getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AppState2();
                }
            }
        }
        return instance;
    }

    /**
     * Only the language field changes. For example, both pt_BR and pt_PT become "pt-br", and zh_TW
     * becomes "zh-Hans", while localeString and countryCode keep the raw values.
     */
    private void normalizeLocale() {
        if ("zh".equalsIgnoreCase(language)) {
            language = "zh-Hans";
        } else if ("pt".equalsIgnoreCase(language)) {
            language = "pt-br";
        }
    }

    public static String gcmRegistrationId;
    public static int pendingAction;
    public GCMInfoBean gcmInfo;

    public static int tabActivityResult;

    public boolean isSuperUser = false;

    public UiLifecycleHelper fbLifecycleHelper;
    public int pageIndex;
    public String lastToken;

    public ArrayList<Item> items;

    public ProfessionalsParser professionalsParser;

    public Item selectedItem;

    public static FacebookManager facebookManager;

    public Object deviceRegistrationLock = new Object();
    public boolean deviceRegistrationPending = false;
    public String shareUrl = "";
    public boolean hasPendingShare = false;

    public boolean isPhotoMode = false;
    public boolean isAnimating = false;

    public HashSet<String> duplicateFixModelIds = new HashSet<String>();

    public boolean isSearching = false;

    /**
     * Created on first use, with trackingId when set and AppState.fallbackTrackingId otherwise.
     */
    public Tracker getTracker() {
        // trackingId is read only on the first call, so changing it later has no effect on a
        // tracker that already exists.
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(HomeStylerApplication.getAppContext());
            GAServiceManager.getInstance().a(60);
            tracker = ga.getTracker(trackingId != null ? trackingId : AppState.fallbackTrackingId);
        }
        return tracker;
    }

    public ProfileCombos profileCombos = null;

    /**
     * Writes a static field, so the value is shared by every reference to this class.
     */
    public void setCategoryId(String id_) {
        categoryId = id_;
    }

    public void setSubCategoryId(String id_) {
        subCategoryId = id_;
    }

    public void setItemId(String id_) {
        itemId = id_;
    }

    public ArrayList<Item> getCachedItems() {
        return cachedItems;
    }

    public void setCachedItems(ArrayList<Item> cachedItems_) {
        cachedItems = cachedItems_;
    }

    /**
     * Shows the current screen again, e.g. in a new language.
     */
    public void reload() {
        // Does nothing when no activity has been recorded. recreate() rebuilds the activity, so
        // resources are reloaded for the current configuration.
        if (currentActivity != null) {
            currentActivity.recreate();
        }
    }

    /**
     * Both maps come from one parser built on the given context, so itemsById and items describe
     * the same data. itemsById is static while items belongs to the instance.
     */
    public void loadItems(Context context) {
        ItemsParser parser = new ItemsParser(context);
        itemsById = parser.getHashItems();
        items = parser.getItems();
    }

    public static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public com.evrinex.library.prods.ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    public static JsonObject getConfigJson() {
        // When no config has been set, the current activity is finished with result code 991,
        // which reaches the activity that started it, and null is still returned to the caller.
        if (configJson == null) {
            currentActivity.setResult(991);
            currentActivity.finish();
        }
        return configJson;
    }

    public static void setConfigJson(JsonObject configJson_) {
        configJson = configJson_;
    }

}
