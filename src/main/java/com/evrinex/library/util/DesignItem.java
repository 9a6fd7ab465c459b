package com.evrinex.library.util;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;

import com.evrinex.library.R;
import com.evrinex.library.util.parsedObjects.Item;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Design Item.
 *
 */
public abstract class DesignItem extends Item {

    /**
     * Changing this breaks deserialization of previously serialized items.
     */
    private static final long serialVersionUID = -61991618605382643L;

    /** The date. */
    public long date;

    /** The mask path. */
    public String maskPath;

    /** The version. */
    public int version;

    /** The design stream source. */
    public String designStreamSource;

    /** The mask url. */
    public String maskUrl;


    /**
     * Gets the date.
     *
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * Sets the date.
     *
     * @param date
     *            the new date
     */
    public void setDate(final long date) {
        this.date = date;
    }

    /**
     * Gets the mask path.
     *
     * @return the mask path
     */
    public String getMaskPath() {
        return maskPath;
    }

    /**
     * Sets the mask path.
     *
     * @param maskPath
     *            the new mask path
     */
    public void setMaskPath(final String maskPath) {
        this.maskPath = maskPath;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Sets the version.
     *
     * @param version
     *            the new version
     */
    public void setVersion(final int version) {
        this.version = version;
    }

    /**
     * Gets the design stream source.
     *
     * @return the design stream source
     */
    public String getDesignStreamSource() {
        return designStreamSource;
    }

    /**
     * Sets the design stream source.
     *
     * @param designStreamSource
     *            the new design stream source
     */
    public void setDesignStreamSource(final String designStreamSource) {
        this.designStreamSource = designStreamSource;
    }

    /**
     * Gets the mask url.
     *
     * @return the mask url
     */
    public String getMaskUrl() {
        return maskUrl;
    }

    /**
     * Sets the mask url.
     *
     * @param uri
     *            the new mask url
     */
    public void setMaskUrl(final String uri) {
        maskUrl = uri;
    }

    /**
     * Redesigns the offline design.
     *
     * @param result
     *            the response result
     *
     */
    public void redesignOfflineDesign(final String result) {

        try {

            JSONObject respJson = new JSONObject(result);

            // An "er" value of "124" gives the design-not-found toast; any other value proceeds to
            // open the design.
            if (!(HomeStylerUtils.optJsonString(respJson, "er").equals("124"))) {

                try {
                    JSONObject recentDesignObj = new JSONObject(respJson.getString("content"));

                    String buildVersion = recentDesignObj.getString("version");
                    // When buildVersion is not reported older than redesignJsonVersion, the user
                    // is prompted to update and the design is not opened.
                    if (!HomeStylerUtils.isVersionOlder(buildVersion,
                            AppState2.getInstance().redesignJsonVersion)) {

                        // THIS IS A PROBLEM DESIGN, PROMPT USER THEY NEED TO UPDATE
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(AppState2.getCurrentActivity(),
                                        R.style.Theme_Sherlock_Light));

                        builder.setMessage(R.string.redesign_need_update);
                        builder.setPositiveButton(R.string.update, new RedesignUpdateListener(this));
                        builder.setNegativeButton(R.string.cancel, new RedesignCancelListener(this));
                        builder.create();
                        builder.show();

                        // The progress dialog is dismissed before the prompt so it does not stay
                        // over it.
                        RemoteApi.getInstance().dismissProgressDialog();

                        return;
                    }

                } catch (Exception ex) {
                    // If content or version fails to parse, the error is logged and the design is
                    // still opened below.
                    AppUtils.printException(AppState2.getCurrentActivity(), ex);
                    RemoteApi.getInstance().dismissProgressDialog();
                }

                // Throws if "er" is missing or not numeric; the outer catch then dismisses the
                // progress dialog and shows a toast.
                respJson.getInt("er");
                String content = respJson.getString("content");
                setContent(content);
                String rt = HomeStylerUtils.optJsonString(respJson, "rt");

                // rt and mask follow different conventions: rt "null" becomes "", while mask "" or
                // "null" becomes null.
                if (rt != null && rt.equals("null")) {
                    rt = "";
                }
                ArrayList<String> images = new ArrayList<String>();
                JSONArray jsonArray = respJson.getJSONArray("images");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // JSON nulls are skipped because JSONObject.NULL equals null. Skipping them
                    // shifts later indexes down.
                    if (!(jsonArray.get(i).equals(null)))
                    {
                        images.add((String) jsonArray.get(i));
                    }
                }
                String mask = HomeStylerUtils.optJsonString(respJson, "mask");
                if (mask != null && (mask.equals("") || mask.equals("null"))) {
                    mask = null;
                }
                setImages(images);
                // images[1] is opened as a local file name, so at least two non-null images are
                // required; otherwise the outer catch handles it.
                FileInputStream fis = AppState2.currentActivity
                        .openFileInput(this.getImages().get(1));
                // The bitmap is null if the file cannot be decoded, and that null is passed to the
                // tool activity.
                final Bitmap bmp = BitmapFactory.decodeStream(fis);
                fis.close();

                HomeStylerUtils.openToolActivity(bmp, AppState2.getCurrentActivity(), content,
                        this.getSource(), this.getItemID(), this.getTitle(),
                        this.getDescription(), rt, mask, "", false,
                        this.getDesignStreamSource(), false, "false");

            } else {
                RemoteApi.getInstance().dismissProgressDialog();
                AppUtils.showToastResource(R.string.design_not_found,
                        AppState2.getCurrentActivity(), false);
            }

        } catch (Exception ex) {
            AppUtils.printException(AppState2.getCurrentActivity(), ex);
            RemoteApi.getInstance().dismissProgressDialog();
            AppUtils.showToastResource(R.string.design_not_found,
                    AppState2.getCurrentActivity(), false);
        }
    }

    /**
     * Gets the source of the design.
     *
     * @return the source
     */
    public abstract String getSource();
}
