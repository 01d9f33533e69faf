/** Stands in for the Belteza application's API: the view's first-person flag and field of view. */
package com.belteza.api.ui.view;

public class ViewTracker {
	private static boolean firstPersonView;
	private static double fieldOfView = 45;

	public static boolean isFPV() {
		return firstPersonView;
	}

	public static void setFPV(boolean firstPersonView) {
		ViewTracker.firstPersonView = firstPersonView;
	}

	public static double getFOV() {
		return fieldOfView;
	}

	public static void setFOV(double fieldOfView) {
		ViewTracker.fieldOfView = fieldOfView;
	}
}
