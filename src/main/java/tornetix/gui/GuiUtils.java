/*
 * Static helpers for sizing and placing Swing windows from the default toolkit's screen size and
 * screen insets. They also make a component tree see-through, expand every descendant of a tree
 * node, and add one key binding on top of a component's existing bindings. The size helpers build
 * on each other: the available size is the screen size minus the insets, and the centered size
 * scales that by a ratio. initializeWindowSize feeds that size into packing and centering before
 * it maximizes the frame.
 */
package tornetix.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class GuiUtils {
	private GuiUtils() {
	}

	/**
	 * ディスプレイのスクリーンサイズを取得する。
	 * @return スクリーンサイズ
	 */
	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * ディスプレイのスクリーンインセットを取得する。
	 * @param g グラフィックス環境
	 * @return スクリーンインセット
	 */
	public static Insets getScreenInsets(GraphicsConfiguration g) {
		return Toolkit.getDefaultToolkit().getScreenInsets(g);
	}

	/**
	 * スクリーンの可用サイズを取得する。
	 * スクリーンの可用サイズは、スクリーンサイズからスクリーンインセットを引いたサイズとなる。
	 * @param g グラフィックス環境
	 * @return スクリーンサイズからスクリーンインセットを引いたサイズ。
	 */
	public static Dimension getAvailableScreenDimension(GraphicsConfiguration g) {
		Dimension screenSize = getScreenSize();
		Insets screenInsets = getScreenInsets(g);
		// Example: a 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040.
		return new Dimension(
				screenSize.width - (screenInsets.left + screenInsets.right),
				screenSize.height - (screenInsets.top + screenInsets.bottom));
	}

	/**
	 * 可用サイズの指定比率のサイズを取得する。
	 * @param g グラフィックス環境
	 * @param ratio 可用サイズの比率。0.0 から 1.0 までの範囲。
	 * @return クライアントエリア可用サイズ
	 */
	public static Dimension getScreenCenterDimension(GraphicsConfiguration g, float ratio) {
		// Ratios outside 0.0 to 1.0 are rejected, while 0.0 and 1.0 themselves are allowed.
		if (ratio < 0f || 1f < ratio) {
			throw new IllegalArgumentException();
		}

		Dimension screen = getAvailableScreenDimension(g);
		// The int cast truncates, so 0.8 of 1920x1040 gives 1536x832.
		int   w = (int)(screen.width * ratio);
		int   h = (int)(screen.height * ratio);
		return new Dimension(w, h);
	}

	/**
	 * 指定のフレームをクライアントエリアの中心に配置する。
	 * @param frame　クライアントエリアの中心に配置する対象のフレーム
	 */
	public static void locateFrameToScreenCenter(Window frame)
	{
		// Packing first makes getSize return the laid-out size that the centering arithmetic
		// needs.
		frame.pack();
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Insets    i = Toolkit.getDefaultToolkit().getScreenInsets(frame.getGraphicsConfiguration());
		Dimension f = frame.getSize();
		// Centers the frame within the area left after the insets, then shifts it by the left or
		// top inset; e.g. screen width 1920, no insets and a 1000-wide frame give x = 460.
		int   x = (s.width  - (i.left + i.right + f.width))  / 2 + i.left;
		int   y = (s.height - (i.top  + i.bottom + f.height)) / 2 + i.top;
		frame.setLocation(x,y);
	}

	public static void initializeWindowSize(JFrame window) {
		Dimension d = getScreenCenterDimension(window.getGraphicsConfiguration(), 0.8f);
		// Assumes the content pane is a JComponent; otherwise the cast throws.
		JComponent c = (JComponent)window.getContentPane();
		c.setPreferredSize(d);

		locateFrameToScreenCenter(window);

		// Maximizing last leaves the packed, centered bounds as the frame's normal bounds.
		window.setExtendedState(Frame.MAXIMIZED_BOTH);
	}

	public static void setTransparent(Component component, boolean recursive, int alpha) {
		// Turning off opacity stops Swing from filling the background, so the translucent colour
		// set below lets what lies behind show through.
		if (component instanceof JComponent) {
			((JComponent)component).setOpaque(false);
		}

		Color c = component.getBackground();
		c = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		component.setBackground(c);

		// Recursion only descends through Containers; other components are changed on their own.
		if (recursive && component instanceof Container) {
			for(Component sub: ((Container)component).getComponents()) {
				setTransparent(sub, recursive, alpha);
			}
		}
	}

	/**
	 * Expands depth-first, each child before that child's own children. The loop never expands the
	 * given node itself, and every descendant must be a DefaultMutableTreeNode or the cast throws.
	 */
	public static void expandDescendants(JTree tree, DefaultMutableTreeNode treeNode) {
		Enumeration<?> e = treeNode.children();
		while(e.hasMoreElements()){
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
			TreePath path = new TreePath(child.getPath());
			tree.expandPath(path);
			expandDescendants(tree, child);
		}
	}

	public static void overrideComponentKeybinding(JComponent component, KeyStroke keystroke, Action action) {
		InputMap inputmap = new InputMap();
		// Chaining to the existing focused input map keeps all other bindings working, because
		// keys missing from the new map are looked up in the parent. Each call stacks one more
		// map.
		inputmap.setParent(component.getInputMap());
		component.setInputMap(JComponent.WHEN_FOCUSED, inputmap);

		// A fresh Object as the action key cannot collide with any key already in the action map.
		Object actionKey = new Object();
		inputmap.put(keystroke, actionKey);
		component.getActionMap().put(actionKey, action);
	}
}
