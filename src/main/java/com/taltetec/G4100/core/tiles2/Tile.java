/*
 * A tile with id, kind, rank, size and image index, which loads a JPEG chosen by its index only
 * when the index is below 9.
 */
package com.taltetec.G4100.core.tiles2;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.icons.IconLoader;

public class Tile implements Comparable
{
	public int id = 0;

	public int kind = 0;

	public int rank = 1;

	public int width = 100;

	public int height = 100;

	public int index = 0;

	public ImageValue image = null;

	public int compareRank(Tile l)
	{
		// The arguments are swapped so higher ranks sort first: rank 5 comes before rank 2.
		return Integer.compare(l.rank, this.rank);
	}

	@Override
	public int compareTo(Object o)
	{
		return compareRank((Tile) o);
	}

	public void loadImage()
	{
		if (index < 9)
		{

			this.image = IconLoader.load("tpv_f" + index + ".jpg");
		}
	}
}
