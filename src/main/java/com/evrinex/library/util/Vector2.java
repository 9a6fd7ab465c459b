package com.evrinex.library.util;

/**
 * A mutable 2D float vector. The no-arg constructor gives (0, 0).
 */
public class Vector2 {

	private float posX;
	private float posY;

	public Vector2() {

	}

	public Vector2(Vector2 value) {
		posX = value.posX;
		posY = value.posY;
	}

	public Vector2(float valuex, float valuey) {
		posX = valuex;
		posY = valuey;
	}

	/**
	 * Get PositionX
	 * 
	 * @return PositionX
	 */
	public float getX() {
		return posX;
	}

	/**
	 * Get PositionY
	 * 
	 * @return PositionY
	 */
	public float getY() {
		return posY;
	}

	/**
	 * Length
	 * 
	 * @return Length of this vector
	 */
	public float length() {
		return (float) Math.sqrt((posX * posX) + (posY * posY));
	}

	/**
	 * Copy all the data from a Vector2 to this instance
	 * 
	 * @param value
	 *            Vector2 object to copy data form
	 * @return Current instance
	 */
	public Vector2 copyFrom(Vector2 value) {
		posX = value.getX();
		posY = value.getY();
		return this;
	}

	/**
	 * Subtracts one vector from another
	 * 
	 * @param vector2L
	 *            A Vector2
	 * @param vector2R
	 *            The Vector2 to subtract
	 * @return vector2L - vector2R
	 */
	public static Vector2 subtract(Vector2 vector2L, Vector2 vector2R) {
		return new Vector2(vector2L.posX - vector2R.posX, vector2L.posY
				- vector2R.posY);
	}

	/**
	 * Returns v2's angle minus v1's angle in radians, without wrapping, so results span (-2π, 2π).
	 * Example: (1,0) to (0,1) gives π/2. A zero vector counts as angle 0.
	 */
	public static float angleBetween(Vector2 v1, Vector2 v2) {
		Vector2 norm_v1 = Vector2.normalize(v1);
		Vector2 norm_v2 = Vector2.normalize(v2);
		return (float) (Math.atan2(norm_v2.posY, norm_v2.posX) - Math.atan2(
				norm_v1.posY, norm_v1.posX));
	}

	/**
	 * Normalize a vector
	 * 
	 * @param Vector2R
	 *            A Vector2
	 * @return A normalized Vector2
	 */
	public static Vector2 normalize(Vector2 Vector2R) {
		float v_Length = Vector2R.length();

		/**
		 * A zero-length vector cannot be normalized; a default vector
		 * Vector2(0,0) is returned instead.
		 */
		if (v_Length == 0) {
			return new Vector2();
		} else {
			return new Vector2(Vector2R.posX / v_Length, Vector2R.posY
					/ v_Length);
		}

	}

	/**
	 * toString is used for string representation of the Vector2 instance
	 * 
	 * @return result with the format (x,y) all floated and rounded to four
	 *         decimals
	 */
	@Override
	public String toString() {
		String result = "";

		// String.format uses the default locale, so the decimal separator may be a comma.
		result = String.format("(%.4f, %.4f)", posX, posY);

		return result;
	}

}
