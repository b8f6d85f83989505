/*
 * Wraps a vector of entries; two lists are equal when they hold the same entries in any order.
 */
package com.taltetec.G4100.core.model;

import java.util.Collections;
import java.util.Vector;

public class ItemList
{
	public Vector entries;

	public ItemList()
	{
		this.entries = new Vector();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ItemList)
		{
			ItemList e = (ItemList) o;

			// Both vectors are sorted in place, so calling equals reorders both lists.
			Collections.sort(entries);
			Collections.sort(e.entries);

			return (this.entries.equals(e.entries));
		}
		else
		{
			return super.equals(o);
		}
	}
}
