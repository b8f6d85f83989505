package com.taltetec.G4100.util;

import java.util.Locale;

import javax.swing.JComponent;

/**
 * Sets the locale that Swing uses to draw and format text (the file and colour choosers' own
 * labels, month and day names) for the language picked in the "idioma" setting, the same numbering the
 * text tables use: 1 Spanish, 2 English, 3 French, 4 German.
 */
public class ThemeFonts {

	/** The locale of each language id; index 0 and unknown ids fall back to Spanish. */
	static final Locale[] LOCALES = {new Locale("es", "ES"), new Locale("es", "ES"), Locale.UK, Locale.FRANCE, Locale.GERMANY};

	/** Applies the locale of language to every Swing component made from now on. */
	public static void setLanguage(int language) {
		Locale locale = language > 0 && language < LOCALES.length ? LOCALES[language] : LOCALES[0];
		Locale.setDefault(Locale.Category.DISPLAY, locale);
		JComponent.setDefaultLocale(locale);
	}
}
