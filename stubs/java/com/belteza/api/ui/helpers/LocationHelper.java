/** Stands in for the Belteza application's API: screen and ground points of the 3D view. */
package com.belteza.api.ui.helpers;

import com.belteza.api.rendering.RenderSettings;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.glu.GLU;

import gov.nasa.worldwind.geom.Vec4;

public class LocationHelper {
	private static final GLU glu = new GLU();
	private static Vec4 cursorPosition = Vec4.ZERO;

	public static Vec4 project(Vec4 point) {
		return transform(point.subtract3(RenderSettings.camera.eye), true);
	}

	public static void setCursorPosition(int x, int y) {
		Vec4 near = transform(new Vec4(x, y, 0), false);
		Vec4 along = transform(new Vec4(x, y, 1), false).subtract3(near);
		Vec4 eye = RenderSettings.camera.eye;
		cursorPosition = eye.add3(near.add3(along.multiply3((-eye.z - near.z) / along.z)));
	}

	public static Vec4 getCursorPositionAsVector() {
		return cursorPosition;
	}

	public static Vec4 getCenterPositionAsVector() {
		return RenderSettings.camera.center;
	}

	private static Vec4 transform(Vec4 point, boolean project) {
		GL2 gl = GLContext.getCurrentGL().getGL2();
		double[] modelView = new double[16];
		double[] projection = new double[16];
		double[] result = new double[3];
		int[] viewport = new int[4];
		gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelView, 0);
		gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projection, 0);
		gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
		if (project) {
			glu.gluProject(point.x, point.y, point.z, modelView, 0, projection, 0, viewport, 0, result, 0);
		} else {
			glu.gluUnProject(point.x, point.y, point.z, modelView, 0, projection, 0, viewport, 0, result, 0);
		}
		return new Vec4(result[0], result[1], result[2]);
	}
}
