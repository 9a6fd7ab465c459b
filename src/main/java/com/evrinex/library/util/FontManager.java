/*
 * Loads each FontType's asset font once into a list indexed by fontIndex and hands out the shared
 * Typeface. The singleton keeps only the application context, so no activity is held.
 */
package com.evrinex.library.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

public class FontManager {
	
	public enum FontType {
		ICONS("fonts/font-icons/homestylermainicons.ttf", 0),
		CATALOG("fonts/font-icons/catalog.ttf", 1),
		DEFAULT("fonts/default/regular.otf", 2),
		DEFAULT_BOLD("fonts/default/bold.otf", 3);
		
		public String fontPath;
		public int fontIndex;
		
		FontType(String fontPath_, int fontIndex_) {
			this.fontPath = fontPath_;
			this.fontIndex = fontIndex_;
		}
		
		/**
		 * Returns null for an index that no type uses, such as 4.
		 */
		public static FontType fromIndex(int fontIndex_) {			
			for (FontType type : values()) {
				if (type.fontIndex == fontIndex_) {
					return type;
				}
			}
			
			return null;
		}
		
	}
	
	private static FontManager instance;
	private ArrayList<Typeface> typefaces;
	
	public static FontManager getInstance(Context context_) {
		if (instance == null) {
			instance = new FontManager(context_.getApplicationContext());
		}
		
		return instance;
	}
	
	private FontManager(Context context_) {
		
		typefaces = new ArrayList<Typeface>();
		
		for (FontType type : FontType.values()) {
			Typeface tf = Typeface.createFromAsset(context_.getResources().getAssets(), type.fontPath);
			// Adding at fontIndex works only because the types are declared with indices 0, 1, 2,
			// 3 in order, so each add appends. A new type must take the next free index, or
			// ArrayList.add throws.
			typefaces.add(type.fontIndex, tf);
		}
		
	}
	
	public Typeface getTypeface(FontType type_) {
		return typefaces.get(type_.fontIndex);
	}

}
