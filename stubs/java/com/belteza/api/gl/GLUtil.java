/** Stands in for the Belteza application's API: text and images drawn at a point of the screen. */
package com.belteza.api.gl;

import com.belteza.api.SystemSettings;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.Font;

public class GLUtil {
	private static TextRenderer textRenderer;

	public static void renderText(GL2 gl, String text, Vec4 location, Color shadow, Color colour, float size, boolean clipSafe) {
		if (clipSafe && (location.z < 0 || location.z > 1)) {
			return;
		}
		if (textRenderer == null) {
			textRenderer = new TextRenderer(new Font(Font.SANS_SERIF, Font.BOLD, SystemSettings.getFontSize()));
		}
		int[] viewport = new int[4];
		gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
		int x = (int) (location.x - textRenderer.getBounds(text).getWidth() / 2);
		textRenderer.beginRendering(viewport[2], viewport[3]);
		textRenderer.setColor(shadow);
		textRenderer.draw(text, x + 1, (int) location.y - 1);
		textRenderer.setColor(colour);
		textRenderer.draw(text, x, (int) location.y);
		textRenderer.endRendering();
	}

	public static void renderUserFacingTexture(GL2 gl, Vec4 location, Texture texture, float a, float b, float size, boolean c) {
		int[] viewport = new int[4];
		gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
		gl.glPushAttrib(GL2.GL_ENABLE_BIT | GL2.GL_CURRENT_BIT);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrtho(0, viewport[2], 0, viewport[3], -1, 1);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glColor3f(1, 1, 1);
		texture.enable(gl);
		texture.bind(gl);
		TextureCoords coords = texture.getImageTexCoords();
		double halfWidth = 32.0 * texture.getImageWidth() / texture.getImageHeight();
		gl.glBegin(GL2.GL_QUADS);
		gl.glTexCoord2f(coords.left(), coords.bottom());
		gl.glVertex2d(location.x - halfWidth, location.y);
		gl.glTexCoord2f(coords.right(), coords.bottom());
		gl.glVertex2d(location.x + halfWidth, location.y);
		gl.glTexCoord2f(coords.right(), coords.top());
		gl.glVertex2d(location.x + halfWidth, location.y + 64);
		gl.glTexCoord2f(coords.left(), coords.top());
		gl.glVertex2d(location.x - halfWidth, location.y + 64);
		gl.glEnd();
		texture.disable(gl);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopAttrib();
	}
}
