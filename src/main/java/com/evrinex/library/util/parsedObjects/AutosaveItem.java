package com.evrinex.library.util.parsedObjects;

import com.evrinex.library.util.DesignItem;

import java.util.ArrayList;

/**
 * The design the tool saved on its own. Stored as &lt;id&gt;.bin, listed under "autosave"; its picture
 * is the private file &lt;id&gt;bck.
 */
public class AutosaveItem extends DesignItem {

    private static final long serialVersionUID = 1L;

    private boolean newAutosave;

    /**
     * @param backgroundFile private file of the picture the design was made on
     * @param maskPath private file of the mask, or null
     * @param statusText shown as the description
     * @param userLoggedIn whether the design was made signed in (not kept)
     */
    public AutosaveItem(String autosaveId, long date, boolean newAutosave, String designStreamSource,
            String backgroundFile, String maskPath, String statusText, boolean userLoggedIn, String title) {
        setItemID(autosaveId);
        this.date = date;
        this.newAutosave = newAutosave;
        this.designStreamSource = designStreamSource;
        this.maskPath = maskPath;
        setDescription(statusText);
        setTitle(title);
        ArrayList<String> files = new ArrayList<String>();
        files.add(backgroundFile);
        files.add(backgroundFile);
        files.add(backgroundFile);
        setImages(files);
        setUrl(backgroundFile);
        local = true;
    }

    public boolean isNewAutosave() {
        return newAutosave;
    }

    public void setNewAutosave(boolean newAutosave) {
        this.newAutosave = newAutosave;
    }

    @Override
    public String getSource() {
        return "autosave source tool";
    }
}
