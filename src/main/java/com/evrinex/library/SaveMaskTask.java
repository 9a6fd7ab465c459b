/*
 * Writes the mask bitmap in the background as a PNG to a private app file named autosaveId plus
 * "mask". Back on the UI thread, it tells the activity to apply the mask from that file name.
 */
package com.evrinex.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;

class SaveMaskTask extends AsyncTask<Bitmap, Integer, Bitmap> {
    final MaskImageListener owner;

    SaveMaskTask(MaskImageListener maskImageListener) {
        this.owner = maskImageListener;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        return saveMask(bitmaps);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onMaskSaved(bitmap);
    }

    protected Bitmap saveMask(Bitmap... params) {
        // Write errors are only printed. onPostExecute still runs and passes the same file name,
        // whatever was written.
        try (FileOutputStream stream = this.owner.activity.openFileOutput(this.owner.activity.autosaveId + "mask", Context.MODE_PRIVATE)) {
            params[0].compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void onMaskSaved(Bitmap params) {
        // The name is rebuilt from the current autosaveId, so it matches the written file only
        // while that id is unchanged.
        this.owner.activity.applyMaskAsync(this.owner.activity.autosaveId + "mask");
    }
}
