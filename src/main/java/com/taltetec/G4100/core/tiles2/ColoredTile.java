/*
 * A tile that adds variant, text, timestamp and tint, and loads a PNG chosen by its index, tinted
 * with its color.
 */
package com.taltetec.G4100.core.tiles2;

import com.taltetec.G4100.icons.IconLoader;

import java.awt.Color;

public class ColoredTile extends Tile
{
	public int variant = 0;

	public String text = "";

	public long timestamp = 0;

	public Color tint = Color.WHITE;

	@Override
	public void loadImage()
	{
		this.image = IconLoader.load("tpv_" + index + ".png", 0, 0, false, tint);
	}
}
