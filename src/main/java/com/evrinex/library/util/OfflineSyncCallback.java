/*
 * Uploads designs that were saved offline, one at a time. Each SaveDesign result takes the next
 * file name from the shared pending list, reads that serialized item and stamps it with the
 * current user. It then loads the mask and a preview image from app files and starts a
 * SaveDesignTask that reports back to this same object. When the list is empty, it hides the
 * progress dialog, calls the dismiss listener and shows a completion alert. ResaveCallback can
 * start one further save of the same item through startSave.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.comms.SaveDesignTask;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

import java.io.FileInputStream;
import java.util.ArrayList;

class OfflineSyncCallback implements ObjectStringCallback {
    private final Activity activity;
    /**
     * A shared, mutable list of pending file names. Entries are removed from the front as each
     * design starts, so the list also records progress.
     */
    private final ArrayList pendingDesigns;
    private final DialogInterface.OnDismissListener dismissListener;
    /**
     * Its first slot is overwritten with the file name of the design currently being sent, which
     * the holder of the array can read.
     */
    private final String[] designNames;

    OfflineSyncCallback(ArrayList pendingDesigns,
                        DialogInterface.OnDismissListener dismissListener, Activity activity, String[] designNames) {
        this.pendingDesigns = pendingDesigns;
        this.dismissListener = dismissListener;
        this.activity = activity;
        this.designNames = designNames;
    }

    @Override
    public void setResult(Object listResult, String methodName) {
        boolean itemTaken = false;
        try {

            FileInputStream fis = null;
            // Results for any other method name are ignored, so the chain advances only on
            // SaveDesign replies.
            boolean saveDesign = ("SaveDesign".equals(methodName));
            if (saveDesign) {
                if (pendingDesigns != null && pendingDesigns.size() != 0) {
                    // The name is removed and itemTaken is set before any file is read. A later
                    // failure therefore lets the catch move on to the next name instead of
                    // retrying this one.
                    String filename = (String) pendingDesigns.get(0);
                    pendingDesigns.remove(0);
                    itemTaken = true;
                    // The item is read from the name plus ".offline.bin"; for example, "kitchen"
                    // reads "kitchen.offline.bin".
                    OfflineSaveItem item = (OfflineSaveItem) HomeStylerUtils
                            .readSerializedItem(filename + ".offline.bin",
                                    activity);
                    designNames[0] = filename;
                    // If there are no user details, this throws and the outer catch skips this
                    // design.
                    item.author = AppState.getUserDetails().getFullName();
                    item.userID = AppState.getUserDetails().getUserId();
                    item.userThumb = AppState.getUserDetails()
                            .getUrlUserThumbnail();
                    Bitmap maskBitmap = null;
                    // A mask that can't be read leaves maskBitmap null, and the save still
                    // proceeds without it.
                    try {
                        if (item.getMaskPath() != null) {
                            fis = activity.openFileInput(item.maskPath);
                            maskBitmap = BitmapUtils.decodeStream(fis, null);
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                    }

                    // Failures here are not caught locally; the outer catch skips this design and
                    // moves on to the next one.
                    if (item.images.get(1) != null) {
                        FileInputStream test = activity
                                .openFileInput(item.images.get(1));
                        try {
                            Bitmap bmp = BitmapUtils.decodeStream(
                                    test, null);
                            AppState.setBitmapHolder(new CacheEntry(bmp));
                        } finally {
                            // close runs even if decoding throws, and a failing close also reaches
                            // the outer catch.
                            test.close();
                        }
                    }

                    // A missing "urls" or "save_design_url" key throws, which skips this design.
                    String saveUrl = AppState2.getConfigJson().get("urls").getAsJsonObject()
                            .get("save_design_url").getAsString();
                    // The task reports its result to this object, and that report is what starts
                    // the next pending design.
                    SaveDesignTask saveTask = new SaveDesignTask(this,
                            activity, false);
                    this.startSave(saveTask, maskBitmap, item, saveUrl);
                    // The resave callback is attached after execute has been called. It receives
                    // this object both as the sync callback and as the listener for any follow-up
                    // task.
                    saveTask.setCallback(new ResaveCallback(this, item, this,
                            activity, maskBitmap, saveUrl));

                } else {
                    // A null or empty list ends the chain.
                    RemoteApi.getInstance().dismissProgressDialog();
                    if (dismissListener != null) {
                        // onDismiss receives null, so the listener must not depend on its dialog
                        // argument.
                        dismissListener.onDismiss(null);
                    }
                    AppUtils.createAlertDialog(activity,
                            AppResources.StyleResources.Theme_Sherlock_Light, null,
                            AppResources.StringResources.offline_design_sync_complete,
                            AppResources.StringResources.ok, -1, null, null);
                }
            }
        } catch (Exception e) {
            // Any exception in a step is printed; if a design was taken from the list, the chain
            // moves on to the next one.
            e.printStackTrace();
            if (itemTaken) {
                // Recursing with the same arguments takes the next name. Each failed call removes
                // one entry, so the recursion depth is bounded by the list length.
                setResult(listResult, methodName);
            }
        }

    }

    /**
     * Sets the task's bitmap, offline item and flags, with its own progress display turned off,
     * then executes it with the item's fields as arguments.
     */
    final void startSave(SaveDesignTask saveTask, Bitmap maskBitmap,
                   OfflineSaveItem item, String saveUrl) {
        saveTask.hasBitmap = true;
        saveTask.bitmap = maskBitmap;
        saveTask.deleteOfflineItem = true;
        saveTask.offlineItem = item;
        saveTask.showProgress = false;
        // The item ID is passed only for an existing item and is null otherwise.
        saveTask.execute(saveUrl, item.getTitle(), item.redesignResponse,
                item.isExistingItem() ? item.getItemID() : null,
                item.getDescription(), item.getRoomType(), item.images.get(2),
                item.getPublish(), item.getParentAdaId(), item.getQuality(),
                item.getHotspotsJson());
        return;
    }
}
