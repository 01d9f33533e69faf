/** Stands in for the Belteza application's API (the host's settings); never Professional. */
package com.belteza.api;

public class SystemSettings {

	public static boolean isProfessional() {
		return false;
	}

	public static int getFontSize() {
		return 12;
	}

	public static double convertMeasurement(double value, boolean toDisplay) {
		return value;
	}
}
