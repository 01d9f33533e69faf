/** Stands in for the Belteza application's API (startup listeners, icons). */
package com.belteza.api;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

public class Api {
	private static final List<PropertyChangeListener> startupListeners = new CopyOnWriteArrayList<>();

	public static void addStartupListener(PropertyChangeListener listener) {
		startupListeners.add(listener);
	}

	public static void removeStartupListener(PropertyChangeListener listener) {
		startupListeners.remove(listener);
	}

	public static void fireStartup() {
		for (PropertyChangeListener listener : startupListeners) {
			listener.propertyChange(new PropertyChangeEvent(Api.class, "startup", false, true));
		}
	}

	public static ImageIcon resizeIcon(ImageIcon icon, int size) {
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}
}
