/** A short example host standing in for the Belteza application: runs the Actor plug-in in a window. */
package com.belteza.actor;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventAdapter;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class ExampleHost {

	static BundleContext startFelix() throws Exception {
		Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
		felix.start();
		return felix.getBundleContext();
	}

	public static void main(String[] args) throws Exception {
		BundleContext context = startFelix();
		new Activator().start(context);
		if (context.getServiceReference(DataObjectHandlerInterface.class.getName()) == null) {
			System.out.println("Not a Professional user: the Actor tool did not open; trying it behind that check.");
		}
		ActorTool tool = new ActorTool(context);
		tool.open();
		Api.fireStartup();

		File file = args.length > 0 ? new File(args[0]) : null;
		if (file != null && file.exists()) {
			load(tool, file);
		}
		SwingUtilities.invokeLater(() -> show(tool, file));
	}

	private static void show(ActorTool tool, File file) {
		JFrame frame = new JFrame("Belteza");
		GLJPanel view = new GLJPanel(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		JPanel sheetHolder = new JPanel(new BorderLayout());
		sheetHolder.setPreferredSize(new Dimension(320, 0));
		Point[] click = new Point[1];

		view.addGLEventListener(new GLEventAdapter() {
			@Override
			public void display(GLAutoDrawable drawable) {
				GL2 gl = drawable.getGL().getGL2();
				int width = drawable.getSurfaceWidth();
				int height = drawable.getSurfaceHeight();
				if (click[0] != null) {
					int y = height - 1 - click[0].y;
					RenderSettings.render(gl, width, height, true);
					BeltezaPickUtil.pick(gl, click[0].x, y);
					LocationHelper.setCursorPosition(click[0].x, y);
					click[0] = null;
				}
				RenderSettings.render(gl, width, height, false);
			}
		});
		view.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				view.requestFocusInWindow();
				click[0] = e.getPoint();
				view.display();
				sheetHolder.removeAll();
				if (BeltezaPickUtil.getPickedObject() != null) {
					BeltezaPickUtil.getPickedObject().updatePropertySheet();
					sheetHolder.add(BeltezaPickUtil.getPickedObject().sheet);
				}
				sheetHolder.revalidate();
				sheetHolder.repaint();
			}
		});
		for (MouseListener listener : RenderSettings.mouseListeners) {
			view.addMouseListener(listener);
		}

		JButton create = new JButton(Language.getTranslatedText("Api", "create"));
		create.addActionListener(e -> tool.loadData(null, LocationHelper.getCursorPositionAsVector()));
		frame.add(view);
		frame.add(sheetHolder, BorderLayout.EAST);
		frame.add(create, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (file != null) {
					save(tool, file);
				}
			}
		});
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1000, 700);
		LayoutHelper.mainFrame = frame;
		frame.setVisible(true);
		new Timer(40, e -> view.repaint()).start();
	}

	private static void load(ActorTool tool, File file) throws IOException {
		Properties saved = new Properties();
		try (FileReader reader = new FileReader(file)) {
			saved.load(reader);
		}
		for (int i = 0; saved.containsKey("" + i); i++) {
			DBNode node = new DBNode(saved.getProperty("" + i));
			for (String key : saved.stringPropertyNames()) {
				if (key.startsWith(i + ".")) {
					node.setProperty(key.substring((i + ".").length()), saved.getProperty(key));
				}
			}
			tool.createObjectDBNode(node);
		}
	}

	private static void save(ActorTool tool, File file) {
		Properties saved = new Properties();
		int i = 0;
		for (DataObject object : tool.objects.keySet()) {
			String prefix = "" + i++;
			DBNode node = object.toDBNode();
			saved.setProperty(prefix, node.getTagID());
			node.properties.forEach((key, value) -> saved.setProperty(prefix + "." + key, value));
		}
		try (FileWriter writer = new FileWriter(file)) {
			saved.store(writer, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
