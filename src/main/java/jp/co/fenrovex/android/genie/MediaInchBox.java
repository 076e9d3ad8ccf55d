package jp.co.fenrovex.android.genie;

import java.math.BigDecimal;

/*
 *  			media inch box class
 */

public class MediaInchBox {
	/**
	 *  Maximum value of double type
	 */
	private static final	double	DOUBLE_MAX					= Double.MAX_VALUE;
	
	/**
	 *  Coordinates (x-axis) to become the starting point of media inch box
	 */
	private double minX_;
	
	/**
	 *  Coordinates (y-axis) to become the starting point of media inch box
	 */
	private double minY_;
	
	/**
	 *  Coordinates (x-axis) to become the end point of media inch box
	 */
	private double maxX_;
	
	/**
	 *  Coordinates (y-axis) to become the end point of media inch box
	 */
	private double maxY_;
	
	/**
	 * Get width of media inch box (I)
	 * 
	 * @return width of media inch box
	 */
	public double getWidth() {
		return maxX_ - minX_;
	}
	
	/**
	 * Get height of media inch box (I)
	 * 
	 * @return height of media inch box
	 */
	public double getHeight() {
		return maxY_ - minY_;
	}
	
	/**
	 * Round half up at the 6th decimal place of parameter (keeps 5 decimal places)
	 * 
	 * @param value Value that is target of rounding (I)
	 * @return Value of double type after rounding
	 */
	private double getRoundTo6thDecimalPlaces(double value) {
		// String.valueOf gives BigDecimal the short decimal text of the double, not its exact
		// binary value. So 0.123455 rounds half up to 0.12346, and -0.123455 rounds to -0.12346.
		return new BigDecimal(String.valueOf(value)).setScale(5,BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Constructor
	 * 
	 * @param minX		Coordinates (x-axis) to become the starting point of media inch box (I)
	 * @param minY		Coordinates (y-axis) to become the starting point of media inch box (I)
	 * @param maxX		Coordinates (x-axis) to become the end point of media inch box (I)
	 * @param maxY		Coordinates (y-axis) to become the end point of media inch box (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public MediaInchBox(double minX, double minY, double maxX, double maxY) {
		// Comparisons with NaN are false, so NaN and infinite bounds fail these checks. Min must
		// be strictly below max on each axis, and this is tested on the values before rounding.
		if ((-DOUBLE_MAX <= minX) && (minX < maxX)) {
		} else {
			throw new IllegalArgumentException("Invalid minX");
		}

		if ((-DOUBLE_MAX <= minY) && (minY < maxY)) {
		} else {
			throw new IllegalArgumentException("Invalid minY");
		}

		if ((minX < maxX) && (maxX <= DOUBLE_MAX)) {
		} else {
			throw new IllegalArgumentException("Invalid maxX");
		}

		if ((minY < maxY) && (maxY <= DOUBLE_MAX)) {
		} else {
			throw new IllegalArgumentException("Invalid maxY");
		}
		
		// Rounding runs after the checks, so the stored corners carry at most five decimals.
		minX_ = getRoundTo6thDecimalPlaces(minX);
		minY_ = getRoundTo6thDecimalPlaces(minY);
		maxX_ = getRoundTo6thDecimalPlaces(maxX);
		maxY_ = getRoundTo6thDecimalPlaces(maxY);
	}
}
