/*
 * A lazily created singleton that pairs an in-memory bitmap cache with a disk image cache. put
 * writes an entry to either cache or to both. get looks in memory first and falls back to disk,
 * and the clear methods empty one cache or both.
 */
package com.evrinex.library.util;

import android.app.Activity;

public class CacheManager {

	public BitmapCache memoryCache;
	public ImageDiskCache diskCache;

	private static volatile CacheManager instance = null;
	private static Object lock = new Object();

	protected CacheManager() {
		// Exists only to defeat instantiation.
		memoryCache = new BitmapCache();
		diskCache = new ImageDiskCache();
	}

	public static CacheManager getInstance() {
		// The field is volatile, so the unlocked first check sees a fully built instance. The
		// second check under the lock stops two threads from each creating one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}
		return instance;
	}

	public void clearMemory() {
		memoryCache.clear();
	}

	public void put(String listImageUrl, ImageEntry item,
                    boolean toDisk, boolean toMemory) {
		// An entry is dropped only when both bitmap and data are null. The memory cache receives
		// item.bitmap and the disk cache receives item.data, so either one may still be null here.
		if (item == null || listImageUrl == null
				|| (item.bitmap == null && item.data == null)) {
			return;
		}

		if (toMemory) {
			memoryCache.put(listImageUrl, item.bitmap, item.metadata, item.name);
		}

		if (toDisk) {
			diskCache.saveToCache(listImageUrl, item.data);
		}
	}

	public ImageEntry get(String listImageUrl,
                          boolean searchOnDisk, boolean[] foundInMemoryPtr, Activity activity, boolean listScaleFactor) {
		ImageEntry processedBitmap = null;
		try {
			processedBitmap = memoryCache.get(listImageUrl);
			// foundInMemoryPtr needs at least one slot. It is set false only when memory missed
			// and the disk was searched. A memory miss with searchOnDisk false still sets it true.
			if (processedBitmap == null && searchOnDisk) {
				processedBitmap = diskCache.loadCachedBitmap(
						listImageUrl, activity, listScaleFactor);
				foundInMemoryPtr[0] = false;
			} else {
				foundInMemoryPtr[0] = true;
			}
		} catch (Exception ex) {
			processedBitmap = null;
		} catch (OutOfMemoryError er) {
			clearMemory();
			processedBitmap = null;
		}
		return processedBitmap;
	}

	public void clearAll() {
		memoryCache.clear();
		diskCache.clearCache();
	}
}
