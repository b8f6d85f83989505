// Stand-in for the vendor's io.isbue.amiriFont jar: loads the OFL Amiri TTF (Debian fonts-hosny-amiri).
package io.isbue.amiriFont;

import io.isbue.openSansFont.OpenSansFont;

import java.awt.Font;

/** Amiri, the Arabic face; the resource Amiri-Regular.ttf stands next to this class. */
public class AmiriFont {

	static Font loaded;

	/** Returns Amiri in the given AWT style and size. */
	public static synchronized Font getFont(int style, int size) {
		if (loaded == null)
			loaded = OpenSansFont.load(AmiriFont.class, "Amiri-Regular.ttf", "/usr/share/fonts/truetype/amiri/");
		return loaded.deriveFont(style, (float) size);
	}
}
