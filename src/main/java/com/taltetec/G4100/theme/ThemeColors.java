package com.taltetec.G4100.theme;

import java.awt.Color;

/**
 * Plain holder of colours and flags for a themed control.
 */
public class ThemeColors {
	public Color background;
	public Color foreground;
	public Color border;
	public boolean rounded;
	public Color highlight;
	public Color selection;
	public Color hover;
	public boolean enabled;
	public Color disabledText;
	public Color disabledBackground;

	/** Filled and hollow colours of two-tone widgets (ratings, charts, paged menus) and their dark shade. */
	public Color primary;
	public Color secondary;
	public Color dark;
	/** Tint of the icons drawn on this palette, and whether they are lightened first (light themes). */
	public Color iconColor;
	public boolean recolorIcons;
	/** Other name of recolorIcons, read as IconLoader's lighten flag. */
	public boolean filled;
	/** Text colour of a selected control. */
	public Color selectedForeground;
	/** Colours of the previous and next page arrows of paged menus. */
	public Color previousPage;
	public Color nextPage;

	/**
	 * Fills the derived colours from the ones each theme sets: the highlight is the filled colour,
	 * the background the hollow one and the selection the dark shade.
	 */
	public void deriveColors(boolean lightTheme) {
		primary = highlight;
		secondary = background;
		dark = selection;
		iconColor = foreground;
		recolorIcons = filled = lightTheme;
		selectedForeground = selection;
		previousPage = foreground;
		nextPage = background;
	}
}
