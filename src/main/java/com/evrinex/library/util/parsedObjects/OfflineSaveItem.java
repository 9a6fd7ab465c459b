package com.evrinex.library.util.parsedObjects;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrinex.library.util.DesignItem;
import com.evrinex.library.util.HomeStylerUtils;

import java.util.ArrayList;

/**
 * A design saved while offline, kept as &lt;prefix&gt;.offline.bin and listed under "offline" until it is
 * uploaded. It holds the parts of the save request (see SaveDesignTask).
 */
public class OfflineSaveItem extends DesignItem {

    private static final long serialVersionUID = 1L;

    private final String filenamePrefix;
    private final boolean existingItem;
    private final String roomType;
    private final String publish;
    private final String parentAdaId;
    private final String quality;
    private final String hotspotsJson;

    /**
     * @param designId the server id of the design being overwritten, or null for a new design
     * @param finalImageFile private file of the rendered design
     * @param backgroundFile private file of the picture the design was made on
     * @param designImage not kept (the files hold the pictures)
     * @param designJson the scene, sent as "json"
     * @param offlineId the key of an earlier offline save of this design, or null
     */
    public OfflineSaveItem(Activity activity, String designId, long date, String designStreamSource,
            String finalImageFile, String backgroundFile, Bitmap designImage, String maskUrl, String description,
            String title, String designJson, String roomType, String publish, String parentAdaId, String quality,
            String hotspotsJson, String offlineId) {
        existingItem = designId != null;
        filenamePrefix = designId != null ? designId : offlineId != null ? offlineId : "offline_" + date;
        setItemID(filenamePrefix);
        this.date = date;
        this.designStreamSource = designStreamSource;
        this.maskUrl = maskUrl;
        setDescription(description);
        setTitle(title);
        setContent(designJson);
        redesignResponse = designJson;
        this.roomType = roomType;
        this.publish = publish;
        this.parentAdaId = parentAdaId;
        this.quality = quality;
        this.hotspotsJson = hotspotsJson;
        ArrayList<String> files = new ArrayList<String>();
        files.add(backgroundFile);
        files.add(backgroundFile);
        files.add(finalImageFile);
        setImages(files);
        setUrl(finalImageFile);
        local = true;
    }

    public void saveMeToDisk(Activity activity) {
        HomeStylerUtils.writeSerializedItem(getFilenamePrefix(), activity, this, ".offline.bin");
    }

    public String getFilenamePrefix() {
        return filenamePrefix;
    }

    /**
     * True while the item carries the server id of the design it overwrites.
     */
    public boolean isExistingItem() {
        return existingItem && getItemID() != null;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getPublish() {
        return publish;
    }

    public String getParentAdaId() {
        return parentAdaId;
    }

    public String getQuality() {
        return quality;
    }

    public String getHotspotsJson() {
        return hotspotsJson;
    }

    @Override
    public String getSource() {
        return "offline source tool";
    }
}
