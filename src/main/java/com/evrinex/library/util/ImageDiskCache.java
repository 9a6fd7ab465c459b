/*
 * Maps string keys to files in the app cache directory, reads them back as decoded bitmaps with
 * optional embedded metadata, and writes new entries on AppState2.networkExecutor through
 * CacheWriterThread. getCacheFile is the single key-to-file rule that both the reader and the
 * writer rely on.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.evrinex.library.HomeStylerApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import org.apache.sanselan.Sanselan;

public class ImageDiskCache {
	
	private Context context;
	private long lastClearTime = 0;
	public ImageDiskCache() {
		context = HomeStylerApplication.getAppContext();
	}

	public File getCacheFile(String key_) {
		// The file name joins the key length with the hash codes of the whole key, its first half
		// and its second half. For example, "abcd" gives 4, 2987074, 3105 and 3169, so the name is
		// "4298707431053169". Negative hash codes add a minus sign, and for an odd length the
		// second half is one character longer.
		int keyLen = key_.length();
		int keyHash1 = key_.hashCode();
		int keyHash2 = key_.substring(0, key_.length() / 2).hashCode();
		int keyHash3 = key_.substring(key_.length() / 2).hashCode();
		
		StringBuilder sb = new StringBuilder();
		sb.append(keyLen);
		sb.append(keyHash1);
		sb.append(keyHash2);
		sb.append(keyHash3);
		
		return new File(context.getCacheDir(), sb.toString());
	}

	public ImageEntry loadCachedBitmap(String key_, Activity activity_,
			boolean readUserData_) {
		
		ImageEntry entry = null;
		FileInputStream stream = null;
		File file = null;

		try {
			file = getCacheFile(key_);
			if (!file.exists() || file.isDirectory()) {
				return null;
			}

			try {
				stream = new FileInputStream(file);
				entry = new ImageEntry();
				// Metadata and the embedded string are read through separate streams, so the
				// stream used for decoding is still at the start of the file.
				if (readUserData_) {
					entry.metadata = Sanselan.getMetadata(file);
					byte[] bytes = new byte[(int) file.length()];
					BufferedInputStream in = new BufferedInputStream(
							new FileInputStream(file));
					in.read(bytes, 0, bytes.length);
					in.close();
					entry.name = ImageDownloader.extractEmbeddedString(bytes);
				}

				// BitmapFactory returns null for data it cannot decode, so an entry can come back
				// with a null bitmap.
				entry.bitmap = BitmapFactory.decodeStream(stream);
			} catch (OutOfMemoryError ex) {
				// On out-of-memory, the in-memory cache is cleared and null is returned.
				ex.initCause(new Exception("OUT OF MEMORY IT "
						+ activity_.getClass().toString()));
				CacheManager.getInstance().clearMemory();
				net.hockeyapp.android.b_2.a(new WeakReference<Context>(activity_), null);
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return entry;
	}

	public void saveToCache(String key_, byte[] data_) {
		CacheWriterThread cwt = new CacheWriterThread(this, key_, data_);
		AppState2.networkExecutor.execute(cwt);
	}

	/**
	 * Deletes every entry listed directly in the app cache directory, not only image files;
	 * File.delete leaves non-empty directories in place.
	 */
	public void clearCache() {
		try {
			File[] files = context.getCacheDir().listFiles();
			lastClearTime = 0;
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * boundary_ is in epoch milliseconds, like lastModified. For example, now minus 86400000
	 * removes files that have not been modified for a day.
	 */
	public void clearOlderThan(long boundary_)
	{
		File[] files = context.getCacheDir().listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; ++i)
			{
				if (files[i].lastModified() < boundary_)
				{
					files[i].delete();
				}
			}
		}
	}

}
