/*
 * Serializable record holding a key, an x,y position and a pixel count; JNIHotspotResult reads the
 * count field directly to order hotspots.
 */
package CyriLia;

import java.io.Serializable;

public class Hotspot implements Serializable{
	int _x, _y, _nbOfPixels;
	String _key;
	
	public Hotspot (String key, int x, int y, int nbOfPixels){
		_key = key; 
		_x = x;
		_y = y; 
		_nbOfPixels = nbOfPixels; 
	}
	public String toString(){
		// Formats as key, then x, y and count, for example "a: 3, 4, 10".
		return _key + ": " + _x + ", " + _y + ", " + _nbOfPixels;
	}
	
	public int getX(){
		return _x;
	}
	
	public int getY(){
		return _y;
	}	
	
	public int getNumOfPixels(){
		return _nbOfPixels;
	}

	public String getKey() {
		return _key;
	}
}
