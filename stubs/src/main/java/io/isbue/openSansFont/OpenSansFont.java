// Stand-in for the vendor's io.isbue.openSansFont jar: loads the OFL Open Sans TTFs (Debian fonts-open-sans).
package io.isbue.openSansFont;

import java.awt.Font;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Open Sans in its four faces. The TTF files stand next to this class as resources
 * (OpenSans-Regular/Bold/Italic/BoldItalic.ttf, as Debian's fonts-open-sans ships them); where a
 * resource is absent the file is read from that package's install folder.
 */
public class OpenSansFont {

	/** File names by AWT style: 0 plain, 1 bold, 2 italic, 3 bold italic. */
	static final String[] FILES = {"OpenSans-Regular.ttf", "OpenSans-Bold.ttf", "OpenSans-Italic.ttf", "OpenSans-BoldItalic.ttf"};
	static final String SYSTEM_FOLDER = "/usr/share/fonts/truetype/open-sans/";
	static final Font[] loaded = new Font[4];

	/** Returns the face for style (0-3) at 12 points. */
	public static Font getFont(int style) {
		return getFont(style, 12);
	}

	/** Returns the face for style (0-3) at the given size. */
	public static synchronized Font getFont(int style, int size) {
		if (loaded[style] == null)
			loaded[style] = load(OpenSansFont.class, FILES[style], SYSTEM_FOLDER);
		return loaded[style].deriveFont((float) size);
	}

	/** Reads a TrueType font from a resource beside owner, else from the system folder. */
	public static Font load(Class<?> owner, String file, String systemFolder) {
		try (InputStream in = owner.getResourceAsStream(file)) {
			if (in != null)
				return Font.createFont(Font.TRUETYPE_FONT, in);
			try (InputStream sys = Files.newInputStream(Path.of(systemFolder, file))) {
				return Font.createFont(Font.TRUETYPE_FONT, sys);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Font " + file + " not found", e);
		}
	}
}
