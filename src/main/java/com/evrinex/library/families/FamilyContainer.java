/*
 * Holds a list of FamilyItem entries together with a selected index, a scroll offset and a
 * Point3D, and looks entries up by id.
 */
package com.evrinex.library.families;

import com.evrinex.library.util.parsedObjects.FamilyItem;
import com.lannonia.core.Point3D;

import java.util.ArrayList;

public class FamilyContainer 
{
	public ArrayList<FamilyItem> items;
    

	public  int selectedIndex;
	public int scrollY;
	public Point3D adapter;
	public FamilyContainer()
	{
		items = new ArrayList<FamilyItem>();
		selectedIndex = 0;
        adapter = new Point3D();
	}
	
	/**
	 * Linear scan that returns the first item whose id equals mId, or null when none matches or
	 * the list is empty.
	 */
	public FamilyItem findItemById(String mId)
	{
		FamilyItem res = null;
		for (int i=0; i< items.size();i++)
		{
			FamilyItem item = items.get(i);
			if (item.getId().equals(mId))
			{
				res = item;
				break;
			}
		}
		return res;
	}
	
	
}
