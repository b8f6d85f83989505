/*
 * Mutable holder for one cell's style: alignment, padding, margin, a weight of 1, size, colours, a
 * title and a record id.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;

class CellStyle2 {
	public int alignment = 0;
	public int padding = 0;
	public int margin = 0;
	public int weight = 1;
	public int width;
	public int height;
	public Color borderColor;
	public Color fillColor;
	public String title;
	public LongValue recordId;

	/**
	 * Both colours come from the theme, border from the field background and fill from the
	 * foreground colour.
	 */
	CellStyle2() {
		this.borderColor = ThemeManager.fieldBackground;
		this.fillColor = ThemeManager.foregroundColor;
	}
}
