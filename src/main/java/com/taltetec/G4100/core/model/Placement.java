/*
 * Describes an item placed at a column, row and level under a label, with optional style, caption,
 * binding and source and four vectors of related objects. It serves as its own drag-and-drop
 * payload under a TpvFlavor and sorts by column, then row. Equality uses the label and all three
 * coordinates, while ordering ignores level and label, so compareTo can return 0 for placements
 * that are not equal.
 */
package com.taltetec.G4100.core.model;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.transfer.TpvFlavor;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

public class Placement extends ImageTransferable implements Comparable
{
	public int column;

	public int row;

	public int level;

	public String label;

	public LabelValue owner;

	public ImageValue style;

	public String caption;

	public CurrencyValue binding;

	public LongValue source;

	public boolean visible;

	public Vector children;

	public Vector parents;

	public Vector ports;

	public Vector links;

	public Placement(int column, int row, int level, String label)
	{
		super();

		this.style = null;
		this.caption = null;
		this.binding = null;
		this.source = null;
		this.visible = false;
		this.children = new Vector();
		this.parents = new Vector();
		this.ports = new Vector();
		this.links = new Vector();

		this.column = column;
		this.row = row;
		this.level = level;
		this.label = label;
	}

	/**
	 * The copy is shallow: the four vectors are shared, so adding a child through the copy also
	 * changes the original.
	 */
	public Placement copy()
	{
		Placement result = new Placement(column, row, level, label);

		result.style = style;
		result.caption = caption;
		result.binding = binding;
		result.source = source;
		result.visible = visible;
		result.children = children;
		result.parents = parents;
		result.ports = ports;
		result.links = links;

		return result;
	}

	/**
	 * Column decides first; for (2,5) against (2,7) the columns tie and the row comparison gives a
	 * negative result.
	 */
	public int compareByPosition(Placement p)
	{
		int compare = Integer.compare(this.column, p.column);

		if (compare != 0)
		{
			return compare;
		}
		else
		{
			return Integer.compare(this.row, p.row);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Placement)
		{
			Placement d = (Placement) o;

			// A null label makes this throw a NullPointerException.
			return (label.equals(d.label) && column == d.column && row == d.row && level == d.level);
		}
		else
		{
			return super.equals(o);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { new TpvFlavor() };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (flavor instanceof TpvFlavor)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the placement itself for any flavor, without checking it.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor)
	{
		return this;
	}

	@Override
	public Image getImage2()
	{
		return null;
	}

	@Override
	public Object clone()
	{
		return copy();
	}

	@Override
	public int compareTo(Object o)
	{
		return compareByPosition((Placement) o);
	}
}
