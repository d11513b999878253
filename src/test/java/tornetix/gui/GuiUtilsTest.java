/*
 * Tests the GuiUtils screen and component-tree helpers, Label placement, LabeledComponents layout
 * and WindowTitleRunner. Every test builds real Swing components, and JFrame cannot be created in
 * a headless environment, so these tests need a display. The drawn helper paints a label into an
 * image and measures where pixels changed, so placement is checked by pixels rather than by font
 * metrics. The awaitTitle helper polls because the title runner changes the frame title on its own
 * schedule, not within the call that starts it.
 */
package tornetix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class GuiUtilsTest {
	@Test
	public void screenSizesAndCentering() {
		// the location asked for: without a window manager the window system may move the window back
		final Point[] located = new Point[1];
		// Overriding setLocation records the point that centering asks for. The one-element array
		// lets the anonymous subclass write a result that the test method can read.
		JFrame frame = new JFrame() {
			@Override
			public void setLocation(int x, int y) {
				located[0] = new Point(x, y);
				super.setLocation(x, y);
			}
		};
		try {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Insets insets = GuiUtils.getScreenInsets(frame.getGraphicsConfiguration());
			Dimension half = GuiUtils.getScreenCenterDimension(frame.getGraphicsConfiguration(), 0.5f);
			// The expected width is the usable width (screen minus left and right insets) times
			// the ratio, truncated to int. For example, a 1920-wide screen with no side insets
			// gives 960.
			assertEquals((int)((screen.width - insets.left - insets.right) * 0.5f), half.width);
			try {
				GuiUtils.getScreenCenterDimension(frame.getGraphicsConfiguration(), 1.5f);
				// Reached only if a ratio of 1.5 is accepted, so the test fails unless an
				// IllegalArgumentException is thrown.
				fail();
			} catch (IllegalArgumentException e) {
				// ratio above 1
			}
			frame.getContentPane().add(new JLabel("x"));
			GuiUtils.locateFrameToScreenCenter(frame);
			// The expected point centres the frame inside the usable area and then shifts it by
			// the left and top insets. For example, a usable width of 1000, a frame width of 200
			// and a left inset of 50 give x = 400 + 50 = 450.
			assertEquals(new Point((screen.width - insets.left - insets.right - frame.getWidth()) / 2 + insets.left,
					(screen.height - insets.top - insets.bottom - frame.getHeight()) / 2 + insets.top), located[0]);
		} finally {
			// Disposing in finally releases the frame's native resources even when an assertion
			// fails.
			frame.dispose();
		}
	}

	@Test
	public void transparencyExpansionAndKeybindingReachDescendants() {
		JPanel panel = new JPanel();
		JButton button = new JButton();
		panel.add(button);
		// Only the panel is passed, so the alpha and non-opaque checks on the button show that the
		// setting reaches children.
		GuiUtils.setTransparent(panel, true, 100);
		assertEquals(100, button.getBackground().getAlpha());
		assertFalse(button.isOpaque());

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode child = new DefaultMutableTreeNode("child");
		root.add(child);
		child.add(new DefaultMutableTreeNode("leaf"));
		JTree tree = new JTree(root);
		// Collapsing the root first means any expansion seen afterwards must come from
		// expandDescendants.
		tree.collapseRow(0);
		GuiUtils.expandDescendants(tree, root);
		assertTrue(tree.isExpanded(new TreePath(child.getPath())));

		JTextField field = new JTextField();
		AbstractAction action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// The Ctrl+C binding is read before the override, so the later check can prove that
		// bindings for other keys stay unchanged.
		Object copyKey = field.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
		GuiUtils.overrideComponentKeybinding(field, enter, action);
		// The binding is resolved in two steps: the input map gives a key for the stroke, and the
		// action map gives the action for that key.
		assertSame(action, field.getActionMap().get(field.getInputMap().get(enter)));
		assertEquals(copyKey, field.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK)));
	}

	/**
	 * The image starts all black, the label is drawn in white at (50, 50), and the result is the
	 * bounding box of every non-black pixel. It is null if nothing was drawn.
	 */
	static Rectangle drawn(Label.HorizontalPosition h, Label.VerticalPosition v) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		new Label("HH", h, v).draw(g, new Point(50, 50));
		Rectangle bounds = null;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				if (image.getRGB(x, y) != Color.BLACK.getRGB()) {
					// Each changed pixel is joined as a 1x1 rectangle, so the box grows to cover
					// all of them.
					bounds = bounds == null ? new Rectangle(x, y, 1, 1) : bounds.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		g.dispose();
		return bounds;
	}

	@Test
	public void labelIsPlacedAroundPoint() {
		Rectangle leftOver = drawn(Label.HorizontalPosition.LEFT, Label.VerticalPosition.OVER);
		// LEFT with OVER must keep the whole text at or left of and above the anchor point.
		assertTrue(leftOver.toString(), leftOver.getMaxX() <= 50 && leftOver.getMaxY() <= 50);
		Rectangle rightUnder = drawn(Label.HorizontalPosition.RIGHT, Label.VerticalPosition.UNDER);
		// RIGHT with UNDER must start at or right of the anchor, with its top within one pixel
		// below it.
		assertTrue(rightUnder.toString(), rightUnder.x >= 50 && rightUnder.y >= 50 && rightUnder.y <= 51);
		Rectangle center = drawn(Label.HorizontalPosition.CENTER, Label.VerticalPosition.CENTER);
		// A tolerance of 2 pixels allows for glyph rounding around the centre.
		assertTrue(center.toString(), Math.abs(center.getCenterX() - 50) <= 2 && Math.abs(center.getCenterY() - 50) <= 2);
	}

	@Test
	public void labeledComponentsLayOutLabelsBesideComponents() {
		LabeledComponents components = new LabeledComponents();
		JTextField name = new JTextField();
		JTextField address = new JTextField();
		JLabel addressLabel = new JLabel("a longer label");
		components.add("name", name);
		// This row passes its own label component instead of a string, with a size descriptor
		// whose effect the test checks as a height of 40.
		components.add(addressLabel, address, null, new LabeledComponents.SizeDescriptor(40, 40, 40));
		JPanel panel = new JPanel();
		// The layout is installed on the panel, and the panel is sized to its preferred size and
		// laid out directly, so components get bounds without a window being shown.
		components.setLayout(panel);
		panel.setSize(panel.getPreferredSize());
		panel.doLayout();
		// Both fields share one x even though their labels differ in length, so the label column
		// is as wide as the longest label.
		assertEquals(name.getX(), address.getX());
		assertTrue(address.getX() >= addressLabel.getX() + addressLabel.getWidth());
		assertTrue(address.getY() > name.getY());
		assertEquals(40, address.getHeight());
	}

	/**
	 * Polls up to 60 times with 50 ms pauses, about 3 seconds in all, and reports whether the
	 * title arrived in time.
	 */
	static boolean awaitTitle(JFrame frame, String title) throws InterruptedException {
		for (int i = 0; i < 60 && !frame.getTitle().equals(title); i++) {
			Thread.sleep(50);
		}
		return frame.getTitle().equals(title);
	}

	@Test
	public void windowTitleRunsWhileIconified() throws Exception {
		JFrame frame = new JFrame("idle");
		// The test expects the titles to cycle through "run" followed by two spaces, rotated left
		// one character per step: "un  r", then "n  ru". Deiconifying restores the idle title.
		WindowTitleRunner.run(frame, "idle", "run");
		// dispatchEvent hands the event straight to the frame's listeners, so no real iconify by
		// the window system is needed.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED));
		assertTrue(frame.getTitle(), awaitTitle(frame, "un  r"));
		assertTrue(frame.getTitle(), awaitTitle(frame, "n  ru"));
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_DEICONIFIED));
		assertTrue(frame.getTitle(), awaitTitle(frame, "idle"));
		frame.dispose();
	}
}
