/** Stands in for the Belteza application's API: the main window. */
package com.belteza.api.ui.helpers;

import javax.swing.JFrame;

public class LayoutHelper {
	public static JFrame mainFrame;

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	public static void forceRedrawNow() {
		if (mainFrame != null) {
			mainFrame.repaint();
		}
	}
}
