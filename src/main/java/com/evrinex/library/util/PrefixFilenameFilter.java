/*
 * Filename filter that accepts any name beginning with a fixed, case-sensitive prefix, whatever
 * the directory; used to find hash-named image files.
 */
package com.evrinex.library.util;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilenameFilter implements FilenameFilter
{
	private final String prefix;
	PrefixFilenameFilter(String prefixy)
	{
		prefix = prefixy;
	}
	
	@Override
	public boolean accept(File dir, String filename) 
	{
		boolean result = false;
		if(filename.startsWith(prefix))
			result = true;
		
		return result;
	}
}
