/** Stands in for the Belteza application's API: a layer that the 3D view draws each frame. */
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

public abstract class BeltezaRenderLayer {

	public BeltezaRenderLayer(int order, boolean a, boolean b) {
	}

	public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
