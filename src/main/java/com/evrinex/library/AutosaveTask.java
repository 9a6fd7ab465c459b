/*
 * Writes an autosave in two steps. doInBackground compresses the first bitmap to a PNG in private
 * app storage, named autosaveId plus "bck". onPostExecute then runs on the UI thread: it builds an
 * AutosaveItem that points at that file, has the renderer serialize the scene into it, and records
 * the id in the "autosave" string list. If the user has already finished the tool by then, the
 * stored autosave is deleted instead.
 */
package com.evrinex.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.AutosaveItem;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

class AutosaveTask extends AsyncTask<Bitmap, Integer, Bitmap> {
    final ToolActivity activity;
    private final String sourceName;

    AutosaveTask(ToolActivity toolActivity, String thumbName) {
        this.activity = toolActivity;
        this.sourceName = thumbName;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        return saveBackupFile(bitmaps);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        saveAutosaveItem(bitmap);
    }

    protected Bitmap saveBackupFile(Bitmap... params) {
        // try-with-resources closes the stream even when compression throws. Failures are only
        // printed and the result is always null, so onPostExecute runs either way.
        try (FileOutputStream stream = this.activity.openFileOutput(this.activity.autosaveId + "bck", Context.MODE_PRIVATE)) {
            params[0].compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void saveAutosaveItem(Bitmap params) {
        if (this.activity.finishedByUser) {
            HomeStylerUtils.deleteAutosaveItem(this.activity.autosaveId);
            return;
        }
        // The timestamp is the current time in milliseconds. The title is empty for designs from
        // the "autosave source tool" source, and itemTitle otherwise.
        AutosaveItem autosaveItem = new AutosaveItem(this.activity.autosaveId, Calendar.getInstance().getTime().getTime(), true, this.activity.designStreamSource, this.activity.autosaveId + "bck", this.sourceName, this.activity.getResources().getString(R.string.autosave_status), HomeStylerUtils.isUserLoggedIn(), "autosave source tool".equals(this.activity.source) ? "" : this.activity.itemTitle);
        autosaveItem.redesignResponse = this.activity.renderer.serializeItem(this.activity.autosaveId, autosaveItem);
        // Nothing is written or listed when serialization returns null.
        if (autosaveItem.redesignResponse != null) {
            HomeStylerUtils.writeSerializedItem(this.activity.autosaveId, this.activity, autosaveItem, ".bin");
            ArrayList<String> keys = HomeStylerUtils.loadStringList("autosave");
            // The contains check keeps each id in the list once, however often the same design is
            // saved.
            if (!keys.contains(this.activity.autosaveId)) {
                keys.add(this.activity.autosaveId);
                HomeStylerUtils.saveStringList(keys, "autosave");
            }
        }
    }
}
