/** Stands in for the Belteza application's API: picking objects by the colour they draw in. */
package com.belteza.api.rendering;

import com.belteza.api.data.DataObject;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BeltezaPickUtil {
	private static final Map<Integer, DataObject> pickList = new HashMap<>();
	private static int nextColour = 1;
	private static DataObject pickedObject;

	public static Color getPickColour() {
		return new Color(nextColour++);
	}

	public static void addToPickList(int colour, DataObject object) {
		pickList.put(colour, object);
	}

	public static DataObject getPickedObject() {
		return pickedObject;
	}

	public static DataObject pick(GL2 gl, int x, int y) {
		ByteBuffer pixel = ByteBuffer.allocate(3);
		gl.glReadPixels(x, y, 1, 1, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, pixel);
		pickedObject = pickList.get(new Color(pixel.get(0) & 0xff, pixel.get(1) & 0xff, pixel.get(2) & 0xff).getRGB());
		pickList.clear();
		nextColour = 1;
		return pickedObject;
	}
}
