/*
 * Tests the Actor plug-in's tool and actor against a fresh Felix framework per test. It covers
 * creating actors through the tool's name dialog, unloading, saving to and reloading from a
 * DBNode, the property sheet, setter limits and change events, and passing a change on to other
 * selected actors. Three tests go through create, which answers a real Swing dialog from the test
 * thread, so they need a display. DataObject.selectedObjects is static and
 * changeReachesSelectedPeersOnce adds to it without clearing it, so its two actors stay selected
 * for any later test in the same JVM.
 */
package com.belteza.actor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.ui.BeltezaColourPropertyEditor;
import com.belteza.api.ui.BeltezaFilePropertyEditor;
import com.l2fprod.common.propertysheet.Property;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.Window;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class ActorToolTest {

	/** Creates an actor through the tool's dialog, answered with the given name, or cancelled when null. */
	static ActorObject create(ActorTool tool, String answer, Vec4 position) throws Exception {
		// Snapshot of the objects already handled, so the new actor can be found by difference
		// once the dialog has closed.
		Set<DataObject> before = new HashSet<>(tool.objects.keySet());
		// Posted to the event thread, so this thread stays free to find and answer the dialog that
		// loadData shows.
		SwingUtilities.invokeLater(() -> tool.loadData(null, position));
		JOptionPane pane = null;
		// Polls every 50 ms for at most 200 tries, about 10 seconds; if no dialog shows, pane
		// stays null and the assertion below fails with a NullPointerException.
		for (int i = 0; pane == null && i < 200; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					// Takes the first component of any showing JDialog as the option pane, so only
					// the name dialog may be open at this point.
					pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
				}
			}
		}
		// The dialog must propose Actor as the default name.
		assertEquals("Actor", pane.getInitialSelectionValue());
		// pane is reassigned in the loop, so it cannot be captured by the lambda; this final copy
		// can.
		JOptionPane shown = pane;
		SwingUtilities.invokeAndWait(() -> {
			if (answer != null) {
				shown.setInputValue(answer);
			}
			// For OK the typed name is set first, because it is the input value read once the pane
			// closes; a null answer presses Cancel instead.
			shown.setValue(answer == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
		});
		// An empty task queued behind the closing dialog, so the event thread has handled what the
		// close left before the objects are read.
		SwingUtilities.invokeAndWait(() -> {
		});
		// Whatever object is not in the snapshot is the new actor; when Cancel added none, null is
		// returned.
		for (DataObject object : tool.objects.keySet()) {
			if (!before.contains(object)) {
				return (ActorObject) object;
			}
		}
		return null;
	}

	@Test
	void startOpensNoToolForNonProfessionals() throws Exception {
		BundleContext context = ExampleHost.startFelix();
		Activator activator = new Activator();
		activator.start(context);
		// The test expects no handler service for a user who is not Professional;
		// getServiceReferences gives null, not an empty array, when nothing matches.
		assertNull(context.getServiceReferences(DataObjectHandlerInterface.class.getName(), null));
		activator.stop(context);
	}

	@Test
	void loadDataCreatesTheNamedActor() throws Exception {
		BundleContext context = ExampleHost.startFelix();
		ActorTool tool = new ActorTool(context);
		ActorObject actor = create(tool, "Bob", new Vec4(1, 2, 3));
		assertEquals("Bob", actor.getName());
		assertEquals(new Vec4(1, 2, 3), actor.getLocationAsVec4());
		assertTrue(actor.isEnabled());
		// The actor is registered as an OSGi service and tool.objects keeps that registration as
		// its value.
		assertEquals(actor, context.getService(tool.objects.get(actor).getReference()));
		// One height change must give exactly one history entry.
		actor.setHeight(3);
		assertEquals(1, actor.history.size());

		// An empty answer falls back to the default name Actor, and Cancel adds nothing and yields
		// null.
		assertEquals("Actor", create(tool, "", Vec4.ZERO).getName());
		assertNull(create(tool, null, Vec4.ZERO));
		// Only Bob and the unnamed actor are registered as DataObject services: two in all.
		assertEquals(2, context.getServiceReferences(DataObject.class.getName(), null).length);
	}

	@Test
	void unloadRemovesActorsOnly() throws Exception {
		BundleContext context = ExampleHost.startFelix();
		ActorTool tool = new ActorTool(context);
		ActorObject actor = create(tool, "Bob", Vec4.ZERO);
		// A plain DataObject put into the same map by hand, to show that unload leaves objects
		// that are not actors alone.
		DataObject other = new DataObject(context, null, true, true, true, false);
		tool.objects.put(other, context.registerService(DataObject.class.getName(), other, null));

		// Unloading the plain object must change nothing, while unloading the actor removes it
		// from the map and its service from the framework.
		tool.unload(other);
		tool.unload(actor);
		assertEquals(Set.of(other), tool.objects.keySet());
		assertEquals(other, context.getService(context.getServiceReference(DataObject.class.getName())));
	}

	@Test
	void savedActorReloadsTheSame() throws Exception {
		ActorTool tool = new ActorTool(ExampleHost.startFelix());
		ActorObject actor = create(tool, "Bob", new Vec4(1, 2, 3));
		actor.setHeight(3);
		actor.setEyeOffset(0.2);
		actor.setFieldOfView(90);
		actor.setColour(Color.BLUE);
		actor.setActorAnnotation("Hello");

		DBNode node = actor.toDBNode();
		assertEquals("Actor", node.getTagID());
		// createObjectDBNode builds a new actor from the node and also adds it to the tool's
		// objects.
		ActorObject copy = (ActorObject) tool.createObjectDBNode(node);
		// All eight values must come back, compared as two lists in the same order: name, enabled,
		// location, height, eye offset, field of view, colour, annotation.
		assertEquals(List.of("Bob", true, new Vec4(1, 2, 3), 3.0, 0.2, 90.0, Color.BLUE, "Hello"),
		        List.of(copy.getName(), copy.isEnabled(), copy.getLocationAsVec4(), copy.getHeight(), copy.getEyeOffset(), copy.getFieldOfView(), copy.getColour(), copy.getActorAnnotation()));
		assertTrue(tool.objects.containsKey(copy));

		// A node with any other tag gives null and adds nothing, so only the original and its copy
		// remain.
		assertNull(tool.createObjectDBNode(new DBNode("Folder")));
		assertEquals(2, tool.objects.size());
	}

	@Test
	void sheetShowsLabelledPropertiesAndWritesThem() {
		// A null context is enough for the sheet and the setters; no framework is started.
		ActorObject actor = new ActorObject(null, "Bob", Vec4.ZERO);
		List<String> labels = new ArrayList<>();
		// Each entry reads as property name, display label and category, for example
		// "height=Height/Advanced".
		for (Property property : actor.sheet.getProperties()) {
			labels.add(property.getName() + "=" + property.getDisplayName() + "/" + property.getCategory());
		}
		// Name alone has no category; the other six sit under Advanced, in this order.
		assertEquals(List.of("name=Name/", "height=Height/Advanced", "eyeOffset=Eye Offset/Advanced", "fieldOfView=Field of View/Advanced",
		        "imageFile=Image File/Advanced", "actorAnnotation=Annotation/Advanced", "colour=Colour/Advanced"), labels);
		// ActorBeanInfo is an inner class, so it needs the actor instance; descriptors 4 and 6 are
		// the image file and colour, matching the sheet order above.
		PropertyDescriptor[] descriptors = actor.new ActorBeanInfo().getPropertyDescriptors();
		assertEquals(BeltezaFilePropertyEditor.class, descriptors[4].getPropertyEditorClass());
		assertEquals(BeltezaColourPropertyEditor.class, descriptors[6].getPropertyEditorClass());

		// Index 1 is height; writing through the sheet property must reach the actor's setter.
		actor.sheet.getProperties()[1].setValue(3.0);
		assertEquals(3.0, actor.getHeight());
	}

	@Test
	void settersClampKeepAndClear() {
		ActorObject actor = new ActorObject(null, "Bob", Vec4.ZERO);
		List<Object> changes = new ArrayList<>();
		// Collects the object event each change fires.
		actor.pcs.addPropertyChangeListener("object", changes::add);
		// Field of view is kept within 1 to 180: 0 becomes 1 and 500 becomes 180.
		actor.setFieldOfView(0);
		assertEquals(1, actor.getFieldOfView());
		actor.setFieldOfView(500);
		assertEquals(180, actor.getFieldOfView());

		// Clearing the image file with null is allowed; the four events are the two field-of-view
		// calls and the two image calls, so each call fires one even when its value is clamped.
		actor.setImageFile(new File("/tmp/image.png"));
		actor.setImageFile(null);
		assertNull(actor.getImageFile());
		assertEquals(4, changes.size());

		// Size is the saved key read back as height: 4 gives 4.0 in the sheet's height row, so
		// fromDBNode also refreshes the sheet.
		DBNode node = actor.toDBNode();
		node.setProperty("Size", "4");
		actor.fromDBNode(node);
		// A null colour gives green rather than clearing the colour.
		actor.setColour(null);
		assertEquals(Color.GREEN, actor.getColour());
		assertEquals(4.0, actor.sheet.getProperties()[1].getValue());
	}

	@Test
	void changeReachesSelectedPeersOnce() {
		ActorObject first = new ActorObject(null, "First", Vec4.ZERO);
		ActorObject second = new ActorObject(null, "Second", Vec4.ZERO);
		List<Object> changes = new ArrayList<>();
		second.pcs.addPropertyChangeListener("object", changes::add);
		// Both are selected, with first at the head of the list.
		DataObject.selectedObjects.addAll(List.of(first, second));

		// A change on first is copied to second, and second fires its object event once, not a
		// second time for the copied value.
		first.setColour(Color.RED);
		assertEquals(Color.RED, second.getColour());
		assertEquals(1, changes.size());
		// Only the head of the selection passes changes on, so changing second leaves first at its
		// height of 2.0.
		second.setHeight(5);
		assertEquals(2.0, first.getHeight());
	}
}
