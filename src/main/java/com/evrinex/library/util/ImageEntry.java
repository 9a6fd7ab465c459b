package com.evrinex.library.util;

import android.graphics.Bitmap;

import org.apache.sanselan.common.IImageMetadata;

/**
 * Both constructors keep the name (a picture's embedded text); the raw bytes may be null.
 */
public class ImageEntry {
	public ImageEntry(Bitmap bitmap, IImageMetadata metadata, byte[] data, String name) {
		this.bitmap = bitmap;
		this.metadata = metadata;
		this.data = data;
		this.name = name;
	}
	
	public ImageEntry(Bitmap bitmap, IImageMetadata metadata, String name) {
		this(bitmap, metadata, null, name);
	}
	
	/**
	 * Leaves every field null for the caller to fill in.
	 */
	public ImageEntry() {
		
	}

	public Bitmap bitmap;
	public IImageMetadata metadata;
	public String name;
	public byte data[];
}
