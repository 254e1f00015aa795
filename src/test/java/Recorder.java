import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/** A Graphics that keeps the strings drawn on it and draws nothing. */
class Recorder extends Graphics {
	/**
	 * Strings are kept in paint order, duplicates included. Tests check them with contains.
	 */
	final List<String> strings = new ArrayList<String>();

	public void drawString(String text, int x, int y, int anchor) {
		strings.add(text);
	}
}
