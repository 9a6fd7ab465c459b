package com.evrinex.library.util;

import android.graphics.Bitmap;

import org.apache.a.a.c_2;

/**
 * Both constructors keep the name (a picture's embedded text); the raw bytes may be null.
 */
public class ImageEntry {
	public ImageEntry(Bitmap bitmap, c_2 metadata, byte[] data, String name) {
		this.bitmap = bitmap;
		this.metadata = metadata;
		this.data = data;
		this.name = name;
	}
	
	public ImageEntry(Bitmap bitmap, c_2 metadata, String name) {
		this(bitmap, metadata, null, name);
	}
	
	/**
	 * Leaves every field null for the caller to fill in.
	 */
	public ImageEntry() {
		
	}

	public Bitmap bitmap;
	public c_2 metadata;
	public String name;
	public byte data[];
}
