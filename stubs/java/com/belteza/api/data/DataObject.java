/** Stands in for the Belteza application's API: the base of an object in the 3D scene. */
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

public class DataObject {
	public static final List<DataObject> selectedObjects = new CopyOnWriteArrayList<>();

	public final PropertySheetPanel sheet = new PropertySheetPanel();
	public final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	public final List<DBNode> history = new ArrayList<>();
	protected final List<DBResource> resources = new ArrayList<>();
	protected boolean resourcesDownloaded;
	protected String name;
	private Vec4 location = Vec4.ZERO;
	private Quaternion rotation = Quaternion.IDENTITY;
	private boolean enabled;
	private boolean clipSafe = true;
	private boolean historyTracking;

	public DataObject(BundleContext context, ImageIcon icon, boolean a, boolean b, boolean c, boolean d) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		firePropertyChanged();
	}

	public Vec4 getLocationAsVec4() {
		return location;
	}

	public void setLocationAsVec4(Vec4 location) {
		this.location = location;
	}

	public Quaternion getRotationQuaternion() {
		return rotation;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getClipSafe() {
		return clipSafe;
	}

	protected boolean getNotifySelectedPeers() {
		return selectedObjects.size() > 1 && selectedObjects.get(0) == this;
	}

	protected void downloadResources() {
		resourcesDownloaded = true;
	}

	public void populateBeanInfo(BaseBeanInfo info) {
		info.addProperty("name");
	}

	public void updatePropertySheet() {
		sheet.readFromObject(this);
	}

	protected void firePropertyChanged() {
		pcs.firePropertyChange("object", null, this);
	}

	public void enableHistoryTracking(boolean historyTracking) {
		this.historyTracking = historyTracking;
	}

	protected void historySnapshot() {
		if (historyTracking) {
			history.add(toDBNode());
		}
	}

	protected void preRender(GL2 gl) {
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
	}

	protected void postRender(GL2 gl) {
		gl.glPopAttrib();
	}

	public DBNode toDBNode() {
		DBNode node = new DBNode("DataObject");
		node.setProperty("Name", name);
		node.setProperty("Enabled", "" + enabled);
		node.setProperty("X", "" + location.x);
		node.setProperty("Y", "" + location.y);
		node.setProperty("Z", "" + location.z);
		return node;
	}

	public void fromDBNode(DBNode node) {
		name = node.getProperty("Name");
		enabled = Boolean.parseBoolean(node.getProperty("Enabled"));
		location = new Vec4(Double.parseDouble(node.getProperty("X")), Double.parseDouble(node.getProperty("Y")), Double.parseDouble(node.getProperty("Z")));
	}
}
