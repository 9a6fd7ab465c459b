package com.evrinex.library.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.callback.BooleanCallback;
import com.evrinex.library.callback.LifecycleCallback;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.comms.LayoutsLoader;
import com.evrinex.library.comms.PlistLoader;
import com.evrinex.library.comms.RoomTypesLoader;
import com.evrinex.library.internalpush.InternalPushAlarmReceiver;
import com.evrinex.library.util.actionbar.ActionBarMenuBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the plist and the data the splash screen waits for, reporting progress to the listener
 */
public class SplashLoader implements ObjectStringCallback, LifecycleCallback {

	/**
	 * Readiness flags are static, so every instance shares them; each is set before
	 * listener.onToggle(false) so the listener can see which downloads are finished.
	 */
	public static boolean roomTypesReady = false;
	public static boolean layoutsReady = false;
	public static boolean updateCheckDone = false;	
	public static boolean competitionReady = false;
	public static boolean sessionReady = false;

	public BooleanCallback listener;
	/**
	 * Ensures a failed plist load is retried at most once.
	 */
	boolean plistRetried = false;
	/**
	 * Fallback plist url. Only envMode 2 and 3 set it, and those are the cases where
	 * useProdPlist is true.
	 */
	String plistUrl;

	//retry critical downloads (first plist)
	boolean useProdPlist = false;


	/**
	 * Constructor
	 */
	public SplashLoader(BooleanCallback listener){
		this.listener = listener;
	}


	/**
	 * The plist source depends on AppState.envMode; any value other than -1, 1, 2 or 3 starts
	 * no load.
	 */
	public void loadPlist(Context ctx){

		PlistLoader plistLoader = new PlistLoader(this, AppState2.getCurrentActivity());	

		//retry or show connection error if the plist fails to load
		plistLoader.setListener(new PlistRetryListener(this));

		switch (AppState.envMode) {
		case -1:
			//plist url stored in the preferences
			useProdPlist = false;
			plistLoader.execute(new String[]{HomeStylerUtils.getPreferences(ctx).getString("jumper_plist", "")});
			break;
		case 1:
			//dev plist file, no retry
			useProdPlist = false;
			plistLoader.execute(new String[]{ctx.getString(StringResources.get_dev_plist)});
			break;
		case 2:
			//try cloudfront plist file first, amazon version as retry
			useProdPlist = true;
			this.plistUrl = ctx.getString(StringResources.get_prod_plist_amazon);
			plistLoader.execute(new String[]{ctx.getString(StringResources.get_prod_plist_cloudfront)});
			break;
		case 3:
			//try staging plist file first, cloud version as retry
			useProdPlist = true;
			this.plistUrl = ctx.getString(StringResources.get_stage_plist_cloud);
			plistLoader.execute(new String[]{ctx.getString(StringResources.get_stage_plist)});
			break;
		default:
			break;
		}
	}



	private void requestRoomTypes(){

		//load room types in right language
		String getRoomsUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_room_types_url").getAsString();
		// Fills in the language placeholder, e.g. ".../{{LANGUAGE}}/rooms" with language "en"
		// becomes ".../en/rooms".
		getRoomsUrl = getRoomsUrl.replace("{{LANGUAGE}}", AppState2.language);

		new RoomTypesLoader(this, AppState2.getCurrentActivity()).execute(new String[]{getRoomsUrl});

	}


	private void requestLayouts(){

		String getLayoutsUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("getLayouts").getAsString();
		// Runs on AppState2.networkExecutor rather than through a plain execute() call.
		new LayoutsLoader(this, AppState2.getCurrentActivity()).executeOnExecutor(AppState2.networkExecutor, getLayoutsUrl);
	}



	@Override
	public void setResult(Object result, String id) {


		// Dispatches on the result id; an unknown id is ignored.
		if ("plist".equals(id)) {

			final Activity act = AppState2.getCurrentActivity();

			// A null plist result does nothing here, so the readiness flags set below stay false.
			if(result != null){

				// Only the inner plist object is kept, so later lookups start at keys such as
				// urls, appkeys and cache.
				AppState2.setConfigJson(new JsonParser().parse((String)result).getAsJsonObject().get("plist").getAsJsonObject());

				//read flurry/google analytics keys

				AppState2.trackingId = HomeStylerUtils.getConfigString("appkeys", "googleAnalyticsId", null);
				if(AppState2.trackingId == null){
					AppState2.trackingId = AppState.fallbackTrackingId;
				}

				AppState2.flurryApiKey = HomeStylerUtils.getConfigString("appkeys", "flurryid", null);
				if(AppState2.flurryApiKey == null){
					AppState2.flurryApiKey = "YOUR_FLURRY_API_KEY";
				}

				//Get the session going..
				AnalyticsLogger.startAnalyticsSession(act);


				//use old val to compare
				boolean oldOfflineFlagSetting = AppState.offlineModeAllowed; 

				//reading flag from plist
				AppState.offlineModeAllowed = HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_allow_offline_mode", AppState.offlineModeAllowed);

				//see if changed from local setting, update settings
				if(oldOfflineFlagSetting != AppState.offlineModeAllowed){

					// Writes the preference only when the plist changed the offline flag, so the
					// stored value follows the plist.
					SharedPreferences prefs = HomeStylerUtils.getPreferences(act);
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean("pref_offline_mode", AppState.offlineModeAllowed);
					e.commit();
				}


				//make sure our menu is what we want..
				AppState.setMenuBuilder(new ActionBarMenuBuilder());

				//check for updates once plist is read
				RemoteApi.checkAppVersion(this, act, new PlistFailListener(this));

				//a registration id not sent yet (it came before the config, or is new) goes out now
				if (AppState2.getInstance().deviceRegistrationPending) {
					RemoteApi.getInstance().registerDevice(act, AppState2.gcmRegistrationId);
				}


				//request fresh rooms once plist is read, so we have same language
				this.requestRoomTypes();

				//request design stream/layouts
				this.requestLayouts();


				//load profile after plist is loaded
				if(HomeStylerUtils.isUserLoggedIn()){

					AppUtils.loadProfileImage(act, AppState.getUserDetails().getUrlUserThumbnail(), new ImageView(act), 0, null);
					sessionReady = true;

					AppState2.mixpanel.getPeople().a(AppState2.mixpanelDistinctId);

					//MUST be called after session ready
					listener.onToggle(false);

				}
				else{
					//MUST be set before callback
					sessionReady = true;

					//MUST be called after session ready
					listener.onToggle(false);
				}


				// just set competitionReady if there is nothing to download
				if(HomeStylerUtils.isCompetitionValid(AppState2.getConfigJson())){


					//prepare download and set listener
					ImageDownloader id2 = new ImageDownloader(act, AppState2.getConfigJson().get("competition").getAsJsonObject().get("article_id").getAsString(), false);
					// With a valid competition, competitionReady is set only by this listener once
					// the image download completes.
					id2.listener = new CompetitionImageListener(this);


					//start loader
					id2.displayWithButton(AppState2.getConfigJson().get("competition").getAsJsonObject().get("competition_image").getAsString(), null, (int)act.getResources().getDimension(DimenResources.competition_image_width), (int)act.getResources().getDimension(DimenResources.competition_image_height), false, null, true, false);

				}
				else{

					// No valid competition means nothing to wait for, so the flag is set at once.
					competitionReady = true;

				}


				//fill the duplicate fix model ids

				try {
					// The value is split on "___", so "a___b" adds a and b. A missing key throws
					// and is caught, and duplicateFixModelIds stays as it was.
					String jumperDuplicateFix = AppState2.getConfigJson().get("models").getAsJsonObject().get("jpctDuplicateFix").getAsString();

					if(jumperDuplicateFix != null){
						AppState2.getInstance().duplicateFixModelIds.addAll(Arrays.asList(jumperDuplicateFix.split("___")));
					}
				}
				catch (Exception e) {
					e.printStackTrace();

				}


				//clear stream images older than the configured stream_cache_hours
				try {
					String cacheHoursStreamConf = AppState2.getConfigJson().get("cache").getAsJsonObject().get("stream_cache_hours").getAsString();

					long ageTimeInMillis;

					// Converts hours to milliseconds: 24 gives 86,400,000 ms, so entries older
					// than one day are cleared. A non-numeric value throws and is caught, and the
					// cleanup is skipped.
					ageTimeInMillis = System.currentTimeMillis() - Long.valueOf(cacheHoursStreamConf) * 60 * 60 * 1000;

					CacheManager.getInstance().diskCache.clearOlderThan(ageTimeInMillis);
				}
				catch (Exception e) {
					e.printStackTrace();

				}



				//pick the redesign JSON version matching the application's factory name
				try {
					// If any step of this lookup fails, redesignJsonVersion stays unchanged.
					String factoryname = ((HomeStylerApplication)act.getApplication()).getFactoryName();

					JsonObject obj = AppState2.getConfigJson().get("general").getAsJsonObject().get("redesignJsonVersions").getAsJsonObject();

					Set<Entry<String, JsonElement>> set = obj.entrySet();

					Iterator<Entry<String, JsonElement>> iter = set.iterator();

					while(iter.hasNext()){
						Entry<String, JsonElement> temp = iter.next();

						// Object keys are unique, so at most one entry matches. With no match,
						// redesignJsonVersion keeps its earlier value.
						if(factoryname.equals(temp.getKey())){
							AppState2.getInstance().redesignJsonVersion = temp.getValue().getAsString();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}



				//check for internal pushes
				Bundle extras = act.getIntent().getExtras();

				if(extras != null){

					// Integer.MIN_VALUE marks a missing extra, and it matches neither branch.
					int fromReminder_state = extras.getInt("fromReminder", Integer.MIN_VALUE);

					if(fromReminder_state == 2){
						AnalyticsLogger.logFlurryEvent("push notification internal long time clicked");

						//article id for the long time push
						String articleIdGlobal = HomeStylerUtils.getConfigString("internalPush", "articleIdForLongTimePush",
								HomeStylerUtils.getConfigString("general", "internalPushArticleItemId", "A1BFAUWHP9IYRZD"));

						//set internal push item id and type
						GCMInfoBean gcm = new GCMInfoBean();
						gcm.setMessageType(4);

						// The specific data is the article id and 3 joined by "___".
						gcm.setSpecificData(articleIdGlobal + "___" + 3);

						//set info bean for handling
						AppState2.getInstance().gcmInfo = gcm;

					}
					else if(fromReminder_state == 1){
						AnalyticsLogger.logFlurryEvent("push notification internal long time clicked");
					}

				}



				// Both calls run only after a non-null plist, because they read appkeys and
				// internalPush from it.
				initAppsFlyer(HomeStylerApplication.getInstance());
				scheduleInternalPush();

			}
		}

		else if ("version check".equals(id)) {

			Logger.logDebug("_TESTING_", "parsedVersion");


			String res = (String)result;
			try {
				JSONObject jObject = new JSONObject(res);
				String contextString = null;

				contextString = HomeStylerUtils.optJsonString(jObject, "available_update");

				String contextStringMandatory = null;

				// Reads both the must_upate and must_update keys; the first one present is used.
				contextStringMandatory = HomeStylerUtils.optJsonString(jObject, "must_upate");

				if(contextStringMandatory == null) {
					contextStringMandatory = HomeStylerUtils.optJsonString(jObject, "must_update");
				}

				// A mandatory update wins over an optional one. Both flags must equal the string
				// "true".
				if (contextStringMandatory != null && contextStringMandatory.equals("true")) {

					AlertDialog.Builder dialogMandatoryUpdate = new AlertDialog.Builder(new ContextThemeWrapper(AppState2.getCurrentActivity(), StyleResources.Theme_Sherlock_Light));
					dialogMandatoryUpdate.setTitle(StringResources.version_check_update_title);
					dialogMandatoryUpdate.setMessage(StringResources.version_check_mandatory_update_question);

					dialogMandatoryUpdate.setPositiveButton(StringResources.ok, new MandatoryUpdateClickListener(this));
					// The dialog cannot be cancelled, and nothing on this path sets
					// updateCheckDone, so the splash does not continue from here.
					dialogMandatoryUpdate.setCancelable(false);
					dialogMandatoryUpdate.create();
					dialogMandatoryUpdate.show();


				}
				else if(contextString != null && contextString.equals("true")){

					AlertDialog.Builder dialogOptionalUpdate = new AlertDialog.Builder(new ContextThemeWrapper(AppState2.getCurrentActivity(), StyleResources.Theme_Sherlock_Light));
					dialogOptionalUpdate.setTitle(StringResources.version_check_update_title);
					dialogOptionalUpdate.setMessage(StringResources.version_check_available_update_question);
					dialogOptionalUpdate.setPositiveButton(StringResources.ok, new OptionalUpdateClickListener(this));
					dialogOptionalUpdate.setNegativeButton(StringResources.like_us_on_facebook_later, new LaterClickListener(this));
					// The dialog cannot be cancelled, so the user must pick a button; both buttons
					// set updateCheckDone and continue.
					dialogOptionalUpdate.setCancelable(false);
					dialogOptionalUpdate.create();
					dialogOptionalUpdate.show();

				}
				else{

					updateCheckDone = true;											//update check finished
					listener.onToggle(false);
				}
			} catch (Exception e) {
				// A null or unparsable response counts as a finished check, so startup goes on.
				e.printStackTrace();
				//continue in case there is a service failure
				updateCheckDone = true;											//update check finished
				listener.onToggle(false);
			}

		}
		else if ("Layouts".equals(id)) {

			Logger.logDebug("_TESTING_", "parsedLayouts");

			String res = (String)result;

			DesignStreamLayout designStream = DesignStreamLayout.getInstance();

			designStream.loadConfig(res);

			layoutsReady = true;

			//allow listener to continue to finish
			listener.onToggle(false);
		}
		else if ("room types".equals(id)) {

			Logger.logDebug("_TESTING_", "parsedRooms");

			String res = (String)result;

			//turn result into necessary json object and string list

			JSONObject jObj = null;
			try {

				// String values that hold a JSON object are replaced by the parsed object, both at
				// the top level and in each lst entry.
				jObj = new JSONObject(res);
				Iterator<String> iter = jObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = jObj.get(key).toString();
					if (value.startsWith("{")) {
						jObj.put(key, new JSONObject(value.toString()));
					}
				}

				//fill room type names
				ArrayList<String> roomTypeNames = new ArrayList<String>();
				JSONArray jArray = jObj.getJSONArray("lst");

				for(int i=0; i<jArray.length(); i++){

					JSONObject nObj = jArray.getJSONObject(i);
					Iterator<String> iter2 = nObj.keys();

					while (iter2.hasNext()) {
						String key2 = iter2.next();
						String value2 = nObj.get(key2).toString();

						if (value2.startsWith("{")) {
							nObj.put(key2, new JSONObject(value2.toString()));
						}

					}

					roomTypeNames.add(nObj.getString("d"));

				}
				AppState2.roomTypes.clear();
				AppState2.roomTypes.addAll(roomTypeNames);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The room list is cached only in offline mode.
			if(AppState.offlineModeAllowed){
				HomeStylerUtils.saveStringList(AppState2.roomTypes, "room_type_cache");
			}

			// This is set even when parsing failed.
			roomTypesReady = true;

			//allow listener to continue to finish
			listener.onToggle(false);
		}

	}

	public void scheduleInternalPush(){

		// Internal notifications default to on when the plist has no flag.
		boolean gotash = HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_allow_internal_notifications", true);

		if(gotash){

			SharedPreferences.Editor edit = HomeStylerUtils.getDefaultPreferences().edit();

			long firstOpenTimestamp = System.currentTimeMillis();
			edit.putLong("last_o", firstOpenTimestamp);

			// Defaults are in seconds: 172800 s is 48 hours and 2592000 s is 30 days.
			long l = HomeStylerUtils.getConfigLong("internalPush", "first_open_reminder_time_sec", 172800L);
			long l2 = HomeStylerUtils.getConfigLong("internalPush", "long_time_open_reminer_time_sec", 2592000L);

			edit.putLong("num_o", AppState.launchCount);

			//time in s
			edit.putLong("reminder_first_open_delay", l);
			edit.putLong("reminder_long_time_delay", l2);
			edit.commit();

			AlarmManager alarmManager = (AlarmManager)HomeStylerApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

			// The first-open reminder is scheduled only when AppState.launchCount is 1; otherwise
			// any pending one is cancelled.
			if(AppState.launchCount == 1){
				Intent i = new Intent(HomeStylerApplication.getInstance(), InternalPushAlarmReceiver.class);
				i.putExtra("type", 1);
				PendingIntent pi = PendingIntent.getBroadcast(HomeStylerApplication.getInstance(), 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + l * 1000, pi);
			}
			else{
				// Uses the same receiver and request code 1 as the scheduling branch, so the
				// cancel matches the pending first-open alarm. Extras play no part in that match.
				Intent i = new Intent(HomeStylerApplication.getInstance(), InternalPushAlarmReceiver.class);
				i.putExtra("type", 1);
				PendingIntent pi = PendingIntent.getBroadcast(HomeStylerApplication.getInstance(), 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager.cancel(pi);
			}

			//alarm for the long time reminder

			Intent i2 = new Intent(HomeStylerApplication.getInstance(), InternalPushAlarmReceiver.class);
			i2.putExtra("type", 2);

			// Request code 2 keeps this alarm separate from the first-open one. Setting it again
			// replaces the pending alarm, so each launch moves it l2 seconds ahead.
			PendingIntent pi2 = PendingIntent.getBroadcast(HomeStylerApplication.getInstance(), 2, i2, 
					PendingIntent.FLAG_UPDATE_CURRENT);

			//long time delay in sec * 1000
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + l2 * 1000, pi2);

		}
	}


	public void initAppsFlyer(Context context){

		// The plist appsflyer key takes priority over the bundled dev key resource.
		String apsFlyerDevkey = HomeStylerUtils.getConfigString("appkeys", "appsflyer", context.getResources().getString(StringResources.apps_flyer_dev_key));

		com.appsflyer.a_2.b(apsFlyerDevkey);


		HomeStylerApplication application = HomeStylerApplication.getInstance();

		com.appsflyer.a_2.a(application);

	}


	/**
	 * Token by envMode: 1 is dev, 3 is staging, and every other value, including -1 and 2, is
	 * prod. Any exception is logged and Mixpanel setup stops there.
	 */
	public void initMixpanel(Context context){

		try {
			String mixpanelToken = null;
			switch (AppState.envMode) {
			case 1:
				mixpanelToken = context.getResources().getString(StringResources.mixpanel_token_dev);
				break;
			case 3:
				mixpanelToken = context.getResources().getString(StringResources.mixpanel_token_staging);
				break;
			default:
				mixpanelToken = context.getResources().getString(StringResources.mixpanel_token_prod);
				break;

			}

			AppState2.mixpanel = MixpanelAPI.getInstance(HomeStylerApplication.getInstance(), mixpanelToken);
			MixpanelAPI.People peopleProps = AppState2.mixpanel.getPeople();

			String distinctId = getMixPanelId();

			peopleProps.a(distinctId);


			peopleProps.a("AppLaunch Tally", 1.0);
			peopleProps.a("AppLaunch Last Seen", AppUtils.getCurrentDateTime());
			peopleProps.a("Android App Release", HomeStylerUtils.getAppVersion(AppState2.currentActivity));

			Logger.logDebug("_TESTING_", "MixPanel-ID: " + distinctId);

			AnalyticsLogger.sendDeviceInfo();

			//WITH PROFILE
			if(HomeStylerUtils.isUserLoggedIn()){

				AnalyticsLogger.logMixPanelEvent("App Launch", new String[]{"user ID", AppState.getUserDetails().getUserId()});

				AppState2.mixpanel.getPeople().a("user ID", AppState2.mixpanelDistinctId);
			}

			//ANONYMOUS USER
			else{

				AnalyticsLogger.logMixPanelEvent("App Launch", new String[]{});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the stored Mixpanel id into the app state
	 * @return the Mixpanel id from the app state
	 */
	private String getMixPanelId(){

		//make sure to get preferences from default app
		SharedPreferences prefs = HomeStylerUtils.getDefaultPreferences();

		String distinct_id = null;

		if(prefs != null){
			distinct_id = prefs.getString("mixPanelIdName", null);
		}

		//no stored id yet
		if(distinct_id == null){
			// With no stored id, the return value is whatever clearMixPanelId leaves in
			// AppState2.mixpanelDistinctId.
			AnalyticsLogger.clearMixPanelId(0);
		}
		//just put stored id to state
		else{
			AppState2.mixpanelDistinctId = distinct_id;
		}

		//return after putting value to state
		return AppState2.mixpanelDistinctId;
	}


	//CALLBACK LISTENERS
	/**
	 * Marks the session as ready and lets the listener continue
	 */
	@Override
	public void onResume() {

		sessionReady = true;

		listener.onToggle(false);

	}

	@Override
	public void onPause() {


	}
}
