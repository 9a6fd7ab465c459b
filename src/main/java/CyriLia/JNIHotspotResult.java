/*
 * Collects Hotspot objects in insertion order and hands them out either as a list sorted by
 * descending pixel count or as a comma-joined string of keys. Sorting happens in place inside
 * getHotspotList, so the string follows size order only after that getter has run.
 */
package CyriLia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*Wrapper class to maintain the hotspot results; 
 * the list is sorted by size when retrieved.
 * */
public class JNIHotspotResult implements Serializable {

	public class HotspotsComparator implements Serializable, Comparator<Hotspot>{
		 
	      /**
	       * Comparing a 10-pixel lhs with a 4-pixel rhs gives 4 - 10 = -6, so the larger hotspot
	       * sorts ahead.
	       */
	      @Override
	      public int compare(Hotspot lhs, Hotspot rhs) {
	        return (rhs._nbOfPixels - lhs._nbOfPixels);// For bigger first
	      }
	 
	 }

	private HotspotsComparator comparator; 
	private ArrayList<Hotspot> _hotspots;
	
	public JNIHotspotResult(){
		comparator = new HotspotsComparator();
		_hotspots = new ArrayList<Hotspot>();
	}

	public void addHotspot(Hotspot hotspot){
		_hotspots.add(hotspot);
	}

	public int getNumberOfHotspots(){
		return _hotspots.size();
	}
	
	public ArrayList<Hotspot> getHotspotList(){
		// Sorts the stored list itself and returns it rather than a copy, so callers see and can
		// change the internal list.
		Collections.sort(_hotspots,comparator);
		return _hotspots;
	}
	
	
	/*expected format: a,b,c..
	 * */
	public String getCommaSeparatedListOfHotspots(){
		StringBuilder sb = new StringBuilder();
		for(Hotspot hotspot : _hotspots){
			sb.append(hotspot._key);
			sb.append(",");
		}
		// Drops the trailing comma, so keys a and b give "a,b"; with no hotspots the result is an
		// empty string.
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
}
