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
}
