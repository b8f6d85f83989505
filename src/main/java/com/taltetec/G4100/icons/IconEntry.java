/*
 * Cache entry for IconLoader: the parameters an icon was built from plus the resulting image, with
 * equality over the parameters alone so a lookup finds the built icon.
 */
package com.taltetec.G4100.icons;

import com.taltetec.G4100.datetime.ImageValue;

import java.awt.Color;

public class IconEntry {
	public String path;
	public int width;
	public int height;
	public boolean grayscale;
	public Color tint;
	public ImageValue icon;
	public boolean checkmarked;
	public Color checkTint;

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof IconEntry)) return false;
		// Tints match when both are null or equal; checkTint only counts when checkmarked is set.
		return ((IconEntry) o).path.equals(path) && ((IconEntry) o).width == width && ((IconEntry) o).height == height && ((IconEntry) o).grayscale == grayscale && (((IconEntry) o).tint == null && tint == null || ((IconEntry) o).tint != null && ((IconEntry) o).tint.equals(tint)) && ((IconEntry) o).checkmarked == checkmarked && (!checkmarked || (((IconEntry) o).checkTint == null && checkTint == null || ((IconEntry) o).checkTint != null && ((IconEntry) o).checkTint.equals(checkTint)));
	}
}
