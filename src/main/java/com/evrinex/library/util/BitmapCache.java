package com.evrinex.library.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.sanselan.common.IImageMetadata;

/**
 * A memory cache for bitmaps.
 *
 */
public class BitmapCache {

    /** The cache of images. */
    private Map<String, ImageEntry> cacheMap = Collections
    .synchronizedMap(new LinkedHashMap<String, ImageEntry>(10, 0.75f, true));

    /** The current size. */
    private long currentSize = 0;

    /** The maximum size. */
    private long maxSize = 1000000;

    /**
     * Instantiates a new BitmapCache.
     */
    public BitmapCache () {
        // The budget is one sixth of the heap limit; for example, a 64 MB heap gives about 11 MB
        // of bitmaps.
        setMaxSize(Runtime.getRuntime().maxMemory() / 6);
    }

    /**
     * Sets the max size.
     * @param size the new size
     */
    public void setMaxSize(long size) {

        maxSize = size;
    }

    /**
     * get the entry in the cache, key can be the main uri or could be the uri with additional properties.
     * @param    id    the key
     * @return    the cached entry
     */

    public ImageEntry get(String id) {
        try {
            if (!cacheMap.containsKey(id)) {
                return null;
            }

            // With an access-ordered map, a hit also moves the entry to the most-recently-used
            // end.
            return cacheMap.get(id);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Put.
     * @param id the id
     * @param bitmap the bitmap
     */
    public void put(String id, Bitmap bitmap, IImageMetadata metaData,String filePath) {

        try {
            synchronized (cacheMap) {
            // When a key is replaced, the old bitmap's size is removed first so each key is
            // counted only once.
            if (cacheMap.containsKey(id)) {
                currentSize -= sizeOf(cacheMap.get(id).bitmap);
            }

            cacheMap.put(id, new ImageEntry(bitmap, metaData,filePath));

            currentSize += sizeOf(bitmap);

            // Trimming runs after the add, so a single bitmap larger than maxSize evicts
            // everything, including itself.
            trimToSize();
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Removes a URL from the cache based on the url id.
     * @param urlId the url id
     */
    public void remove(String urlId) {
        try {

            synchronized (cacheMap) {
            if (cacheMap.containsKey(urlId)) {
                currentSize -= sizeOf(cacheMap.get(urlId).bitmap);

                cacheMap.remove(urlId);
            }
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or below the requested size.
     */
    private void trimToSize() {

        try {
            if (currentSize > maxSize) {
                // Access order makes iteration start at the least recently used entry, so eviction
                // is LRU.
                Iterator<Map.Entry<String, ImageEntry>> iter = cacheMap.entrySet()
                .iterator();

                while (iter.hasNext()) {
                    Map.Entry<String, ImageEntry> entry = iter.next();
                    currentSize -= sizeOf(entry.getValue().bitmap);
                    iter.remove();

                    if (currentSize <= maxSize) {
                        break;

                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clear the cache.
     */
    public void clear() {
        try {
            synchronized (cacheMap) {
            cacheMap.clear();
            currentSize = 0;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the size taken by the bitmap.
     * @param bitmap the bitmap
     * @return the size in bytes
     */
    long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        } else {
            // Example: 1000x800 ARGB_8888 is 4000 row bytes times 800 rows, or 3,200,000 bytes.
            // Null bitmaps count as 0.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
