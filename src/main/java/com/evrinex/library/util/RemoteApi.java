/*
 * Builds and sends the app's server requests and handles many of their replies through one
 * process-wide singleton. Request methods read URL templates from the loaded config JSON, fill
 * their placeholders or build JSON bodies stamped with a hashed token and timestamp, and hand the
 * result to an async task along with a callback and a request tag. When the callback is this
 * object, setResult routes each reply by tag: it reads the "er" code, updates user state in
 * AppState, AppState2 and shared preferences, and after a login starts follow-up requests. One
 * shared progress dialog and static fields such as lastErrorCode and currentActivity carry state
 * between a request and its reply. Methods that read AppState2.getConfigJson() directly assume the
 * config is already loaded; registerDevice is the only one that checks for a missing config and
 * postpones the work.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.evrinex.gson.ResponseCategoriesArray;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.HomeActivity;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.SocialSignInActivity;
import com.evrinex.library.SplashScreenActivity;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.callback.TextCallback;
import com.evrinex.library.comms.AddCommentTask;
import com.evrinex.library.comms.ChangeDesignStatusTask;
import com.evrinex.library.comms.DeleteRequestTask;
import com.evrinex.library.comms.DuplicateDesignTask;
import com.evrinex.library.comms.EditDesignMetaTask;
import com.evrinex.library.comms.EditUserTask;
import com.evrinex.library.comms.FollowTask;
import com.evrinex.library.comms.FullscreenAssetLikesTask;
import com.evrinex.library.comms.GcmRegistrationTask;
import com.evrinex.library.comms.GetRequestTask;
import com.evrinex.library.comms.ItemDetailsLoader;
import com.evrinex.library.comms.LoginTask;
import com.evrinex.library.comms.LogoutTask;
import com.evrinex.library.comms.OfflinePackageDownloadTask;
import com.evrinex.library.comms.PartnerDesignCountTask;
import com.evrinex.library.comms.PostStreamTask;
import com.evrinex.library.comms.ProviderLoginTask;
import com.evrinex.library.comms.PutRequestTask;
import com.evrinex.library.comms.RegisterTask;
import com.evrinex.library.comms.ResetPasswordTask;
import com.evrinex.library.comms.SaveDesignTask;
import com.evrinex.library.comms.SignedJsonPostTask;
import com.evrinex.library.comms.UploadAvatarTask;
import com.evrinex.library.comms.WebDesignsPartnerTask;
import com.evrinex.library.dialogs.ProgressDialog;
import com.evrinex.library.myhome.MyHomeItem;
import com.evrinex.library.prods.ProductCategory;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;
import com.evrinex.library.util.parsedObjects.ProfessionalsParser;
import com.evrinex.library.util.parsedObjects.ProfileCombos;
import com.evrinex.library.util.parsedObjects.UserDetails;
import com.evrinex.library.util.parsedObjects.UserProfile;
import com.evrinex.library.util.parsedObjects.Wishlist;
import com.evrinex.model.manifest.ModelBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObjectStringCallback so it can pass itself as the callback to tasks it starts; those
 * replies come back through setResult. Methods that take their own callback argument route replies
 * elsewhere.
 */
public class RemoteApi implements ObjectStringCallback {

    /**
     * AppState2 singleton captured when the object is built; in this class it is used only for its
     * isSearching flag, which controls whether showProgressDialog replaces a dialog that is
     * already showing.
     */
    private AppState2 settings;
    /**
     * Must be volatile for the double-checked locking in getInstance, so a thread that sees it
     * non-null also sees a fully constructed object.
     */
    private static volatile RemoteApi instance = null;
    /**
     * One dialog shared by every screen; showProgressDialog replaces it with a new one bound to
     * the calling activity, and dismissProgressDialog hides whichever is current.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept equal to AppState2.currentActivity by startSocialSignIn; it is not updated anywhere
     * else in this class.
     */
    public static Activity currentActivity = null;
    /**
     * Written by each setResult branch that parses an "er" field, so it holds the code from the
     * most recently handled reply rather than from any particular request.
     */
    public static String lastErrorCode;
    private static Object instanceLock = new Object();

    /**
     * Private so instances come only from getInstance; the settings lookup means AppState2 must be
     * usable before the first getInstance call.
     */
    private RemoteApi() {
        super();
        settings = AppState2.getInstance();
        instance = this;
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the lock stops two threads that raced past the first test from both creating an
     * instance.
     */
    public static RemoteApi getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new RemoteApi();
                }
            }
        }
        return instance;
    }

    /**
     * Plain GET for a URL the caller has already built. The tag is "getAssemblyData___" plus
     * caseId (caseId "7" gives "getAssemblyData___7"), so the callback can tell replies from
     * several calls apart.
     */
    public void getAssemblyData(Activity activity, ObjectStringCallback callback, String url, String caseId) {
        String[] params = new String[1];
        params[0] = url;
        GetRequestTask getTask = new GetRequestTask(callback, activity);
        getTask.requestTag = "getAssemblyData___" + caseId;
        getTask.execute(params);
    }

    public void getVariationById(Activity activity, ObjectStringCallback callback, String pid, String vid, String ctgId,
            boolean hasPTag, boolean hasVTag, String caseTag, String cartTag) {
        // A config key that is missing makes get(...) return null, and the chained call then
        // throws a NullPointerException; nothing here catches it.
        String getVidUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_variation_by_id_url")
                .getAsString();
        // The language placeholder is always filled with "en_US" here, not with
        // AppState2.language.
        getVidUrl = getVidUrl.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                .replace("{{LANGUAGE}}", "en_US").replace("{{PRODUCT_ID}}", pid)
                .replace("{{VARIATION_ID}}", vid);
        GetRequestTask getTask = new GetRequestTask(callback, activity);

        // The tag packs every argument into one string separated by ",,,", so the callback can
        // split it back apart to rebuild the request context.
        StringBuilder requestTag = new StringBuilder();
        if (hasPTag) {
            requestTag.append("productTagGetVariationByIdWithId");
        } else {
            requestTag.append("getVariationByIdWithId");
        }
        // With hasPTag false, pid "p1", vid "v2", ctgId "c3", hasVTag true, caseTag "A" and
        // cartTag "B", the tag becomes "getVariationByIdWithId,,,p1,,,v2,,,c3,,,t,,,A,,,B".
        requestTag.append(",,,").append(pid).append(",,,").append(vid).append(",,,").append(ctgId).append(",,,")
                .append(hasVTag ? "t" : "f").append(",,,").append(caseTag).append(",,,").append(cartTag);

        getTask.requestTag = requestTag.toString();
        String[] params = new String[1];
        params[0] = getVidUrl;
        getTask.execute(params);
    }

    /**
     * Only the wishlist id is substituted into the URL. The reply comes back to this object's
     * setResult, not to a caller-supplied callback.
     */
    public void deleteWishlist(Activity activity, String wishlistId) {
        String deleteWishlistUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("delete_wishlist")
                .getAsString();
        deleteWishlistUrl = deleteWishlistUrl.replace("{{ID}}", wishlistId);
        DeleteRequestTask deleteTask = new DeleteRequestTask(this, activity);
        String[] params = new String[1];
        params[0] = deleteWishlistUrl;
        deleteTask.execute(params);
    }

    public void createWishlist(Activity activity, ObjectStringCallback callback, String name, String id, String type) {
        String createWishlistUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("create_wishlist")
                .getAsString();
        createWishlistUrl = createWishlistUrl.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                .replace("{{LANGUAGE}}", "en_US").replace("{{ID}}", name).replace("{{SKU}}", id)
                .replace("{{NAME}}", type);
        // Every value travels in the URL, so the POST has no JSON body, is not signed, sends no
        // JSON header, shows no progress and clears any response handler.
        SignedJsonPostTask postTask = new SignedJsonPostTask(callback, activity);
        postTask.showProgress = false;
        postTask.setResponseHandler((TextCallback) null);
        postTask.jsonBody = null;
        postTask.signRequests = false;
        postTask.sendJsonHeader = false;
        postTask.requestTag = "createWishlist";
        String[] params = new String[1];
        params[0] = createWishlistUrl;
        postTask.execute(params);
    }

    /**
     * editAction chooses which query parameter is appended to the URL: 0 appends "&products=" with
     * the given string. Any value other than 0, 1 or 2 sends the URL with nothing appended.
     */
    public void editWishlist(Activity activity, String wishlistId, int editAction, String prodsToAdd,
            String prodsToRemove) {
        String editWishlistUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("edit_wishlist")
                .getAsString();
        editWishlistUrl = editWishlistUrl.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                .replace("{{LANGUAGE}}", "en_US").replace("{{ID}}", wishlistId);
        switch (editAction) {
        case 0:
            editWishlistUrl += "&products=" + prodsToAdd;
            break;
        case 1:
            editWishlistUrl += "&productsToRemove=" + prodsToAdd;
            break;
        case 2:
            try {
                // The name is URL-encoded as UTF-8; if encoding throws, the method returns and no
                // request is sent.
                editWishlistUrl += "&name=" + URLEncoder.encode(prodsToRemove, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            break;
        default:
            break;
        }
        // The reply goes to this object's setResult rather than to a caller-supplied callback.
        PutRequestTask putTask = new PutRequestTask(this, activity);
        String[] params = new String[1];
        params[0] = editWishlistUrl;
        putTask.execute(params);
    }

    public void getWishlistsWithProducts(Activity activity, ObjectStringCallback callback, String userId) {
        // Reads the URL through getConfigString with a null default, so a missing key sends
        // nothing and the callback is never called.
        String getWishlistsUrl = HomeStylerUtils.getConfigString("urls", "get_wishlists_with_products", null);
        if (getWishlistsUrl != null) {
            getWishlistsUrl = getWishlistsUrl.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                    .replace("{{LANGUAGE}}", "en_US").replace("{{ID}}", userId);

            GetRequestTask getTask = new GetRequestTask(callback, activity);
            getTask.requestTag = "getWishlistsWithProducts";
            String[] params = new String[1];
            params[0] = getWishlistsUrl;
            getTask.execute(params);
        }
    }

    public void getProductsByCommaSeparatedIds(Activity activity, ObjectStringCallback callback, String productsIds,
            String caseTag) {
        // When AppState reports offline, only the no-connection message is shown and the callback
        // is never invoked, so callers must not wait for it.
        if (AppState.isOnline()) {
            // productsIds goes into the URL unchanged, so the caller must pass ids already joined
            // with commas.
            String getProdByCSIds = AppState2.getConfigJson().get("urls").getAsJsonObject()
                    .get("get_products_by_comma_separated_ids_url").getAsString();
            getProdByCSIds = getProdByCSIds.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                    .replace("{{LANGUAGE}}", "en_US").replace("{{IDS}}", productsIds);

            GetRequestTask getTask = new GetRequestTask(callback, activity);
            // Every reply from this method shares the "getProductByIdWithId" prefix; caseTag,
            // after ",,,", is the only thing that tells the calls apart.
            getTask.requestTag = "getProductByIdWithId,,," + caseTag;
            String[] params = new String[1];
            params[0] = getProdByCSIds;
            getTask.execute(params);
        } else {
            AppUtils.showNoConnectionMessage(activity);
        }

    }

    public void getProductInfoByIds(Activity activity, ObjectStringCallback callback, String prodId, boolean hasVTag,
            boolean hasPTag) {
        if (AppState.isOnline()) {
            String getProdByCSIds = AppState2.getConfigJson().get("urls").getAsJsonObject()
                    .get("get_product_info_by_ids").getAsString();
            getProdByCSIds = getProdByCSIds.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                    .replace("{{LANGUAGE}}", "en_US").replace("{{IDS}}", prodId);
            // The current time in milliseconds is appended as a query value, so no two calls send
            // the same URL.
            getProdByCSIds += "?time=" + System.currentTimeMillis();
            GetRequestTask getTask = new GetRequestTask(callback, activity);
            StringBuilder requestTag = new StringBuilder();
            requestTag.append("getProductInfoByIdWithId");
            // The two flags are stored as "t"/"f" after the prefix, for example
            // "getProductInfoByIdWithId,,,t,,,f" for hasVTag true and hasPTag false.
            requestTag.append(",,,").append(hasVTag ? "t" : "f");
            requestTag.append(",,,").append(hasPTag ? "t" : "f");
            getTask.requestTag = requestTag.toString();
            String[] params = new String[1];
            params[0] = getProdByCSIds;
            getTask.execute(params);
        } else {
            AppUtils.showNoConnectionMessage(activity);
        }

    }

    public void getFamiliesByIds(Activity activity, ObjectStringCallback callback, String familyids, String caseTag) {
        if (AppState.isOnline()) {
            String getFamiliesByIds = AppState2.getConfigJson().get("urls").getAsJsonObject()
                    .get("get_families_by_ids").getAsString();
            getFamiliesByIds = getFamiliesByIds.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant))
                    .replace("{{LANGUAGE}}", "en_US").replace("{{IDS}}", familyids);

            GetRequestTask getTask = new GetRequestTask(callback, activity);
            // The tag carries both caseTag and the requested family ids, so the callback can match
            // the reply to the ids it asked for.
            getTask.requestTag = "getFamiliesByIds,,," + caseTag + ",,," + familyids;
            String[] params = new String[1];
            params[0] = getFamiliesByIds;
            getTask.execute(params);
        } else {
            AppUtils.showNoConnectionMessage(activity);
        }
    }

    public void getProductsByIds(Activity activity, ObjectStringCallback callback, JSONArray prodIds, boolean caseTag) {
        if (AppState.isOnline()) {
            String getProdByIdsUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                    .get("get_products_by_ids_url").getAsString();

            // Unlike most lookups here, the ids go in a JSON body. A JSONException is only
            // printed, so the request is still sent with whatever fields were added before the
            // failure.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tenant", activity.getString(StringResources.tenant));
                jsonObject.put("language", AppState2.language);
                jsonObject.put("productIds", prodIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SignedJsonPostTask postTask = new SignedJsonPostTask(callback, activity);
            // The boolean caseTag is written into the tag as "t" or "f".
            postTask.requestTag = "getProductsByIds___" + (caseTag ? "t" : "f");
            postTask.showProgress = false;
            postTask.setResponseHandler((TextCallback) null);
            postTask.jsonBody = jsonObject;
            postTask.signRequests = false;
            String[] params = new String[1];
            params[0] = getProdByIdsUrl;
            postTask.execute(params);
        } else {
            AppUtils.showNoConnectionMessage(activity);
        }

    }

    public void getProfileCombos(Activity activity) {
        // Uses this object as the callback, so the reply is handled by the "profile combos" branch
        // of setResult, which fills AppState2's ProfileCombos.
        GetRequestTask getTask = new GetRequestTask(this, activity);
        String profilesCombos = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_profile_combos")
                .getAsString();
        getTask.requestTag = "profile combos";
        String[] params = new String[1];
        params[0] = profilesCombos;
        getTask.execute(params);
    }

    /**
     * Shows a progress dialog for the given activity. If no dialog is showing it makes a new one;
     * if one is already showing it is kept, and the message argument is then ignored.
     */
    public void showProgressDialog(Activity activity, String message, boolean cancelable) {
        try {
            // A set isSearching flag forces a new dialog even while one is showing; the flag is
            // cleared right after, so it affects only one call.
            if ((progressDialog == null) || !progressDialog.isShowing() || settings.isSearching) {
                progressDialog = new ProgressDialog(activity);
                if (message != null) {
                    progressDialog.updateTitle(message);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
                settings.isSearching = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialogWithMessage(Activity activity, String message) {
        // Passes cancelable true, so the user can dismiss this dialog with back.
        showProgressDialog(activity, message, true);
    }

    public void setProgressMessage(String message) {
        // Changes the title only; it does nothing when no dialog has been made yet.
        if (progressDialog != null) {
            progressDialog.updateTitle(message);
        }
    }

    public void showDefaultProgressDialog(Activity activity) {
        showProgressDialogWithMessage(activity, null);
    }

    /**
     * Safe to call when nothing is showing; errors are printed and swallowed.
     */
    public void dismissProgressDialog() {
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Clears the title after dismissal so the stored dialog object keeps no stale
                // message.
                progressDialog.updateTitle("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * The upload takes its image from task fields; the single string parameter is empty because
     * the task gets no URL or body from its caller.
     */
    public void uploadAvatar(Bitmap avatar, Activity activity, ObjectStringCallback callback) {
        UploadAvatarTask uploadAvatar = new UploadAvatarTask(callback, activity);
        uploadAvatar.image = avatar;
        uploadAvatar.hasImage = true;
        String[] uparams = new String[1];
        uparams[0] = "";
        uploadAvatar.execute(uparams);

    }

    /**
     * Builds the sign-up body from the email, password and pro flag already stored in AppState's
     * UserDetails, so those must be set before calling. The task receives [url, body] and reports
     * to this object.
     */
    public void registerAccount(Activity activity) {
        String[] secureTokens = generateSecurityTokens("secret");
        String postUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("register_url").getAsString();
        String params;
        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);
        try {
            obj.put("e", AppState.getUserDetails().getUserEmail());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("p", AppState.getUserDetails().getUserPassword());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("t", secureTokens[0]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("pro", AppState.getUserDetails().getIsPro());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("v", 1.3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("locale", AppState2.localeString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("location", AppState2.countryCode);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // allowEmails is sent as the string "true" here, while acceptTerms sends a boolean.
            obj.put("allowEmails", "true");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        params = obj.toString();
        RegisterTask task = new RegisterTask(this, activity);
        // Errors are not shown by the task itself; the reply is handled in setResult.
        task.showErrors = false;
        String[] uparams = new String[2];
        uparams[0] = postUrl;
        uparams[1] = params;
        task.execute(uparams);
    }

    /**
     * Posts the session key, language and the user's email choice. allowEmails is a real JSON
     * boolean taken from isChecked.
     */
    public void acceptTerms(ObjectStringCallback callback, Activity activity, boolean isChecked) {
        String[] secureTokens = generateSecurityTokens("secret");
        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);

        String url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("acceptterms").getAsString();
        try {
            obj.put("s", AppState2.sessionKey);
            obj.put("v", 1.3);
            obj.put("l", AppState2.language);
            obj.put("allowEmails", isChecked);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        SignedJsonPostTask postTask = new SignedJsonPostTask(callback, activity);
        postTask.requestTag = "acceptTerms";
        postTask.showProgress = false;
        postTask.setResponseHandler((TextCallback) null);
        postTask.jsonBody = obj;
        postTask.signRequests = false;
        String[] params = new String[1];
        params[0] = url;
        postTask.execute(params);
    }

    /**
     * Expects the two-element array from generateSecurityTokens: index 0 goes under "t" and index
     * 1 under "ts". A shorter array throws ArrayIndexOutOfBoundsException, which these catches do
     * not handle.
     */
    public static void addSecurityParams(JSONObject json, String[] secureTokens) {
        try {
            json.put("t", secureTokens[0]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            json.put("ts", secureTokens[1]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the session key, design id and status; the status is converted to a string before
     * being put in the body.
     */
    public void changeDesignStatus(String designId, int status, Activity activity) {
        String[] secureTokens = generateSecurityTokens("secret");
        String postUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("change_design_status_url")
                .getAsString();
        String params;

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);

        try {
            obj.put("v", 1.3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("s", AppState2.sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("id", designId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("status", String.valueOf(status));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params = obj.toString();
        // The reply goes to the singleton's setResult, whose "change status" branch records the
        // "er" code in lastErrorCode.
        ChangeDesignStatusTask task = new ChangeDesignStatusTask(RemoteApi.getInstance(), activity);
        String[] uparams = new String[2];
        uparams[0] = postUrl;
        uparams[1] = params;
        task.execute(uparams);
    }

    /**
     * Sends new title and description for a design with the session key. The task is bound to
     * AppState2.getCurrentActivity(), so the context argument does not decide which screen the
     * task uses.
     */
    public void changeDesignMetadata(String designId, String newTitle, String newDesc, Context context) {
        String[] secureTokens = generateSecurityTokens("secret");
        String postUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("change_design_metadata_url")
                .getAsString();
        String params;

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);

        try {
            obj.put("v", 1.3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("s", AppState2.sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("id", designId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("title", newTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("description", newDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params = obj.toString();
        EditDesignMetaTask task = new EditDesignMetaTask(RemoteApi.getInstance(), AppState2.getCurrentActivity());
        String[] uparams = new String[2];
        uparams[0] = postUrl;
        uparams[1] = params;
        task.execute(uparams);
    }

    /**
     * Posts the session key and design id to copy a design; the reply goes to the caller's
     * callback.
     */
    public void duplicateDesign(ObjectStringCallback callback, String designId, Activity activity) {
        String[] secureTokens = generateSecurityTokens("secret");
        String postUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("duplicate_design_url")
                .getAsString();
        String params;

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);

        try {
            obj.put("v", 1.3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addSecurityParams(obj, secureTokens);
        try {
            obj.put("s", AppState2.sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("id", designId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params = obj.toString();
        DuplicateDesignTask task = new DuplicateDesignTask(callback, activity);
        String[] uparams = new String[2];
        uparams[0] = postUrl;
        uparams[1] = params;
        task.execute(uparams);
    }

    /**
     * Posts only the email with the security fields. The task shows no progress and no errors; the
     * sign-in error listener from getResponseHandler handles failure replies.
     */
    public void forgotPassword(Activity activity, String email, String e2) {
        String[] secureTokens = generateSecurityTokens("secret");
        String postUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("forgot_pass_url").getAsString();
        String params;

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);
        try {
            obj.put("v", 1.3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("e", email);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params = obj.toString();
        ResetPasswordTask task = new ResetPasswordTask(this, activity);
        task.showProgress = false;
        task.showErrors = false;
        task.setResponseHandler(this.getResponseHandler());
        String[] uparams = new String[2];
        uparams[0] = postUrl;
        uparams[1] = params;
        task.execute(uparams);
    }

    /**
     * Starts an email sign-in and returns the running task so the caller can keep a reference to
     * it. The reply goes to the singleton's setResult.
     */
    public LoginTask login(Activity activity, String userEmail, String userPass, String secret, boolean passwrd) {
        // Queues ActivityRunnable on the activity's UI thread before the request is built; it runs
        // later, not inside this call.
        activity.runOnUiThread(new ActivityRunnable(this, activity));
        // When passwrd is true the plain password is hashed with MD5 before sending; pass false
        // when the value is already in the form the server expects, as reLogin and the register
        // branch of setResult do.
        if (passwrd)
            userPass = HomeStylerUtils.hashString("MD5", userPass);
        String[] secureTokens = generateSecurityTokens("secret");
        String postUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("login_url").getAsString();
        String params;

        JSONObject obj = new JSONObject();

        addSecurityParams(obj, secureTokens);

        try {
            obj.put("v", 1.3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // "m" is set to "s" for this sign-in, while sendLoginRequest puts an email under the
            // same key.
            obj.put("m", "s");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("e", userEmail);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("p", userPass);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("locale", AppState2.localeString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            obj.put("location", AppState2.countryCode);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        params = obj.toString();
        LoginTask task = new LoginTask(getInstance(), activity);
        task.showErrors = false;
        task.setResponseHandler(this.getResponseHandler());
        String[] uparams = new String[2];
        uparams[0] = postUrl;
        uparams[1] = params;
        task.execute(uparams);
        return task;
    }

    /**
     * Returns a new SigninErrorListener on every call, bound to this object.
     */
    public TextCallback getResponseHandler() {
        return new SigninErrorListener(this);
    }

    /**
     * Registers the push device id with the server. The whole method runs under
     * deviceRegistrationLock, so parallel calls cannot interleave reading and writing the pending
     * flag or the stored device uuid.
     */
    public void registerDevice(Activity activity, String gcmDeviceId) {
        synchronized (AppState2.getInstance().deviceRegistrationLock) {
            // If the config has not loaded yet there is no URL to use, so the call only sets
            // deviceRegistrationPending for later code to retry.
            if (AppState2.getConfigJson() == null) {
                AppState2.getInstance().deviceRegistrationPending = true;
            } else {
                AppState2.getInstance().deviceRegistrationPending = false;

                String[] secureTokens = generateSecurityTokens("secret");
                SharedPreferences pref = HomeStylerUtils.getDefaultPreferences();
                // The device uuid is made once and saved under "uuidSerial". If generateUniqueId
                // returns null nothing is saved, null is sent, and the next call tries again.
                String uuidSerial = HomeStylerUtils.getDefaultPreferences().getString("uuidSerial", null);
                if (uuidSerial == null) {
                    SharedPreferences.Editor edit = pref.edit();
                    uuidSerial = HomeStylerUtils.generateUniqueId();
                    if (uuidSerial != null) {
                        edit.putString("uuidSerial", uuidSerial);
                        edit.commit();
                    }
                }

                String deviceUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("registerDevice")
                        .getAsString();
                String params;

                JSONObject obj = new JSONObject();
                try {
                    obj.put("v", 1.3);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Security fields and the session key are added only for a signed-in user, so
                // anonymous devices register with version, device id, type, language and uuid.
                if (HomeStylerUtils.isUserLoggedIn()) {
                    addSecurityParams(obj, secureTokens);
                    try {
                        obj.put("s", AppState2.sessionKey);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    obj.put("deviceid", gcmDeviceId);
                    obj.put("deviceType", "android");
                    obj.put("l", AppState2.language);
                    obj.put("duId", uuidSerial);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                params = obj.toString();
                GcmRegistrationTask deviceReg = new GcmRegistrationTask(getInstance(), activity);
                deviceReg.showProgress = false;
                String[] uparams = new String[2];
                uparams[0] = deviceUrl;
                uparams[1] = params;
                deviceReg.execute(uparams);
            }
        }
    }

    /**
     * Unlike registerDevice, this always adds the security fields and session key and does not
     * check that the config is loaded.
     */
    public void unregisterDevice(Activity activity, String gcmDeviceId) {
        String[] secureTokens = generateSecurityTokens("secret");

        String deviceUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("unregisterDevice")
                .getAsString();
        String params;

        JSONObject obj = new JSONObject();
        try {
            obj.put("v", 1.3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        addSecurityParams(obj, secureTokens);
        try {
            obj.put("s", AppState2.sessionKey);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("deviceid", gcmDeviceId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("l", AppState2.language);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params = obj.toString();
        PostStreamTask deviceUnreg = new PostStreamTask(getInstance(), activity);
        String[] uparams = new String[2];
        uparams[0] = deviceUrl;
        uparams[1] = params;
        deviceUnreg.execute(uparams);
    }

    /**
     * Static so it can run before any instance state is needed; the caller provides the callback,
     * the tag and the response handler.
     */
    public static void getAppMainImage(ObjectStringCallback instance, Activity activity, String caseTyp,
            TextCallback handler) {
        GetRequestTask getMainImageTask = new GetRequestTask(instance, activity);
        String getImageUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_app_main_image")
                .getAsString();
        // The {{TP}} placeholder always receives the fixed value 5 here.
        getImageUrl = getImageUrl.replace("{{TP}}", String.valueOf(5));
        getMainImageTask.requestTag = caseTyp;
        getMainImageTask.showProgress = false;
        getMainImageTask.setResponseHandler(handler);
        getMainImageTask.execute(getImageUrl);
    }

    public static void checkAppVersion(ObjectStringCallback calbck, Activity activity, TextCallback handler) {
        String versionCheckUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("version_check")
                .getAsString();
        // {{TP}} gets "2" and {{V}} gets the application's version string, so the activity's
        // Application must be a HomeStylerApplication or the cast throws.
        versionCheckUrl = versionCheckUrl.replace("{{TP}}", "2").replace("{{V}}",
                ((HomeStylerApplication) activity.getApplication()).getAppVersion());
        GetRequestTask getVersionTask = new GetRequestTask(calbck, activity);
        getVersionTask.showProgress = false;
        getVersionTask.requestTag = "version check";
        getVersionTask.setResponseHandler(handler);
        getVersionTask.execute(versionCheckUrl);
    }

    public static void findSocialFriends(ObjectStringCallback instance, Activity activity, TextCallback handler,
            String caseTag, String socialNetwork, String t2) {
        String findFriendsUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("findSocialFriends")
                .getAsString();
        // Uses the default signing settings of SignedJsonPostTask, unlike the unsigned posts
        // above, which set signRequests to false.
        SignedJsonPostTask findFriendsTask = new SignedJsonPostTask(instance, activity);
        findFriendsTask.requestTag = caseTag;
        findFriendsTask.setResponseHandler(handler);

        JSONObject j2 = new JSONObject();
        try {
            j2.put("type", socialNetwork);
            j2.put("socialtk", t2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findFriendsTask.jsonBody = j2;
        String[] uparams = new String[1];
        uparams[0] = findFriendsUrl;
        findFriendsTask.execute(uparams);
    }

    /**
     * Sends the contacts to the server to find matching users; the body holds the selector under
     * "type" and one object per usable contact under "users".
     */
    public static void findContactFriends(ObjectStringCallback instance, Activity activity, TextCallback handler,
            String caseTag, String userOrEmailSelector, ArrayList<MyHomeItem> friendsList) {
        String FindFriendsUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("findContactFriends")
                .getAsString();
        SignedJsonPostTask findFriendsTask = new SignedJsonPostTask(instance, activity);
        findFriendsTask.requestTag = caseTag;
        findFriendsTask.setResponseHandler(handler);
        JSONObject j2 = new JSONObject();
        try {
            j2.put("type", userOrEmailSelector);
            JSONArray arr = new JSONArray();
            for (MyHomeItem friendsListItem : friendsList) {
                JSONObject userOrEmail = new JSONObject();
                // Each contact gives either an "e" entry from passwordHash or, when that is null,
                // an "n" entry from homeId; a contact with both null is skipped, so the array can
                // be shorter than the list.
                if (friendsListItem.passwordHash != null) {
                    userOrEmail.put("e", friendsListItem.passwordHash);
                } else if (friendsListItem.homeId != null) {
                    userOrEmail.put("n", friendsListItem.homeId);
                } else {
                    continue;
                }
                arr.put(userOrEmail);
            }
            j2.put("users", arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findFriendsTask.jsonBody = j2;
        String[] uparams = new String[1];
        uparams[0] = FindFriendsUrl;
        findFriendsTask.execute(uparams);
    }

    public static void getFavoritePros(Activity act, ObjectStringCallback instance, String caseTag, String userId,
            String offset, String limit, String lang) {
        GetRequestTask getFavoriteProsTask = new GetRequestTask(instance, act);
        String getFavoriteProsUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_favorite_pros")
                .getAsString();
        // All four placeholders are filled with the caller's strings, so offset and limit are
        // passed as text, for example "0" and "50" from the login paths.
        getFavoriteProsUrl = getFavoriteProsUrl.replace("{{ID}}", userId).replace("{{OFFSET}}", offset)
                .replace("{{LIMIT}}", limit).replace("{{LANGUAGE}}", lang);
        getFavoriteProsTask.requestTag = caseTag;
        getFavoriteProsTask.setResponseHandler(new ProfileLoadedListener());
        // Runs on AppState2.networkExecutor rather than the task's default executor, and replies
        // go through ProfileLoadedListener as well as the callback.
        getFavoriteProsTask.executeOn(AppState2.networkExecutor, getFavoriteProsUrl);
    }

    public static String getPublicProfileUrl(String professionalId) {
        String getPublicProfileUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                .get("get_public_profile").getAsString();
        getPublicProfileUrl = getPublicProfileUrl.replace("{{ID}}", professionalId);
        return getPublicProfileUrl;
    }

    public static String getMyProfileUrl() {
        String getMyProfileUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_my_profile")
                .getAsString();
        // AppState2.sessionKey must be set; String.replace throws NullPointerException when the
        // replacement is null.
        getMyProfileUrl = getMyProfileUrl.replace("{{SESSION_KEY}}", AppState2.sessionKey);
        return getMyProfileUrl;
    }

    public static String getFollowersUrl(String userId) {
        String getFollowersUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                .get("get_followers").getAsString();
        getFollowersUrl = getFollowersUrl.replace("{{ID}}", userId);
        return getFollowersUrl;
    }

    public static String getFollowingUrl(String userId) {
        String getFollowingUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                .get("get_following").getAsString();
        getFollowingUrl = getFollowingUrl.replace("{{ID}}", userId);
        return getFollowingUrl;
    }

    public static String getFavoritesUrl(String userId, String filterType) {
        String getFavoritesUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_favorites")
                .getAsString();
        getFavoritesUrl = getFavoritesUrl.replace("{{ID}}", userId);
        // filterType fills {{TP}}; loadFavorites passes "4".
        getFavoritesUrl = getFavoritesUrl.replace("{{TP}}", filterType);
        return getFavoritesUrl;
    }

    /**
     * Fetches the signed-in user's favorites for the current activity; the reply reaches the
     * singleton's setResult under the caller's tag, and the login flow uses "my favorites", which
     * setResult handles.
     */
    public static void loadFavorites(String caseTag) {
        GetRequestTask getFavoriteProsTask = new GetRequestTask(RemoteApi.getInstance(), AppState2.currentActivity);
        String getFavoritesUrl = RemoteApi.getFavoritesUrl(AppState.getUserDetails().getUserId(), "4");

        getFavoriteProsTask.requestTag = caseTag;
        getFavoriteProsTask.setResponseHandler(new LikedItemsListener());
        getFavoriteProsTask.executeOn(AppState2.networkExecutor, getFavoritesUrl);
    }

    public static String getProfFiltersUrl() {
        String profFiltersUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                .get("get_prof_filters_url").getAsString();
        // The version placeholder becomes "1.3", the text form of the double 1.3.
        profFiltersUrl = profFiltersUrl.replace("{{LANGUAGE}}", AppState2.language).replace("{{VERSION}}",
                String.valueOf(1.3));
        return profFiltersUrl;
    }

    public String getProfByFiltersUrl(int startIndex, int count, String filters) {
        String profByFiltersUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                .get("get_prof_by_filters_url").getAsString();
        // The filter string is URL-encoded with the one-argument URLEncoder.encode, which uses the
        // platform's default charset.
        profByFiltersUrl = profByFiltersUrl.replace("{{LANGUAGE}}", AppState2.language)
                .replace("{{START_INDEX}}", String.valueOf(startIndex)).replace("{{COUNT}}", String.valueOf(count))
                .replace("{{VERSION}}", String.valueOf(1.3)).replace("{{FILTERS}}", URLEncoder.encode(filters));
        return profByFiltersUrl;
    }

    /**
     * Builds a request without sending it: returns a list whose first entry is the URL and second
     * the JSON body, for the caller to execute.
     */
    public ArrayList<String> getPrivateGalleryItemRequest(String itemId, String typ) {
        ArrayList<String> params = new ArrayList<String>();
        String[] secureTokens = generateSecurityTokens("secret");
        String getPrivateGalleryItemUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                .get("getPrivateGalleryItem").getAsString();

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);
        try {
            // "v" and "dt" are sent as strings here, while most other bodies send "v" as a number.
            obj.put("v", String.valueOf(1.3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("s", AppState2.sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("itm", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("tp", typ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("l", AppState2.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("dt", String.valueOf(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add(getPrivateGalleryItemUrl);
        params.add(obj.toString());

        return params;
    }

    /**
     * Posts paging values as numbers together with the asset id and gallery type; "v" is "1.0.0"
     * here rather than 1.3.
     */
    public void getAssetLikes(ObjectStringCallback instance, Activity actvity, int offsetId, int limitId, String idStr,
            String galleryType) {
        String[] secureTokens = generateSecurityTokens("secret");
        String getAssetLikesUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_asset_likes")
                .getAsString();

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);

        try {
            obj.put("s", AppState2.sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("limit", limitId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("offset", offsetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("id", idStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("type", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("l", AppState2.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("v", "1.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = obj.toString();
        FullscreenAssetLikesTask task = new FullscreenAssetLikesTask(instance, actvity);
        String[] uparams = new String[2];
        uparams[0] = getAssetLikesUrl;
        uparams[1] = params;
        task.execute(uparams);

    }

    /**
     * isMine switches to the "my" URL and adds the security fields and session key; for another
     * user only "id" is sent, with no security fields.
     */
    public void getPartnerUserDesignCount(boolean isMine, String partnerUserId, ObjectStringCallback instance,
            Activity activity) {
        String[] secureTokens = generateSecurityTokens("secret");
        String url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("partnerUserDesignCount")
                .getAsString();

        JSONObject obj = new JSONObject();

        if (isMine) {
            url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("myPartnerUserDesignCount")
                    .getAsString();
            addSecurityParams(obj, secureTokens);

            try {
                obj.put("s", AppState2.sessionKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            obj.put("id", partnerUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = obj.toString();
        PartnerDesignCountTask task = new PartnerDesignCountTask(instance, activity);
        String[] tparams = new String[2];
        tparams[0] = url;
        tparams[1] = params;
        task.execute(tparams);
    }

    /**
     * Same switch between own and other user's data as getPartnerUserDesignCount, with page number
     * "p" and page size "pc" added to the body.
     */
    public void getWebDesignsPartnerData(boolean isMine, String partnerUserId, int pageNumber, int pageCount,
            ObjectStringCallback callback, Activity activity) {
        String[] secureTokens = generateSecurityTokens("secret");
        String url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("webDesignsPartnerData")
                .getAsString();

        JSONObject obj = new JSONObject();

        if (isMine) {
            url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("myWebDesignsPartnerData")
                    .getAsString();
            addSecurityParams(obj, secureTokens);

            try {
                obj.put("s", AppState2.sessionKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            obj.put("id", partnerUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put("p", pageNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put("pc", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = obj.toString();
        WebDesignsPartnerTask task = new WebDesignsPartnerTask(callback, activity);
        String[] tparams = new String[2];
        tparams[0] = url;
        tparams[1] = params;
        task.execute(tparams);
    }

    /**
     * isMine picks both the URL template and the placeholder: the own stream is keyed by the
     * session key and a public stream by publicProfId.
     */
    public void getActivityStream(boolean isMine, String activityId, String offset, String limit, String publicProfId,
            ObjectStringCallback instance, Activity activity) {

        String url;
        if (isMine)
            url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("myProfileStream").getAsString();
        else
            url = AppState2.getConfigJson().get("urls").getAsJsonObject().get("publicProfileStream").getAsString();

        if (isMine)
            url = url.replace("{{session}}", AppState2.sessionKey);
        else
            url = url.replace("{{adaid}}", publicProfId);

        url = url.replace("{{offsetType}}", offset).replace("{{limit}}", limit);

        // An activity id is appended as an extra query parameter, so the template must already
        // contain a query string for the result to be valid.
        if (activityId != null)
            url = url + "&activityId=" + activityId;

        Logger.logDebug("_TESTING_", url);
        GetRequestTask task = new GetRequestTask(instance, activity);
        // A null activityId is written as ".", so two first-page calls share the tag
        // "activityStreamWithId___.".
        task.requestTag = "activityStreamWithId___" + (activityId == null ? "." : activityId);
        task.execute(url);
    }

    public String getProfByIdUrl(String id) {

        String getByIdUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("get_prof_by_id_url")
                .getAsString();
        // {{SITE}} is built from the config's "general.baseurls.api" value followed by "hsmweb".
        String site = AppState2.getConfigJson().get("general").getAsJsonObject().get("baseurls").getAsJsonObject()
                .get("api").getAsString() + "hsmweb";
        getByIdUrl = getByIdUrl.replace("{{SITE}}", site);
        getByIdUrl = getByIdUrl.replace("{{LANGUAGE}}", AppState2.language);
        getByIdUrl = getByIdUrl.replace("{{VERSION}}", String.valueOf(1.3));
        getByIdUrl = getByIdUrl.replace("{{PROFESSIONAL_ID}}", id);
        return getByIdUrl;
    }

    /**
     * Fills the type and item id, then appends version, language and "dt"; for type "1" and id
     * "abc" the tail is "&v=1.3&l=<language>&dt=2".
     */
    public String getGalleryItemUrl(String galleryType, String galleryId) {
        String url = HomeStylerUtils.getConfigString("urls", "getGalleryItem", "");
        url = url.replace("{{TP}}", galleryType);
        url = url.replace("{{ITM}}", galleryId);
        url += "&v=" + String.valueOf(1.3);
        url += "&l=" + AppState2.language;
        url += "&dt=" + String.valueOf(2);
        return url;
    }

    public String getCategoryUrl(String categoryId) {
        String getCatUrl = "";

        try {
            // Screens wider than 1024 pixels use the retina category URL and others the standard
            // one; any failure, such as a missing key, makes the method return "".
            if (AppState.getScreenWidth() > 1024)
                getCatUrl = AppState2.getConfigJson().get("models").getAsJsonObject().get("categoryRetina_url")
                        .getAsString();
            else
                getCatUrl = AppState2.getConfigJson().get("models").getAsJsonObject().get("category_url")
                        .getAsString();
            getCatUrl = getCatUrl.replace("{{ID}}", categoryId);
        } catch (Exception e) {
            e.printStackTrace();
            getCatUrl = "";
        }
        return getCatUrl;
    }

    /**
     * Posts a follow or unfollow for userId2 with the given session and language. Only userId2 is
     * sent. The task is bound to the currentUserId activity and reports to the singleton and to
     * callback.
     */
    public void followUser(String languageId, int userId, String userId2, String typeId, boolean isFollowing,
            String sessionId, Activity currentUserId, TextCallback callback) {
        String[] secureTokens = generateSecurityTokens("secret");
        String followUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("follow_user_url")
                .getAsString();

        JSONObject obj = new JSONObject();

        addSecurityParams(obj, secureTokens);
        try {
            obj.put("s", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("id", userId2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("l", languageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The follow flag is sent as the string "true" or "false", not as a JSON boolean.
            obj.put("follow", String.valueOf(isFollowing));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        FollowTask followTask = new FollowTask(getInstance(), currentUserId);
        followTask.showProgress = false;
        followTask.setResponseHandler(callback);
        String[] uparams = new String[2];
        uparams[0] = followUrl;
        uparams[1] = params;
        followTask.execute(uparams);
    }

    public void editUser(UserDetails userDetails, boolean withPassword, String secret, Activity activity) {
        String editUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("edit_user_url").getAsString();
        // The body comes entirely from UserDetails.toJson, so security fields and session key are
        // whatever that method adds.
        JSONObject objUser = userDetails.toJson(withPassword, secret);
        String params = objUser.toString();

        EditUserTask editTask = new EditUserTask(getInstance(), activity);
        String[] uparams = new String[2];
        uparams[0] = editUrl;
        uparams[1] = params;
        editTask.execute(uparams);
    }

    /**
     * Builds the logout body with the given session key before local sign-out; the offline and
     * lang arguments are not sent.
     */
    public void logout(int offline, String lang, String session, Activity activity) {
        String[] secureTokens = generateSecurityTokens("secret");

        String logoutUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("logout_url").getAsString();
        String params;
        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);
        try {
            obj.put("v", 1.3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("s", session);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params = obj.toString();

        // Local sign-out runs before the request is sent, so the device is signed out even if the
        // server call fails; the body was built earlier, so it still carries the old session key.
        HomeStylerUtils.signOut(activity);

        LogoutTask task = new LogoutTask(getInstance(), activity);
        String[] uparams = new String[2];
        uparams[0] = logoutUrl;
        uparams[1] = params;
        task.execute(uparams);
    }

    /**
     * Posts a comment with item id, text, professional id and the type number tp; the reply goes
     * to the caller's callback.
     */
    public void addComment(ObjectStringCallback instance, Activity activity, String session, String itemId,
            String text, String professionalId, int tp) {
        ArrayList<String> params = new ArrayList<String>();
        String[] secureTokens = generateSecurityTokens("secret");
        String addCommentUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("addComment").getAsString();

        JSONObject obj = new JSONObject();
        addSecurityParams(obj, secureTokens);
        try {
            obj.put("v", 1.3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("s", session);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("itm", itemId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("txt", text);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("pid", professionalId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            obj.put("tp", tp);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The URL and body are gathered in a list first and then copied into the two-element array
        // the task expects.
        params.add(addCommentUrl);
        params.add(obj.toString());
        AddCommentTask commentTask = new AddCommentTask(instance, activity);
        String[] task_params = new String[2];
        task_params[0] = params.get(0);
        task_params[1] = params.get(1);

        commentTask.execute(task_params);
    }

    // Returns {token, timestamp}; the token is SHA-256 applied four times to the
    // timestamp followed by the secret, or by the session when logged in.
    public static String[] generateSecurityTokens(String secret) {
        StringBuilder token = new StringBuilder();
        // If reading the quarter-hour timestamp throws, the value stays 0, and both the hash input
        // and "ts" use 0.
        long currentTimeStamp = 0;
        try {
            currentTimeStamp = HomeStylerUtils.getQuarterHourTimestamp();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        token.append(currentTimeStamp);
        // The user's sign-in state is read here, so a session key set after sign-in changes the
        // token from the next call on.
        if (!HomeStylerUtils.isUserLoggedIn()) {
            token.append(secret);
        } else {
            token.append(AppState2.sessionKey);
        }

        String[] secureTokens = new String[2];
        secureTokens[0] = HomeStylerUtils.hashString("SHA-256",
                HomeStylerUtils.hashString("SHA-256", HomeStylerUtils.hashString("SHA-256",
                        HomeStylerUtils.hashString("SHA-256", token.toString()))));
        // The timestamp is returned with the token so the server can rebuild the same hash input.
        secureTokens[1] = String.valueOf(currentTimeStamp);
        return secureTokens;
    }

    /**
     * Saves a design online when possible and otherwise queues it on the device. Online saves go
     * through SaveDesignTask with the image and flags as fields; offline saves build an
     * OfflineSaveItem, write it to disk and add it to the "offline" index list.
     */
    public void saveDesign(Activity activity, ObjectStringCallback callback, String nameId, String roomId,
            String style, String colorId, String sizeId, String description, String tags, String colorTheme,
            Bitmap designImage, String robotContrib, String thumbUrl, String illumUrl, String templateUrl,
            String templateId, String undoData, String l2, boolean hasShadows, boolean showRightPanel) {

        // Saves online when AppState reports online and either the device has a network connection
        // or the offline-save feature is off. For example, online with no connection and the
        // feature on goes to the offline branch.
        if (AppState.isOnline() && (HomeStylerUtils.isNetworkConnected(activity)
                || !HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_offline_design_save", false))) {
            String saveUrl = AppState2.getConfigJson().get("urls").getAsJsonObject().get("save_design_url")
                    .getAsString();
            SaveDesignTask saveTask = new SaveDesignTask(callback, activity, true);

            saveTask.hasImage = true;
            saveTask.image = designImage;
            saveTask.hasShadows = hasShadows;
            saveTask.showRightPanel = showRightPanel;
            // The task reads these values by position, starting with the URL; colorId,
            // templateUrl, templateId, undoData and l2 are used only by the offline branch.
            String[] params = new String[] { saveUrl, nameId, roomId, style, sizeId, description, tags, colorTheme,
                    robotContrib, thumbUrl, illumUrl };
            saveTask.execute(params);
        } else {
            OfflineSaveItem item = new OfflineSaveItem(activity, style, Calendar.getInstance().getTime().getTime(),
                    templateUrl, tags, undoData, designImage, templateId, sizeId, nameId, roomId, description,
                    colorTheme, robotContrib, thumbUrl, illumUrl, l2);
            item.saveMeToDisk(activity);

            // The item id is removed before being added again, so it appears once and moves to the
            // end of the index.
            ArrayList<String> offlineIndex = HomeStylerUtils.loadStringList("offline");
            if (offlineIndex.contains(item.getItemID())) {
                offlineIndex.remove(item.getItemID());
            }
            offlineIndex.add(item.getItemID());
            HomeStylerUtils.saveStringList(offlineIndex, "offline");

            AppUtils.showToastResource(StringResources.save_design_offline_success_message, activity, true);
            // The offline branch finishes at once, so it dismisses the shared progress dialog
            // itself, as no task callback will.
            getInstance().dismissProgressDialog();
            AnalyticsLogger.logDeviceEvent(new String[] { "Created Offline Design", "From Room Designer", "" });
        }
    }

    public void openSignIn(Activity theActivity) {
        // Opens sign-in with pendingAction -1.
        startSocialSignIn(theActivity, -1);
    }

    /**
     * Records the pending action and the starting activity in shared state before launching
     * sign-in, so the reply handlers can resume that action on the right screen. Failures are
     * printed and swallowed.
     */
    public void startSocialSignIn(Activity theActivity, int caseTag) {
        try {
            AppState2.pendingAction = caseTag;
            AppState2.currentActivity = theActivity;
            RemoteApi.currentActivity = AppState2.currentActivity;

            Intent intent = new Intent(AppState2.currentActivity, SocialSignInActivity.class);

            // HomeActivity starts sign-in with request code 77 and every other activity with 0, so
            // each screen's onActivityResult sees a different code.
            if (AppState2.currentActivity instanceof HomeActivity) {
                AppState2.currentActivity.startActivityForResult(intent, 77);
            } else {
                AppState2.currentActivity.startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies for tasks that use this object as the callback, choosing a branch by exact
     * tag match. A null result means no connection and is handled before tag is read; a non-null
     * result with a null tag throws NullPointerException.
     */
    @Override
    public void setResult(Object result, String tag) {

        if (result == null) {
            try {
                AppUtils.handleNoConnection(AppState2.getCurrentActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tag.equals("like")) {
            String tag4Result = (String) result;
            try {
                JSONObject json = new JSONObject(tag4Result);

                // Values whose text starts with "{" are re-parsed and put back under the same key;
                // only existing keys are replaced, so the key set does not change during
                // iteration.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                // A missing "er" throws and is reported through printException; otherwise the code
                // is stored and any non "-1" code gets its UI handling.
                lastErrorCode = json.getString("er");
                handleResponseCode(lastErrorCode);

            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }
        } else if (tag.equals("follow")) {
            String tag4Result = (String) result;
            try {
                JSONObject json = new JSONObject(tag4Result);

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                lastErrorCode = json.getString("er");

            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }
        } else if (tag.equals("edit user")) {
            String tag4Result = (String) result;

            try {
                JSONObject json = new JSONObject(tag4Result);

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                lastErrorCode = json.getString("er");

                // Only on "-1" is the new password hash, prepared earlier in
                // AppState2.newPasswordHash, copied into UserDetails and saved to preferences.
                if (lastErrorCode.equals("-1")) {
                    AppState.getUserDetails().setUserPassword(AppState2.newPasswordHash);

                    SharedPreferences.Editor editor = HomeStylerUtils.getPreferences(AppState2.currentActivity)
                            .edit();
                    editor.putString("password", AppState2.newPasswordHash);
                    editor.commit();
                }

            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }

            // The success toast and dismissal run whatever the reply said, even after a parse
            // failure.
            AppUtils.showToastResource(StringResources.user_edited_toast, AppState2.currentActivity, true);
            dismissProgressDialog();

        } else if (tag.equals("logout")) {
            AppUtils.showToast(AppState2.currentActivity.getString(StringResources.sign_out_successful),
                    AppState2.currentActivity, null, true);
            AnalyticsLogger.logMixPanelEvent("Sign Out");
        } else if (tag.equals("change status")) {
            String tag4Result = (String) result;
            try {
                JSONObject json = new JSONObject(tag4Result);

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                lastErrorCode = json.getString("er");

            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }
        } else if (tag.equals("edit design meta")) {
            String tag4Result = (String) result;
            try {
                JSONObject json = new JSONObject(tag4Result);

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                lastErrorCode = json.getString("er");
            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }
        } else if (tag.equals("reset password")) {
            String tag4Result = (String) result;
            try {
                JSONObject json = new JSONObject(tag4Result);

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                lastErrorCode = json.getString("er");
                // handleResponseCode returns true only for "-1", so the success toast shows only
                // then; the dialog is dismissed either way.
                if (handleResponseCode(lastErrorCode)) {
                    AppUtils.showToastResource(StringResources.forgot_password_successful,
                            AppState2.currentActivity, true);
                }
            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }
            dismissProgressDialog();
        } else if (tag.equals("provider login")) {
            // Both a null session key and the literal string "null" count as a failed sign-in, and
            // nothing is done.
            if (AppState2.sessionKey != null && !"null".equals(AppState2.sessionKey)) {
                AnalyticsLogger.logFlurryEvent("sign up provider success");
                AnalyticsLogger.logMixPanelEvent("Sign in through whitelabel");

                String tag4Result = (String) result;

                JSONObject json;
                try {
                    json = new JSONObject(tag4Result);
                    handleLoginSuccess(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    HomeStylerUtils.signOut(AppState2.currentActivity);
                }
            }
        } else if (tag.equals("facebook login")) {
            if (AppState2.sessionKey != null) {
                Map<String, Integer> setsCounter = new HashMap<String, Integer>();
                AnalyticsLogger.logFlurryEvent("sign up facebook success");
                AnalyticsLogger.logMixPanelEvent("Sign in with facebook");
                AnalyticsLogger.setSuperProperty("SignUpFB Last Seen", AppUtils.getCurrentDateTime());
                // Clears the stored facebookManager before new UserDetails are built.
                AppState2.facebookManager = null;
                AppState.getUserDetails().setIsFacebookUser(true);
                SharedPreferences.Editor editor = HomeStylerUtils.getPreferences(AppState2.currentActivity).edit();
                editor.putBoolean("is_facebook_user", true);
                editor.commit();

                String tag4Result = (String) result;

                JSONObject json;
                try {
                    json = new JSONObject(tag4Result);
                    // UserDetails are replaced, which drops the flag set a few lines above, so the
                    // Facebook flag is set again on the new object before handleLoginSuccess saves
                    // it.
                    AppState.setUserDetails(new UserDetails());
                    AppState.getUserDetails().setIsFacebookUser(true);
                    handleLoginSuccess(json);
                    // The counter map is filled with one entry, passed to setProperties, then
                    // emptied; the map is local, so the removal affects only this map.
                    setsCounter.put("Sign up Facebook confirmed", 1);
                    AnalyticsLogger.setProperties(setsCounter);
                    setsCounter.remove("Sign up Facebook confirmed");
                    AnalyticsLogger.logMixPanelEvent("Sign up Facebook confirmed");
                    // Only when sign-in finishes on the splash screen are the liked professionals
                    // fetched here; handleLoginSuccess already requests them on its non-jumper
                    // path.
                    if (AppState2.currentActivity instanceof SplashScreenActivity) {
                        RemoteApi.getFavoritePros(AppState2.currentActivity, this, "myProfessionals",
                                AppState.getUserDetails().getUserId(), "0", "50", AppState2.language);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed reply or a failure in handleLoginSuccess signs the user out, so
                    // no half-filled session is left.
                    HomeStylerUtils.signOut(AppState2.currentActivity);
                }

            }
        } else if (tag.equals("google login")) {

            if (AppState2.sessionKey != null) {
                Map<String, Integer> setsCounter = new HashMap<String, Integer>();
                AnalyticsLogger.logFlurryEvent("sign up google success");
                AnalyticsLogger.logMixPanelEvent("Sign in with google plus");
                AnalyticsLogger.setSuperProperty("SignUpGoogle Last Seen", AppUtils.getCurrentDateTime());
                AppState.getUserDetails().setIsGooglePlusUser(true);
                SharedPreferences.Editor editor = HomeStylerUtils.getPreferences(AppState2.currentActivity).edit();
                editor.putBoolean("is_google_user", true);
                editor.commit();

                String tag4Result = (String) result;

                JSONObject json;
                try {
                    json = new JSONObject(tag4Result);
                    AppState.setUserDetails(new UserDetails());
                    // Same as the Facebook branch: the new UserDetails object loses the earlier
                    // flag, so it is set again before handleLoginSuccess.
                    AppState.getUserDetails().setIsGooglePlusUser(true);
                    handleLoginSuccess(json);
                    setsCounter.put("Sign Up Google Confirmed", 1);
                    AnalyticsLogger.setProperties(setsCounter);
                    setsCounter.remove("Sign Up Google Confirmed");
                    AnalyticsLogger.logMixPanelEvent("Sign Up Google Confirmed");
                    if (AppState2.currentActivity instanceof SplashScreenActivity) {
                        RemoteApi.getFavoritePros(AppState2.currentActivity, this, "myProfessionals",
                                AppState.getUserDetails().getUserId(), "0", "50", AppState2.language);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HomeStylerUtils.signOut(AppState2.currentActivity);
                }

            }
        } else if (tag.equals("login")) {

            String tag4Result = (String) result;
            JSONObject json;
            try {
                Map<String, Integer> setsCounter = new HashMap<String, Integer>();
                json = new JSONObject(tag4Result);
                lastErrorCode = json.getString("er");
                if (getInstance().handleResponseCode(lastErrorCode)) {
                    AnalyticsLogger.logFlurryEvent("sign in email success");
                    AnalyticsLogger.logMixPanelEvent("successful login");

                    // The session key must be stored before handleLoginSuccess, because that
                    // method writes AppState2.sessionKey into preferences.
                    AppState2.sessionKey = json.getString("s");
                    // A null editor is passed, so the social flags are cleared without an editor
                    // from this branch.
                    HomeStylerUtils.clearSocialLoginFlags(null);
                    handleLoginSuccess(json);
                    setsCounter.put("Log In Confirmed", 1);
                    AnalyticsLogger.setProperties(setsCounter);
                    setsCounter.remove("Log In Confirmed");
                    AnalyticsLogger.logMixPanelEvent("Sign In Email Confirmed");
                    if (AppState2.currentActivity instanceof SplashScreenActivity) {
                        RemoteApi.getFavoritePros(AppState2.currentActivity, this, "myProfessionals",
                                AppState.getUserDetails().getUserId(), "0", "50", AppState2.language);
                    }
                }

            } catch (Exception e) {
                AppUtils.printException(AppState2.currentActivity, e);
            }
        } else if (tag.equals("register")) {

            // The "GoToSignIn" result switches to a normal sign-in with the stored email and
            // password; passwrd is false, so the stored value is sent unchanged.
            if (result.equals("GoToSignIn")) {
                RemoteApi.getInstance().dismissProgressDialog();
                login(AppState2.currentActivity, AppState.getUserDetails().getUserEmail(),
                        AppState.getUserDetails().getUserPassword(), "secret", false);
            } else {
                String tag4Result = (String) result;
                try {
                    JSONObject json = new JSONObject(tag4Result);

                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = json.get(key).toString();
                        if (value.startsWith("{"))
                            json.put(key, new JSONObject(value.toString()));
                    }
                    lastErrorCode = json.getString("er");
                    if (getInstance().handleResponseCode(lastErrorCode)) { // -1 is good value
                        AnalyticsLogger.logFlurryEvent("sign up email success");
                        AnalyticsLogger.logMixPanelEvent("Sign up with email");
                        AnalyticsLogger.setSuperProperty("SignUpEmail Last Seen", AppUtils.getCurrentDateTime());
                        AppState2.sessionKey = json.getString("s");

                        AppState.getUserDetails().setUserDescription("");
                        int pos = AppState.getUserDetails().getUserEmail().indexOf("@");
                        if (pos > -1) {
                            String truncName = AppState.getUserDetails().getUserEmail().substring(0, pos);
                            AppState.getUserDetails().setFirstname(truncName);
                            AppState.getUserDetails().setLastname("");
                            AppState.getUserDetails().setFullName(truncName);
                            AppState.getUserDetails().setUserId(json.getString("uid"));

                            SharedPreferences.Editor editor = HomeStylerUtils
                                    .getPreferences(AppState2.currentActivity).edit();
                            editor.putString("fullName", AppState.getUserDetails().getFullName());
                            editor.putString("firstname", truncName);
                            editor.putString("lastname", AppState.getUserDetails().getLastname());
                            editor.putString("uid", AppState.getUserDetails().getUserId());
                            editor.putString("session", AppState2.sessionKey);
                            editor.putString("email", AppState.getUserDetails().getUserEmail());
                            editor.putString("description", AppState.getUserDetails().getUserDescription());
                            editor.putString("mixPanelIdName", AppState.getUserDetails().getUserId());
                            editor.putString("whiteLabelUserId", AppState.getUserDetails().getWhiteLabelUserId());

                            HomeStylerUtils.clearSocialLoginFlags(editor);
                            editor.commit();
                        }
                        AppState2.mixpanelDistinctId = AppState.getUserDetails().getUserId();
                        dismissProgressDialog();
                        AppUtils.showToast(
                                AppState2.currentActivity.getResources().getString(StringResources.signup_ok),
                                AppState2.currentActivity, null, true);
                        // A pendingAction of 2 sets AppState2.isOffline before the pending action
                        // resumes.
                        if (AppState2.pendingAction == 2)
                            AppState2.isOffline = true;

                        HomeStylerUtils.resumePendingAction();

                        AnalyticsLogger.logMixPanelEvent("Sign Up Email Confirmed");
                        // reset() returns the menu's title array, and its first entry is set to
                        // the new full name before the menu is redrawn.
                        AppState.getMenuBuilder().reset()[0] = AppState.getUserDetails().getFullName();
                        HomeStylerUtils.invalidateMenu(AppState2.currentActivity);
                    }
                } catch (Exception e) {
                    AppUtils.printException(AppState2.currentActivity, e);
                }

            }

        } else if (tag.equals("myProfessionals")) {
            String tag4Result = (String) result;

            // The "_relogin_" result starts a new sign-in with pendingAction -1 instead of parsing
            // professionals.
            if (result.equals("_relogin_")) {
                reLogin(-1);
            } else {
                AppState.getUserDetails().getUserProfile()
                        .setMyLikedProfessionals((new ProfessionalsParser(tag4Result, AppState2.getCurrentActivity(),
                                true, false)).getProfessionals());

                // Liked professionals and liked items load in parallel; whichever reply arrives
                // second sees both flags, clears them and resumes the pending action, so it
                // resumes once per pair.
                synchronized (AppState2.getInstance().fetchLock) {
                    AppState2.getInstance().likedProfessionalsLoaded = true;
                    if (AppState2.getInstance().likedItemsLoaded) {
                        AppState2.getInstance().likedItemsLoaded = false;
                        AppState2.getInstance().likedProfessionalsLoaded = false;
                        HomeStylerUtils.resumePendingAction();
                    }
                }
            }
        } else if (tag.equals("my favorites")) {
            String tag4Result = (String) result;

            // This branch does not parse an "er" from its own reply; it checks the stored
            // lastErrorCode, and when that is not "-1" it only dismisses the dialog.
            if (!getInstance().handleResponseCode(lastErrorCode)) {
                if (getInstance().getProgressDialog() != null) {
                    getInstance().dismissProgressDialog();
                }
            } else {
                // Liked items are rebuilt only when the reply text contains "assets"; the loaded
                // flag is set either way, so the rendezvous still completes.
                if (tag4Result != null && tag4Result.contains("assets")) {
                    updateLikedItems(tag4Result);
                }
                synchronized (AppState2.getInstance().fetchLock) {
                    AppState2.getInstance().likedItemsLoaded = true;
                    if (AppState2.getInstance().likedProfessionalsLoaded) {
                        AppState2.getInstance().likedItemsLoaded = false;
                        AppState2.getInstance().likedProfessionalsLoaded = false;
                        HomeStylerUtils.resumePendingAction();
                    }
                }
            }

        } else if (tag.equals("GCM REG")) {
            String tag4Result = (String) result;

            try {
                JSONObject respJson = new JSONObject(tag4Result);
                String errCode = HomeStylerUtils.optJsonString(respJson, "er");
                // On success the registration id that was sent is saved as "gcm_reg_sent" in the
                // default preferences.
                if ("-1".equals(errCode)) {
                    SharedPreferences.Editor editor = HomeStylerUtils.getDefaultPreferences().edit();
                    editor.putString("gcm_reg_sent", AppState2.gcmRegistrationId);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("profile combos".equals(tag)) {
            try {
                JSONObject result1 = new JSONObject((String) result);
                String errCode = HomeStylerUtils.optJsonString(result1, "er");
                if ("-1".equals(errCode)) {
                    // A new ProfileCombos replaces the old one before parsing; if any array is
                    // missing, getJSONArray throws and the catch leaves the new object filled only
                    // with the arrays read so far.
                    AppState2.getInstance().profileCombos = new ProfileCombos();

                    JSONArray jArr = result1.getJSONArray("styles");
                    if (jArr != null) {
                        int len = jArr.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = (JSONObject) jArr.get(i);
                            AppState2.getInstance().profileCombos.getStyles().put(item.getString("id"),
                                    item.getString("desc"));

                        }
                    }
                    jArr = result1.getJSONArray("prof");
                    if (jArr != null) {
                        int len = jArr.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = (JSONObject) jArr.get(i);
                            AppState2.getInstance().profileCombos.getProfessions().put(item.getString("id"),
                                    item.getString("desc"));

                        }
                    }
                    jArr = result1.getJSONArray("gender");
                    if (jArr != null) {
                        int len = jArr.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = (JSONObject) jArr.get(i);
                            AppState2.getInstance().profileCombos.getGender().put(item.getString("id"),
                                    item.getString("desc"));

                        }

                        // After the raw gender entries are stored, the map is replaced by its
                        // localized version from HomeStylerUtils.
                        AppState2.getInstance().profileCombos.setGender(
                                HomeStylerUtils.localizeGenderMap(AppState2.getInstance().profileCombos.getGender()));

                    }
                    jArr = result1.getJSONArray("tools");
                    if (jArr != null) {
                        int len = jArr.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = (JSONObject) jArr.get(i);
                            AppState2.getInstance().profileCombos.getTools().put(item.getString("id"),
                                    item.getString("desc"));

                        }
                    }
                    jArr = result1.getJSONArray("utype");
                    if (jArr != null) {
                        int len = jArr.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = (JSONObject) jArr.get(i);
                            AppState2.getInstance().profileCombos.getUserTypes().put(item.getString("id"),
                                    item.getString("desc"));
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tag.equals("add comment")) {
            String tag4Result = (String) result;
            JSONObject json;
            try {
                json = new JSONObject(tag4Result);

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    if (value.startsWith("{"))
                        json.put(key, new JSONObject(value.toString()));
                }
                // The three fields are read so that a missing one throws and skips the analytics
                // event; their values are not used.
                @SuppressWarnings("unused")
                int errorCode = json.getInt("er");
                @SuppressWarnings("unused")
                String comment_id = json.getString("cid");
                @SuppressWarnings("unused")
                String timestamp = json.getString("timestamp");
                AnalyticsLogger.logFlurryEvent("design comment send");
            } catch (Exception e) {
                AppUtils.printException(AppState2.getCurrentActivity(), e);
            }
        } else if (tag.equals("getWishlistsWithProducts")) {
            // The reply to getWishlistsWithProducts reaches this branch only when this object was
            // passed as its callback.
            parseWishlists((String) result);
        } else if (tag.equals("createWishlist")) {
            // Gives the server-assigned id to the placeholder wishlist made locally before the
            // request.
            updateWishlistId((String) result);
        }
    }

    /**
     * Clears the session key to "-1" and signs in again by the user's sign-in method: Facebook
     * users get a new FacebookManager, email users a fresh email sign-in. Google users get only
     * the cleared session key and pending action.
     */
    public void reLogin(int i) {
        AppState2.pendingAction = i;
        AppState2.sessionKey = "-1";

        if (AppState.getUserDetails().isFacebookUser()) {
            AppState2.facebookManager = new FacebookManager(AppState2.currentActivity, 1);
        } else if (!AppState.getUserDetails().isGooglePlusUser()) {
            login(AppState2.currentActivity, AppState.getUserDetails().getUserEmail(),
                    AppState.getUserDetails().getUserPassword(), "secret", false);
        }
    }

    /**
     * Rebuilds the user's liked designs, liked articles and liked ids from a favorites reply. A
     * reply without "assets", or one that fails to parse, returns before anything is cleared.
     */
    private static void updateLikedItems(String tag4Result) {
        JSONObject json;
        JSONArray favoriteItemsArr = null;
        try {
            json = new JSONObject(tag4Result);
            if (!json.has("assets"))
                return;
            favoriteItemsArr = json.getJSONArray("assets");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        // A null array counts as length 0, so the lists below are still cleared and left empty.
        int length = favoriteItemsArr != null ? favoriteItemsArr.length() : 0;
        Item item;
        JSONObject jsoni = null;
        int myIrebID = 0;
        int myIngrreID = 0;

        // All three collections are replaced before filling, so an item no longer in the reply
        // disappears.
        AppState.getUserDetails().getUserProfile().setMyLikedArticlsArray(new ArrayList<Item>());
        AppState.getUserDetails().getUserProfile().setMyLikedDesignsArray(new ArrayList<Item>());
        AppState.getUserDetails().getUserProfile().setMyLikedItemsIDs(new HashSet<String>());

        for (int i = 0; i < length; i++) {
            try {
                jsoni = (JSONObject) favoriteItemsArr.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                AppState.getUserDetails().getUserProfile().getMyLikedItemsIDs().add(jsoni.getString("id"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // designs (tp 1 or 2) and articles (tp 3) are indexed separately
            try {
                if ("1".equals(jsoni.getString("tp")) || "2".equals(jsoni.getString("tp"))) {
                    // Each list keeps its own counter, so the index passed to Item is its
                    // zero-based position in its own list: types 1, 3, 2 give designs 0 and 1 and
                    // article 0.
                    ++myIrebID;
                    item = new Item(jsoni, myIrebID - 1, false);
                    item.checkIfItemAllreadyExistInCache();
                    AppState.getUserDetails().getUserProfile().getMyLikedDesignsArray().add(item);
                }
                if ("3".equals(jsoni.getString("tp"))) {
                    ++myIngrreID;
                    item = new Item(jsoni, myIngrreID - 1, false);
                    AppState.getUserDetails().getUserProfile().getMyLikedArticlsArray().add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every entry has been handled, so the restore sees the complete rebuilt
        // collections.
        HomeStylerUtils.restoreLikedItems();
    }

    /**
     * Returns true only for "-1", including when errorCode is null false is returned. Codes "23",
     * "16" and "21" each post their own runnable to the current activity's UI thread; any other
     * code just returns false.
     */
    public boolean handleResponseCode(String errorCode) {
        final RemoteApi context = this;
        boolean isSuccessful = true;
        if (!"-1".equals(errorCode)) {
            isSuccessful = false;
            if ("23".equals(errorCode)) {
                AppState2.currentActivity.runOnUiThread(new EmptyRunnable(context));
            } else if ("16".equals(errorCode)) {
                AppState2.currentActivity.runOnUiThread(new ApiLoginFailedRunnable(context));
            } else if ("21".equals(errorCode)) {
                AppState2.currentActivity.runOnUiThread(new ForgotPasswordRunnable(context));
            }
        }
        return isSuccessful;
    }

    /**
     * Copies the sign-in reply into UserDetails and preferences, then either redirects to the
     * jumper screen or loads the user's liked data and registers the device. It reads
     * AppState2.currentActivity throughout, so that must be set.
     */
    public static void handleLoginSuccess(JSONObject json) {
        SharedPreferences.Editor editor = HomeStylerUtils.getDefaultPreferences().edit();

        try {
            // A missing first name, or the literal "null", is treated as a failed sign-in: error
            // toast, dialog dismissed, UserDetails reset, and nothing committed to preferences.
            if (json.getString("firstname") == null || "null".equals(json.getString("firstname"))) {
                AppUtils.showToast(AppState2.currentActivity.getString(StringResources.login_error),
                        AppState2.currentActivity, null, false);
                RemoteApi.getInstance().dismissProgressDialog();
                AppState.setUserDetails(new UserDetails());
                return;
            }
            AppState.getUserDetails().setFirstname(json.getString("firstname"));
            AppState.getUserDetails().setLastname(json.getString("lastname"));
            AppState.getUserDetails().setFullName(
                    AppState.getUserDetails().getFirstname() + " " + AppState.getUserDetails().getLastname());
            AppState.getUserDetails().setUserId(json.getString("uid"));
            AppState.getUserDetails().setUserDescription(HomeStylerUtils.optJsonString(json, "description"));
            if (AppState.getUserDetails().getUserDescription() == null)
                AppState.getUserDetails().setUserDescription("");

            editor.putString("fullName", AppState.getUserDetails().getFullName());
            editor.putString("firstname", AppState.getUserDetails().getFirstname());
            editor.putString("lastname", AppState.getUserDetails().getLastname());
            editor.putString("email", AppState.getUserDetails().getUserEmail());
            editor.putString("password", AppState.getUserDetails().getUserPassword());
            editor.putString("uid", AppState.getUserDetails().getUserId());
            editor.putString("mixPanelIdName", AppState.getUserDetails().getUserId());
            editor.putString("description", AppState.getUserDetails().getUserDescription());
            editor.putString("whiteLabelUserId", AppState.getUserDetails().getWhiteLabelUserId());

            // A "utype" of "2" marks the user as pro; any other value, including a missing one
            // after the throw, does not.
            String utype = json.getString("utype");
            AppState.getUserDetails().setuType(utype);
            editor.putString("uType", utype);

            if ("2".equals(utype)) {
                AppState.getUserDetails().setIsPro("true");
            } else {
                AppState.getUserDetails().setIsPro("false");
            }
            String urlUserThumbnail = json.getString("photo");
            editor.putString("urlUserThumbnail", urlUserThumbnail);
            AppState.getUserDetails().setUrlUserThumbnail(urlUserThumbnail);

            // Saves AppState2.sessionKey, so callers must set it before calling, as the email
            // sign-in branch does.
            editor.putString("session", AppState2.sessionKey);
            HomeStylerUtils.invalidateMenu(AppState2.currentActivity);

            HomeStylerUtils.checkModellerStatus();

            JSONObject alias = new JSONObject();
            alias.put("distinct_id", AppState2.mixpanelDistinctId);
            alias.put("alias", AppState.getUserDetails().getUserId());
            // The block runs only when AppState.mixpanelEnabled is set; it marks the user
            // identified and moves AppState2.mixpanelDistinctId to the user id after the alias is
            // passed to the analytics client.
            if (AppState.mixpanelEnabled) {
                AppState.mixpanelUserIdentified = true;
                AppState2.mixpanel.a("$create_alias", alias);
                AppState2.mixpanel.a(AppState.getUserDetails().getUserId());
                AppState2.mixpanelDistinctId = AppState.getUserDetails().getUserId();
                AppState2.mixpanel.c().a("user ID", AppState2.mixpanelDistinctId);
                AppState2.mixpanel.c().b("YOUR_GCM_SENDER_ID");
            }

        } catch (JSONException e) {
            Logger.logError("LOGIN", "Failed getting Full Name from server");
        }
        editor.commit();

        // The keys of the config's "jumpers" object are user types; a user type found there with a
        // non-empty value leads to the jumper path.
        ArrayList<String> jumpers = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> entry : AppState2.getConfigJson().get("jumpers").getAsJsonObject()
                .entrySet()) {
            jumpers.add(entry.getKey());
        }
        if (jumpers.contains(AppState.getUserDetails().getuType())) {
            String plist_url = AppState2.getConfigJson().get("jumpers").getAsJsonObject()
                    .get(AppState.getUserDetails().getuType()).getAsString();
            if (plist_url != null && !plist_url.equals("")) {
                editor.putString("jumper_plist", plist_url);
                editor.putBoolean("is_jumper", true);
                editor.commit();
                // The pending action is cleared. The app restarts at the splash screen from
                // HomeActivity, or other screens return result 991 and close.
                AppState2.pendingAction = -1;
                if (AppState2.currentActivity instanceof HomeActivity) {
                    AppState2.currentActivity.startActivity(
                            new Intent(AppState2.currentActivity, SplashScreenActivity.class));
                } else {
                    AppState2.currentActivity.setResult(991);
                }
                AppState2.currentActivity.finish();
                return;
            }
        } else {
            // Non-jumper users get a fresh UserProfile before their liked professionals and
            // favorites are requested, so the two replies fill an empty profile.
            AppState.getUserDetails().setUserProfile(new UserProfile());
            RemoteApi.getFavoritePros(AppState2.currentActivity, getInstance(), "myProfessionals",
                    AppState.getUserDetails().getUserId(), "0", "50", AppState2.language);
            RemoteApi.loadFavorites("my favorites");
            RemoteApi.getInstance().registerDevice(AppState2.currentActivity, AppState2.gcmRegistrationId);
        }

        AppState.getMenuBuilder().reset()[0] = AppState.getUserDetails().getFullName();

        // The success toast is skipped when pendingAction is 6 or the current screen is the splash
        // screen.
        if (AppState2.pendingAction != 6 && !(AppState2.currentActivity instanceof SplashScreenActivity)) {
            AppUtils.showToast(AppState2.currentActivity.getString(StringResources.signin_successful),
                    AppState2.currentActivity, null, true);
        }
    }

    /**
     * Parses the category reply with Gson, drops the categories named in config, and stores the
     * rest as the app's product categories; a reply that Gson cannot parse throws to the caller.
     */
    public void loadCategories(String tag4Result) {
        Gson g = new Gson();
        ResponseCategoriesArray pl = g.fromJson(tag4Result, ResponseCategoriesArray.class);
        removeExcludedCategories(pl);
        AppState.setProducts(pl.getCategories());
    }

    public void updateWishlistId(String tag4Result) {

        try {
            JSONObject json = new JSONObject(tag4Result);
            // Only the first wishlist whose id starts with "newWishlistAdded_" gets the server id;
            // any other placeholders keep their temporary ids.
            String wishlistId = json.optString("id");
            for (Wishlist wishlist : AppState.getUserDetails().getWishlists()) {
                if (wishlist.getId().startsWith("newWishlistAdded_")) {
                    wishlist.setId(wishlistId);
                    break;
                }
            }
        } catch (Exception e) {
            AppUtils.printException(AppState2.getCurrentActivity(), e);
        }
    }

    public void parseWishlists(String tag4Result) {
        // Wishlists are gathered in a new list and stored only after all parse, so a failure keeps
        // the user's previous wishlists.
        ArrayList<Wishlist> wishlistsArr = new ArrayList<Wishlist>();
        try {
            JSONObject json = new JSONObject(tag4Result);
            JSONArray wishlists = json.getJSONArray("wishlists");
            for (int i = 0; i < wishlists.length(); i++) {
                JSONObject wishObj = (JSONObject) wishlists.get(i);
                ArrayList<ModelBase> productsList = new ArrayList<ModelBase>();
                // Products are parsed only when an entry has "items"; without them the wishlist
                // keeps the server's "productCount" and an empty product list.
                if (wishObj.has("items")) {
                    productsList.addAll(HomeStylerUtils.parseProductList(wishObj, false));
                }
                Wishlist wishlist = new Wishlist(wishObj.optString("id"), wishObj.optString("name"),
                        wishObj.optString("description"), wishObj.optInt("productCount"), productsList);
                wishlistsArr.add(wishlist);
            }
            AppState.getUserDetails().setWishlists(wishlistsArr);
        } catch (Exception e) {
            AppUtils.printException(AppState2.getCurrentActivity(), e);
        }
    }

    private void removeExcludedCategories(ResponseCategoriesArray pl) {
        // Matches are collected first and removed after the loop, since removing from the list
        // during the for-each would throw ConcurrentModificationException.
        ArrayList<ProductCategory> toBeRemoved = new ArrayList<ProductCategory>();
        for (ProductCategory category : pl.getCategories()) {
            // Category ids are compared with the config values "removeCategories.style" and
            // "removeCategories.colors", which are read again for each category.
            if (HomeStylerUtils.getConfigString("removeCategories", "style", "").equals(category.getId())
                    || HomeStylerUtils.getConfigString("removeCategories", "colors", "").equals(category.getId())) {
                toBeRemoved.add(category);
            }
        }

        for (ProductCategory category : toBeRemoved) {
            pl.getCategories().remove(category);
        }
    }

    public void getProfessionals(Activity activity, ObjectStringCallback callback, String galleryType, String id,
            String caseTag, TextCallback callback2) {
        // Loads item details for the gallery type and id via the gallery item URL, with caseTag
        // and itemId stored on the loader for the callback.
        String url = getInstance().getGalleryItemUrl(galleryType, id);
        ItemDetailsLoader itemDetailsTask = new ItemDetailsLoader(callback, activity);
        itemDetailsTask.setResponseHandler(callback2);
        itemDetailsTask.caseTag = caseTag;
        itemDetailsTask.itemId = id;
        itemDetailsTask.execute(url);
    }

    /**
     * Posts the result to the current activity's UI thread. With no callback an error is posted
     * only when showError is true; otherwise the result goes to the callback through
     * CallbackRunnable.
     */
    public static void runCallback(String result, TextCallback callback, boolean showError) {
        if (callback == null) {
            if (showError)
                AppState2.currentActivity.runOnUiThread(new ErrorHandlingTask());
        } else {
            AppState2.currentActivity.runOnUiThread(new CallbackRunnable(callback, result));
        }
    }

    public static String replaceString(String original, String find, String replacement) {
        // Replaces every literal occurrence of find; String.replace does not treat it as a regular
        // expression.
        return original.replace(find, replacement);
    }

    /**
     * Downloads the offline package from the config URL on the network executor, passing the
     * timestamp as text; update mode is "Update" when update is true and "" otherwise.
     */
    public void downloadOfflinePackage(Activity activity, ObjectStringCallback callback, long timestamp, boolean update) {
        OfflinePackageDownloadTask task = new OfflinePackageDownloadTask(callback, activity);
        String url = HomeStylerUtils.getConfigString("offlineMode", "packageUrl", "");
        task.updateMode = (update ? "Update" : "");

        task.showProgress = true;
        task.executeOn(AppState2.networkExecutor, url, String.valueOf(timestamp));

    }

    /**
     * Signs in with an external provider token: the body holds the email under "m" and the token
     * under "at". It posts to the same login URL as email sign-in, shows the default progress
     * dialog first, and reports to the singleton.
     */
    public void sendLoginRequest(Activity activity, String at_email, String op_accessToken) {
        String[] tokens = generateSecurityTokens("secret");
        JSONObject obj = new JSONObject();
        addSecurityParams(obj, tokens);

        try {
            obj.put("v", 1.3);
            obj.put("m", at_email);
            obj.put("at", op_accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        RemoteApi.getInstance().showDefaultProgressDialog(activity);
        ProviderLoginTask task = new ProviderLoginTask(RemoteApi.getInstance(), activity);
        String[] tparams = new String[2];
        tparams[0] = AppState2.getConfigJson().get("urls").getAsJsonObject().get("login_url").getAsString();
        tparams[1] = params;
        task.showErrors = false;
        task.execute(tparams);
    }
}
