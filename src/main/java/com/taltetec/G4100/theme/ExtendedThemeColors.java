/*
 * Extends the base theme palette with three more colours and an animation flag.
 */
package com.taltetec.G4100.theme;

import java.awt.Color;

public class ExtendedThemeColors extends ThemeColors {
	public Color accent;
	public Color thumb;
	public Color track;
	public boolean animated;
}
