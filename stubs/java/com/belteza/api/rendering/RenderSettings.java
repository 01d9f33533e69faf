/** Stands in for the Belteza application's API: the 3D view's cameras, layers and render pass. */
package com.belteza.api.rendering;

import com.belteza.api.ui.view.ViewTracker;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.MouseListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RenderSettings {
	public static final Camera camera = new Camera(new Vec4(0, -15, 6), new Vec4(0, 0, 1));
	public static final Camera lightCamera = new Camera(new Vec4(5, -10, 20), Vec4.ZERO);
	public static final List<MouseListener> mouseListeners = new CopyOnWriteArrayList<>();
	public static boolean lockPosition;
	private static final List<BeltezaRenderLayer> layers = new CopyOnWriteArrayList<>();
	private static final GLU glu = new GLU();

	public static class Camera {
		public Vec4 eye;
		public Vec4 center;
		public Vec4 up = Vec4.UNIT_Z;

		Camera(Vec4 eye, Vec4 center) {
			this.eye = eye;
			this.center = center;
		}

		public Vec4 getRotateUpVector() {
			return Vec4.UNIT_Z;
		}
	}

	public static void addRenderLayer(BeltezaRenderLayer layer) {
		layers.add(layer);
	}

	public static void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}

	public static void setLockPosition(boolean lock) {
		lockPosition = lock;
	}

	public static void alignView(Vec4 eye, Vec4 center, Vec4 up) {
		camera.eye = eye;
		camera.center = center;
		camera.up = up;
	}

	public static void render(GL2 gl, int width, int height, boolean picking) {
		gl.glViewport(0, 0, width, height);
		float background = picking ? 0 : 0.8f;
		gl.glClearColor(background, background, background, 1);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluPerspective(ViewTracker.getFOV(), (double) width / height, 0.05, 1000);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		Vec4 direction = camera.center.subtract3(camera.eye);
		glu.gluLookAt(0, 0, 0, direction.x, direction.y, direction.z, camera.up.x, camera.up.y, camera.up.z);
		for (BeltezaRenderLayer layer : layers) {
			layer.render(gl, camera.eye, picking);
		}
	}
}
