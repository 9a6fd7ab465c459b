package com.evrinex.library.util;

import android.graphics.Bitmap;

/**
 * Preview image with its file name, label and id
 */
public class CacheEntry 
{
	
	/** Preview image */
	public Bitmap image;
	
	/** Preview image file name */
	private String name;
	
	/** Style label */
	private String label;
	
	/** Style id */
	private int id;
	/**
	 * Nothing in this class changes this value, so getId always returns 1.
	 */
	private int idSeed=1;
	
	public CacheEntry (String newName, String newLabel, int newId, Bitmap newImage)
	{
		name = newName;
		label = newLabel;
		id = newId;
		image = newImage;
	}
	
	/**
	 * Get preview image 
	 * @return image
	 */
	public Bitmap getImage ()
	{
		return image;
	}
	
	/**
	 * Get preview image file name
	 * @return name
	 */
	public String getName ()
	{
		return name;
	}
	
	/**
	 * Get style label
	 * @return label
	 */
	public String getLabel ()
	{
		return label;
	}
	
	/**
	 * Set new style label
	 */
	void setLabel (String newLabel)
	{
		this.label = newLabel;
	}
	
	/**
	 * Get the id seed
	 * @return id seed
	 */
	public int getId ()
	{
		return idSeed;
	}
	
	public String getLabelText ()
	{
		return this.getLabel();
	}
	
	public Bitmap getBitmap ()
	{
		return this.getImage();
	}
	
	public String getTitle ()
	{
		return this.getName();
	}
	
	public void setLabelText (String newLabel)
	{
		this.setLabel(newLabel);
	}
	
	public CacheEntry (Bitmap draw)
	{
		// idSeed is 1, so newId is always 2 and every entry built here gets previewFileName(2).
		int newId = this.getId()+1;
		new CacheEntry(StyleConstants.previewFileName(newId), null, newId, draw);
		this.name = StyleConstants.previewFileName(newId);
		this.label = null;
		this.id = newId;
		this.image = draw;
	}
}
