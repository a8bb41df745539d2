package com.valdedex.effects_sdk;

/**
 * A container for coordinate values store in doubles
 */
class CGPoint {
	/**
	 * Constructs a new point
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	public CGPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Arguments are (high, value, low), but the bounds may arrive in either order. Example:
	 * clamp(0, 5, 10) swaps to 0..10 and returns 5; clamp(10, 12, 0) returns 10.
	 */
	private float clamp(double high, double value, double low) {
		/*
		 * Swap the bounds unless high is 
		 * greater than low
		 */
		if (!(high > low)) {
			double temp = low;
			low = high;
			high = temp;
		}
		// The clamped double is narrowed to float before it is stored back in a double.
		return (float) Math.min(high, Math.max(low, value));
	}
	
	/**
	 * Sets the x coordinate, but clamps the value between the two bounds, 
	 * which may be given in either order.
	 * @param bound1 One end of the range
	 * @param x The value to assign to the x coordinate
	 * @param bound2 The other end of the range
	 */
	public void setClampedX(double bound1, double x, double bound2) {
		this.x = clamp(bound1, x, bound2);
	}
	
	/**
	 * Sets the y coordinate, but clamps the value between the two bounds, 
	 * which may be given in either order.
	 * @param bound1 One end of the range
	 * @param y The value to assign to the y coordinate
	 * @param bound2 The other end of the range
	 */ 
	public void setClampedY(double bound1, double y, double bound2) {
		this.y = clamp(bound1, y, bound2);
	}
	
	/**
	 * Converts the point into an array containing floats of the x and y 
	 * coordinates in that order.
	 * @return An array containing the [x,y] coordinates of this point.
	 */
	public float[] toArray() {
		// Narrowing to float drops double precision.
		return new float[] {(float)x, (float)y};
	}
	
	/**
	 * The x coordinate
	 */
	public double x;
	/**
	 * The y coordinate
	 */
	public double y;
}
