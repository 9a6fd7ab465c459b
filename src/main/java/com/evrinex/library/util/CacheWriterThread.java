/*
 * Writes one byte array to the file that ImageDiskCache maps a key to. ImageDiskCache.saveToCache
 * hands it to a thread pool, so run() executes on a pool thread and start() is not called.
 */
package com.evrinex.library.util;

import java.io.File;
import java.io.FileOutputStream;

class CacheWriterThread extends Thread {
	final ImageDiskCache cache;
	private final String key;
	private final byte[] data;

	CacheWriterThread(ImageDiskCache cache_, String key_, byte[] data_) {
		this.cache = cache_;
		this.key = key_;
		this.data = data_;
	}

	@Override
	public void run() {
		File toSave = cache.getCacheFile(key);
		String savePath = toSave.getAbsolutePath();
		// An existing file is left untouched, so the first write for a key wins.
		if (!toSave.exists())
		{
			FileOutputStream out = null;
			boolean saved = false;
			try {
				toSave.createNewFile();
				out = new FileOutputStream(savePath);
				out.write(data);
				saved = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally
			{
				if (out != null)
				{
					try {
						out.close();
					}
					catch (Exception ex) {
						// a failed close is ignored
					}
				}
				// Deletes a file that was created but not fully written, so later reads never see
				// a partial image.
				if (!saved)
				{
					toSave.delete();
				}
			}
		}
	}
}
