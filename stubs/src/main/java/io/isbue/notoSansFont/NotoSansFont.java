// Stand-in for the vendor's io.isbue.notoSansFont jar: loads the OFL Noto Sans TTF (Debian fonts-noto-core).
package io.isbue.notoSansFont;

import io.isbue.openSansFont.OpenSansFont;

import java.awt.Font;

/** Noto Sans, the face for scripts Open Sans lacks; the resource NotoSans-Regular.ttf stands next to this class. */
public class NotoSansFont {

	static Font loaded;

	/** Returns Noto Sans in the given AWT style and size. */
	public static synchronized Font getFont(int style, int size) {
		if (loaded == null)
			loaded = OpenSansFont.load(NotoSansFont.class, "NotoSans-Regular.ttf", "/usr/share/fonts/truetype/noto/");
		return loaded.deriveFont(style, (float) size);
	}
}
