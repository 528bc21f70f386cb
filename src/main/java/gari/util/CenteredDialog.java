package gari.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Utility class to show a dialog Box centered on a parent frame window
 * 
 */
public class CenteredDialog extends Dialog {
	protected Frame parent;

	/**
	 * Construct a modeless, no title box. parent must not be null
	 * 
	 * @param parent
	 */
	public CenteredDialog(Frame parent) {
		// parent must not be null; the three-argument constructor rejects it.
		this(parent, "", false);
	}

	/**
	 * Construct a no title box. parent must not be null
	 * 
	 * @param parent
	 * @param modal
	 */
	public CenteredDialog(Frame parent, boolean modal) {
		this(parent, "", modal);
	}

	/**
	 * Construct a modeless, dialog box. parent must not be null
	 * 
	 * @param parent
	 * @param title
	 */
	public CenteredDialog(Frame parent, String title) {
		this(parent, title, false);
	}

	/**
	 * Construct a dialog box. parent must not be null
	 * 
	 * @param parent
	 * @param title
	 * @param modal
	 */
	public CenteredDialog(Frame parent, String title, boolean modal) {
		// Java requires super() to run first, so the null check can only follow it. It guarantees
		// that center() can read parent.
		super(parent, title, modal);
		if (parent == null) {
			throw new IllegalArgumentException("null parent frame");
		}
		this.parent = parent;
	}

	/**
	 * Show this dialog box on top of its parent frame
	 * 
	 */
	public void show() {
		// Positioning before super.show() makes the dialog appear at its final place.
		center();
		super.show();
	}

	protected void center() {
		// size dialog to its preferred size
		pack();
		// get size of dialog and screen dimension
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		// get frame position and dimension
		Rectangle parentBounds = parent.getBounds();
		// * Center horizontally & vertically on parent window, keeping the
		// dialog on screen
		int x = parentBounds.x + (parentBounds.width - dialogSize.width) / 2;
		// The right edge is clamped before the left edge, so a dialog wider than the screen ends
		// up at x = 0. For example, parent x=100, width 400 and dialog width 200 give x = 100 +
		// 200/2 = 200.
		if (x + dialogSize.width > screenSize.width)
			x = screenSize.width - dialogSize.width;
		if (x < 0)
			x = 0;
		// The same centering and clamping apply vertically. A dialog taller than the screen ends
		// up at y = 0.
		int y = parentBounds.y + (parentBounds.height - dialogSize.height) / 2;
		if (y + dialogSize.height > screenSize.height)
			y = screenSize.height - dialogSize.height;
		if (y < 0)
			y = 0;
		setLocation(x, y);
	}
}
