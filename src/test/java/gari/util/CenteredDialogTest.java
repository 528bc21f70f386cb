package gari.util;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import org.junit.Test;

/** Needs a display: the tests run under Xvfb. */
public class CenteredDialogTest {
	/**
	 * Records where show() places it: without a window manager the X server may report another
	 * place a moment later.
	 */
	static class Placed extends CenteredDialog {
		Point at;

		Placed(Frame parent) {
			super(parent, "centred");
		}

		public void setLocation(int x, int y) {
			at = new Point(x, y);
			super.setLocation(x, y);
		}
	}

	/** Where a 200 x 100 dialog shows over a parent with these bounds, and its size. */
	private static Rectangle shownOver(Rectangle parent) {
		Frame frame = new Frame();
		frame.setBounds(parent);
		Placed dialog = new Placed(frame);
		Canvas content = new Canvas();
		content.setPreferredSize(new Dimension(200, 100));
		dialog.add(content);
		try {
			dialog.show();
			return new Rectangle(dialog.at, dialog.getSize());
		} finally {
			dialog.dispose();
			frame.dispose();
		}
	}

	@Test
	public void isCentredOnItsParentAndKeptOnScreen() {
		Rectangle centred = shownOver(new Rectangle(100, 80, 400, 300));
		assertEquals(new Dimension(200, 100), centred.getSize());
		assertEquals(new Point(200, 180), centred.getLocation());
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle cornered = shownOver(new Rectangle(screen.width - 100, screen.height - 50, 100, 50));
		assertEquals(new Point(screen.width - 200, screen.height - 100), cornered.getLocation());
	}
}
