/*
 * Strips embedded code spans from text and copies only the characters outside them.
 */
package gari.util;

public final class RemoveMetaCodes {
	private static final int HIMARK1 = 0xc2;
	private static final int HIMARK2 = 0x80;
	private static final int LOMARK1 = 0x21;
	private static final int LOMARK2 = 0x7e;

	public static String RemoveCodes(String text) {
		StringBuffer ostr = new StringBuffer();
		boolean inCode = false;
		for (int x = 0; x < text.length();) {
			// A HIMARK1 HIMARK2 pair toggles code mode, and the pair itself is dropped.
			if (text.charAt(x) == HIMARK1) {
				if (x + 1 < text.length() && text.charAt(x + 1) == HIMARK2) {
					inCode = !inCode;
					x += 2;
				} else {
					ostr.append(text.charAt(x++));
				}
			} else if (text.charAt(x) == LOMARK1) {
				if (x + 1 < text.length() && text.charAt(x + 1) == LOMARK2) {
					inCode = true;
					x += 2;
				} else {
					ostr.append(text.charAt(x++));
				}
			} else {
				// Inside code, LOMARK2 followed by LOMARK1 ends the span, and every other
				// character there is skipped.
				if (inCode && text.charAt(x) == LOMARK2) {
					if (x + 1 < text.length() && text.charAt(x + 1) == LOMARK1) {
						inCode = false;
						x += 2;
					} else {
						x++;
					}
				} else if (!inCode) {
					ostr.append(text.charAt(x++));
				} else {
					x++;
				}
			}
		}
		return ostr.toString();
	}
}
