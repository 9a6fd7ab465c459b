// Stand-in for the Facebook SDK 3.x session (com.facebook.Session). Facebook's servers can't be reached here, so
// a session opens for a local user: the permissions asked for are granted, a local access token is issued, and
// both are cached in the app's preferences, where a later session finds them (CREATED_TOKEN_LOADED). The status
// callbacks hear OPENING at once and OPENED afterwards on the main thread, as after a login. The local user's
// data, which requests answer from, is kept in the same preferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    private static final String CACHE = "facebook_session";
    private static final String TOKEN = "token";
    private static final String PERMISSIONS = "permissions";
    private static final String USER = "user";
    private static final String EDGE = "edge.";

    private static Session activeSession;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;

    Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences cache = cache();
        accessToken = cache.getString(TOKEN, null);
        if (accessToken != null) {
            String granted = cache.getString(PERMISSIONS, "");
            if (granted.length() > 0) {
                Collections.addAll(permissions, granted.split(","));
            }
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public synchronized SessionState getState() {
        return state;
    }

    /**
     * The token of the open session, or the cached one of a session not yet opened; null when there is none.
     */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    /**
     * Grants the permissions asked for on top of those the session has; the callbacks hear OPENED_TOKEN_UPDATED
     * on the main thread.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!getState().isOpened()) {
            throw new UnsupportedOperationException("Session: permissions can only be asked for on an open session");
        }
        final List<String> asked = newPermissionsRequest.permissions;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Session.this) {
                    if (!state.isOpened()) {
                        return;
                    }
                    grant(asked);
                }
                setState(SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    /**
     * A login here needs no login screen, so no activity result is the session's.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        synchronized (this) {
            cache().edit().remove(TOKEN).remove(PERMISSIONS).commit();
            accessToken = null;
            permissions.clear();
        }
        setState(SessionState.CLOSED);
    }

    void open(OpenRequest openRequest) {
        synchronized (this) {
            if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
                throw new UnsupportedOperationException("Session: a session that is " + state + " can't be opened");
            }
        }
        if (openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        final List<String> asked = openRequest.permissions;
        setState(SessionState.OPENING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Session.this) {
                    if (state != SessionState.OPENING) {
                        return;
                    }
                    if (accessToken == null) {
                        accessToken = UUID.randomUUID().toString().replace("-", "");
                    }
                    grant(asked);
                }
                setState(SessionState.OPENED);
            }
        });
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        synchronized (this) {
            state = newState;
        }
        for (StatusCallback callback : callbacks) {
            callback.call(this, newState, null);
        }
    }

    /**
     * Adds the permissions and caches them with the token.
     */
    private void grant(List<String> asked) {
        if (asked != null) {
            for (String permission : asked) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        cache().edit().putString(TOKEN, accessToken).putString(PERMISSIONS, TextUtils.join(",", permissions)).commit();
    }

    /**
     * The local user's fields; the user gets a numeric id the first time they are asked for.
     */
    synchronized JSONObject localUser() {
        try {
            String stored = cache().getString(USER, null);
            if (stored != null) {
                return new JSONObject(stored);
            }
            JSONObject user = new JSONObject();
            user.put("id", String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 899999999999999L)));
            cache().edit().putString(USER, user.toString()).commit();
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The objects on one of the local user's edges, e.g. "photos"; empty when there are none.
     */
    synchronized JSONArray edge(String name) {
        try {
            return new JSONArray(cache().getString(EDGE + name, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void saveEdge(String name, JSONArray objects) {
        cache().edit().putString(EDGE + name, objects.toString()).commit();
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    public interface StatusCallback {

        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static final class OpenRequest {

        List<String> permissions;
        StatusCallback callback;
        int requestCode;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    public static final class NewPermissionsRequest {

        final List<String> permissions;
        int requestCode;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }
}
