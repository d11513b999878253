/*
 * Draws a string next to a point, shifting it horizontally and vertically by the measured text
 * width and height as the two position enums choose.
 */
package tornetix.gui;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 *	ラベルを描画するテキスト位置指定版
 *
 */
public class Label {
	private String  caption;
	private HorizontalPosition  hPosition;
	private VerticalPosition  vPosition;

	public enum HorizontalPosition {
		LEFT,
		CENTER,
		RIGHT,
	}

	public enum VerticalPosition {
		OVER,
		CENTER,
		UNDER,
	}

	public Label(String caption, HorizontalPosition hPos, VerticalPosition vPos) {
		if (caption==null || hPos == null || vPos == null) {
			throw new IllegalArgumentException();
		}
		this.caption   = caption;
		this.hPosition = hPos;
		this.vPosition = vPos;
	}

	/**
	 * LEFT puts the text's right end at p, RIGHT starts the text at p, and CENTER splits it around
	 * p; e.g. a 40-pixel-wide caption centered gets xoffset -20.
	 */
	public void draw(Graphics2D g, Point p) {
		int xoffset;
		switch(hPosition) {
		case LEFT:
			xoffset = -getStringWidth(g, caption);
			break;
		case RIGHT:
			xoffset = 0;
			break;
		case CENTER:
			xoffset = -getStringWidth(g, caption) / 2;
			break;
		default:
			throw new RuntimeException();
		}

		int yoffset;
		// The y passed to drawString is the baseline, so OVER leaves the text above p and UNDER
		// pushes it down by its height so that it lies below p.
		switch(vPosition) {
		case OVER:
			yoffset = 0;
			break;
		case CENTER:
			yoffset = getStringHeight(g, caption) / 2;
			break;
		case UNDER:
			yoffset = getStringHeight(g, caption);
			break;
		default:
			throw new RuntimeException();
		}

		g.drawString(caption, p.x + xoffset, p.y + yoffset);
	}

	public static int getStringWidth(Graphics2D g, String caption) {
		return g.getFontMetrics().stringWidth(caption);
	}

	public static int getStringHeight(Graphics2D g, String caption) {
		TextLayout layout = new TextLayout(caption, g.getFont(), g.getFontRenderContext());
		Rectangle2D layoutBound = layout.getBounds();
		// The layout bounds start above the baseline at a negative y, so negating that y gives the
		// glyphs' actual ascent, rounded up.
		return (int)Math.ceil(layoutBound.getY() * -1);
	}
}
