/** Stands in for the Belteza application's API: the base of a data-object handler. */
package com.belteza.api.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class DataObjectHandler implements DataObjectHandlerInterface {
	protected final BundleContext context;
	protected String name;
	protected String englishName;
	protected ImageIcon icon;
	public final Map<DataObject, ServiceRegistration<?>> objects = new ConcurrentHashMap<>();

	public DataObjectHandler(BundleContext context) {
		this.context = context;
	}

	public void open() {
	}

	public void close() {
		for (DataObject object : objects.keySet()) {
			unload(object);
		}
	}

	public void unload(DataObject object) {
		ServiceRegistration<?> registration = objects.remove(object);
		if (registration != null) {
			registration.unregister();
		}
	}
}
