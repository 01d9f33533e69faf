/*
 * Draws an actor made through ActorToolTest.create into a 200 by 200 offscreen OpenGL buffer and
 * checks the pixels read back. The tests cover the body, the name and an image above it, nothing
 * drawn from the actor's own eye, colour picking, and a double-click that moves the camera to the
 * actor's eye until Escape. The GL context is made once and kept in a static field, while each
 * test gets a new tool and actor and resets the camera to look along +Y from EYE. closeTool closes
 * the tool after each test.
 */
package com.belteza.actor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.Api;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.view.ViewTracker;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ActorViewTest {
	/**
	 * The camera sits 10 units back along -Y at height 1, looking at the point 1 above the actor's
	 * origin.
	 */
	private static final Vec4 EYE = new Vec4(0, -10, 1);
	private static final Vec4 CENTRE = new Vec4(0, 0, 1);
	private static GL2 gl;
	private ActorTool tool;
	private ActorObject actor;

	@BeforeEach
	void createActorInView() throws Exception {
		// The context is created once per JVM and left current on this thread, because every later
		// test reuses gl.
		if (gl == null) {
			GLProfile profile = GLProfile.get(GLProfile.GL2);
			var drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 200, 200);
			// One display call realises the drawable before its context is made current.
			drawable.display();
			drawable.getContext().makeCurrent();
			gl = drawable.getGL().getGL2();
		}
		tool = new ActorTool(ExampleHost.startFelix());
		actor = ActorToolTest.create(tool, "Bob", Vec4.ZERO);
		RenderSettings.alignView(EYE, CENTRE, Vec4.UNIT_Z);
	}

	@AfterEach
	void closeTool() {
		tool.close();
	}

	/** Counts the pixels of rows from..to that pass the test after a pass of the given kind. */
	private static int count(boolean picking, int from, int to, Predicate<Color> test) {
		// Draws one full frame, then reads back the whole buffer; when from equals to no rows are
		// counted, so the call only renders a frame.
		RenderSettings.render(gl, 200, 200, picking);
		ByteBuffer pixels = ByteBuffer.allocate(200 * 200 * 3);
		gl.glReadPixels(0, 0, 200, 200, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, pixels);
		int count = 0;
		// Each row is 600 bytes, 200 pixels of 3 RGB bytes, and row 0 is the bottom, as
		// glReadPixels starts at the lower left; "to" is exclusive, so rows 99 to 101 count rows
		// 99 and 100.
		for (int i = from * 600; i < to * 600; i += 3) {
			count += test.test(new Color(pixels.get(i) & 0xff, pixels.get(i + 1) & 0xff, pixels.get(i + 2) & 0xff)) ? 1 : 0;
		}
		return count;
	}

	@Test
	void rendersBodyTextAndImageButNotFromItsEye() throws Exception {
		// Green near the middle is the body, green in rows 126 to 169 is drawn above it, and the
		// top 25 rows must hold no black while no image is set.
		Predicate<Color> green = c -> c.getGreen() > c.getRed() + 60 && c.getGreen() > c.getBlue() + 60;
		Predicate<Color> black = c -> c.getRed() + c.getGreen() + c.getBlue() < 60;
		assertTrue(count(false, 99, 101, green) > 0);
		assertTrue(count(false, 126, 170, green) > 0);
		assertEquals(0, count(false, 175, 200, black));

		// An 8 by 8 PNG of black pixels, the default content of a new TYPE_INT_RGB image.
		File image = File.createTempFile("image", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
		actor.setImageFile(image);
		// a frame to download it, one to load its texture, then it is drawn
		count(false, 0, 0, black);
		count(false, 0, 0, black);
		// After those two frames its black must show in the top rows.
		assertTrue(count(false, 175, 200, black) > 0);
		// no image: tried once, closed, not drawn
		actor.setImageFile(new File("pom.xml"));
		// Counts open file descriptors through /proc, so this check runs only where /proc exists;
		// the count must be the same after the failed load.
		int open = new File("/proc/self/fd").list().length;
		count(false, 0, 0, black);
		count(false, 0, 0, black);
		assertEquals(0, count(false, 175, 200, black));
		assertEquals(open, new File("/proc/self/fd").list().length);

		// Seen from the actor's own eye, nothing of it may be drawn, neither green nor black, in
		// any row.
		RenderSettings.alignView(actor.getEyePoint(), CENTRE, Vec4.UNIT_Z);
		assertEquals(0, count(false, 0, 200, green.or(black)));
	}

	@Test
	void pickingFindsTheActorUnderThePixel() {
		// Each pick follows its own picking pass: the corner pixel is background and gives null,
		// the centre pixel gives the actor.
		count(true, 0, 0, null);
		assertNull(BeltezaPickUtil.pick(gl, 5, 5));
		count(true, 0, 0, null);
		assertSame(actor, BeltezaPickUtil.pick(gl, 100, 100));
		// After picking, the actor must draw with red above green above blue, not in its earlier
		// green.
		assertTrue(count(false, 99, 101, c -> c.getRed() > c.getGreen() && c.getGreen() > c.getBlue() + 60) > 0);
	}

	@Test
	void doubleClickLooksThroughItsEyesAndEscapeComesBack() throws Exception {
		Api.fireStartup();
		actor.setFieldOfView(90);
		count(true, 0, 0, null);
		// The double-click below acts on the object picked here.
		BeltezaPickUtil.pick(gl, 100, 100);
		JPanel view = new JPanel();
		for (MouseListener listener : RenderSettings.mouseListeners) {
			// A click count of 2 at the centre goes to every listener in
			// RenderSettings.mouseListeners.
			listener.mouseClicked(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 2, false));
		}
		// The camera moves to the eye point and keeps its view direction: center is the eye plus
		// CENTRE minus EYE, here plus (0, 10, 0).
		assertEquals(actor.getEyePoint(), RenderSettings.camera.eye);
		assertEquals(actor.getEyePoint().add3(CENTRE.subtract3(EYE)), RenderSettings.camera.center);
		assertTrue(ViewTracker.isFPV());
		assertEquals(90, ViewTracker.getFOV());
		// The position lock is checked only after a normal frame has been drawn in first-person
		// view.
		count(false, 0, 0, null);
		assertTrue(RenderSettings.lockPosition);
		// While in first-person view, later changes to field of view and eye offset must take
		// effect on the view at once.
		actor.setFieldOfView(70);
		actor.setEyeOffset(0.5);
		assertEquals(70, ViewTracker.getFOV());
		assertEquals(actor.getEyePoint(), RenderSettings.camera.eye);

		// Escape sent through the focus manager must restore the old camera, leave first-person
		// view, clear the lock and set the field of view back to 45.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		assertEquals(EYE, RenderSettings.camera.eye);
		assertEquals(CENTRE, RenderSettings.camera.center);
		assertFalse(ViewTracker.isFPV());
		assertFalse(RenderSettings.lockPosition);
		assertEquals(45, ViewTracker.getFOV());
	}
}
