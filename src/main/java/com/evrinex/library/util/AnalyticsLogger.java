package com.evrinex.library.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for logging analytics.
 *
 */
public class AnalyticsLogger {


    /**
     * starts a new analytics session
     *
     * @param activity
     * the activity where the session should start
     */
    public static void startAnalyticsSession(final Activity activity) {
        // A session starts only when both analytics and the flag are on, and any exception is
        // swallowed so analytics cannot break activity start.
        if (AppState2.analyticsEnabled && AppState.isOnline()) {
            try {
                AppState2.getInstance().getTracker().a(activity.getClass().getSimpleName());
                if (AppState.flurryEnabled) {
                    // Flurry gets fine-accuracy, low-power location criteria before its session
                    // starts.
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    FlurryAgent.setLocationCriteria(criteria);
                    FlurryAgent.onStartSession(activity, AppState2.flurryApiKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * standard setup for mixpanel events
     *
     * @param eventName
     * name of the event to be logged
     *
     */
    public static void logEventWithValues(final String eventName, final String superPropertyKey,
            final String superPropertyValueKey, final String... eventValues) {

        // eventValues are key/value pairs. The people properties below are set even when
        // analytics is off, because only logMixPanelEvent checks analyticsEnabled.
        if (AppState.mixpanelEnabled) {
            logMixPanelEvent(eventName, eventValues);
            if (AppState.mixpanelUserIdentified) {
                AppState2.mixpanel.c().a(superPropertyKey, 1.0);
                AppState2.mixpanel.c().a(superPropertyValueKey, AppUtils.getCurrentDateTime());
            }
        }

    }

    /**
     * standard method for two event values for mixpanel analytics
     *
     * @param eventName
     * name of the event to be logged
     * @param eventValue1
     * name of the first event value
     * @param eventValue2
     * name of the second event value
     */
    public static void logEventWithTwoValues(final String eventName, final String eventValue1,
            final String eventValue2, final String superPropertyKey,
            final String superPropertyValueKey) {
            // Same as logEventWithValues with exactly one key/value pair: eventValue1 is the key
            // and eventValue2 its value.
            if (AppState.mixpanelEnabled) {
            logMixPanelEvent(eventName, eventValue1, eventValue2);
            if (AppState.mixpanelUserIdentified) {
                AppState2.mixpanel.c().a(superPropertyKey, 1.0);
                AppState2.mixpanel.c().a(superPropertyValueKey, AppUtils.getCurrentDateTime());
            }
        }
    }


    /**
     * Logs an event with the tracker and with flurry
     *
     * @param category
     * The generic category of an event, such as 'ui' or 'settings'
     * @param action
     * The action taken, such as a button press or menu item selection.
     * @param label
     * Additional information about the action, such as the label of a button. This can be null.
     *
     */
    public static void logEventWithParam(final String category, final String action,
            final String label) {
        // The tracker gets category, action, label and a count of 1. Flurry gets only the category
        // with the shared device info.
        try {
            if (AppState2.analyticsEnabled) {

                // logs with standard google tracker
                if (AppState2.getInstance().tracker != null) {
                    AppState2
                    .getInstance()
                    .tracker
                    .a(category, action, label,
                            1L);
                }
                if (AppState.flurryEnabled) {

                    FlurryAgent.logEvent(category, AppState2.deviceInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored mixpanel id
     *
     * @param event
     * id of the value to be cleared
     *
     */
    public static void clearMixPanelId(final int event) {
        if (AppState.mixpanelEnabled) {
            try {
                SharedPreferences sp = HomeStylerUtils.getPreferences(
                        AppState2.getCurrentActivity());
                SharedPreferences.Editor mEditor = sp.edit();
                // Only event 1 clears the stored id; any other value does nothing.
                switch (event) {
                    case 1:
                        mEditor.putString("mixPanelIdName", null);
                        mEditor.commit();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * sends the device info to mixpanel
     *
     */
    public static void sendDeviceInfo() {

        if (AppState.mixpanelEnabled) {
            // If one field fails, the fields already added are kept and the object is still sent.
            JSONObject props = new JSONObject();
            try {
                props.put("device type", Build.MODEL);
                props.put("os version", Build.VERSION.RELEASE);
                props.put("platform", "android");
                props.put("Android App Release",
                        HomeStylerUtils.getAppVersion(AppState2.currentActivity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppState2.mixpanel.a(props);
        }

    }

    /**
     * logs a mix panel event with values
     *
     * @param event
     * holds the name of the event
     *
     * @param eventValues
     * values to be appended
     *
     */
    public static void logMixPanelEvent(final String event, final String... eventValues) {

        // eventValues must have an even length. An odd count throws on eventValues[i + 1], which
        // is not caught here. Example: ("Item Type", "1") sends {"Item Type": "3d"}.
        if (!AppState2.analyticsEnabled) {
            return;
        }

        if (AppState.mixpanelEnabled) {
            JSONObject props = new JSONObject();
            for (int i = 0; i < eventValues.length; i += 2) {
                try {
                    props.put(eventValues[i], translateEventValue(eventValues[i],
                            eventValues[i + 1]));
                } catch (JSONException e) {
                    AppUtils.printException(AppState2.currentActivity, e);
                }
            }
            AppState2.mixpanel.a(event, props);
        }
    }

    /**
     * method that can be used to translate event values for mixpanel
     *
     * @param key
     * string key
     *
     * @param value
     * string value
     *
     */
    static String translateEventValue(final String key, final String value) {
        // Unknown keys and unmapped values pass through unchanged; for example "Item Type" "4" is
        // sent as "4".
        String output = value;
        if ("Item Type".equals(key)) {
            if ("1".equals(output)) {
                output = "3d";
            } else if ("2".equals(output)) {
                output = "2d";
            } else if ("3".equals(output)) {
                output = "article";
            } else if ("5".equals(output)) {
                output = "floorplan";
            }
        } else if ("Gallery Owner".equals(key)) {
            if ("true".equals(output)) {
                output = "Mine";
            } else if ("false".equals(output)) {
                output = "Others";
            }
        } else if ("Load Origin".equals(key)) {
            if ("like1".equals(output)) {
                output = "Like 3D";
            } else if ("like2".equals(output)) {
                output = "Like 2D";
            } else if ("like3".equals(output)) {
                output = "Like Article";
            } else if ("comment1".equals(output)) {
                output = "Comment on 3D";
            } else if ("comment2".equals(output)) {
                output = "Comment on 2D";
            } else if ("comment3".equals(output)) {
                output = "Comment on Article";
            }
        }
        return output;
    }

    /**
     * shortcut for logging different types of events (sends both to the tracker and to flurry)
     *
     * @param types
     * types of events
     *
     */
    public static void logDeviceEvent(final String... types) {

        // types[0] is the event name, followed by key/value pairs, so the length must be odd and
        // at least 3. Example: ("open", "screen", "home") gives tracker label "open,screen:home"
        // and Flurry property screen=home.
        try {

            if (AppState2.analyticsEnabled) {

                // logs with standard google tracker
                if (AppState2.getInstance().tracker != null) {
                    AppState2
                    .getInstance()
                    .tracker
                    .a(Build.BRAND + " " + Build.MODEL + ", "
                            + Build.VERSION.RELEASE, AppState2.isTablet ? "Tablet"
                                    : "Phone", types[0] + "," + types[1] + ":"
                                    + (types.length > 2 ? types[2] : ""), 1L);
                }

                // Copied so event properties never change the shared deviceInfo map. An
                // even-length types array throws in the loop after the tracker call, so Flurry
                // then receives nothing.
                Map<String, String> properties = new HashMap<String, String>(AppState2.deviceInfo);

                for (int i = 1; i < types.length; i += 2) {
                    properties.put(types[i], types[i + 1]);
                }

                if (AppState.flurryEnabled) {
                    FlurryAgent.logEvent(types[0], properties);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * log simple event with flurry
     *
     * @param types
     * name of the event
     *
     */
    public static void logFlurryEvent(final String types) {

        try {

            if (AppState2.analyticsEnabled) {

                // logs with standard google tracker
                if (AppState2.getInstance().tracker != null) {
                    // The event name itself becomes the tracker label, with device and form factor
                    // as category and action.
                    AppState2
                    .getInstance()
                    .tracker
                    .a(Build.BRAND + " " + Build.MODEL + ", "
                            + Build.VERSION.RELEASE, AppState2.isTablet ? "Tablet"
                                    : "Phone", types, 1L);
                }

                if (AppState.flurryEnabled) {
                    FlurryAgent.logEvent(types, AppState2.deviceInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike logMixPanelEvent, this and the two methods below do not check analyticsEnabled.
     */
    public static void setSuperProperty(final String key, final String value) {
        if (AppState.mixpanelEnabled && AppState.mixpanelUserIdentified) {
            AppState2.mixpanel.c().a(key, value);
        }
    }

    public static void logNumericValue(final String key, final double value) {
        if (AppState.mixpanelEnabled && AppState.mixpanelUserIdentified) {
            AppState2.mixpanel.c().a(key, value);
        }
    }

    public static void setProperties(final Map<String, Integer> props) {
        if (AppState.mixpanelEnabled && AppState.mixpanelUserIdentified) {
            AppState2.mixpanel.c().a(props);
        }
    }
}
