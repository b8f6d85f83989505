/*
 * Loads one plan's title, image label and tile rows from the database in the constructor, and
 * writes them back in saveTiles. The constructor turns each row into a Tile or ColoredTile, loads
 * its image and collects the distinct timestamps of colored tiles in tileEntries. saveTiles
 * updates the plan's image link when needed, then deletes every tile row of the plan and inserts
 * one row per entry of tiles, so the stored rows end up matching the list, even when it is empty.
 * Both methods address the plan by the id they are given.
 */
package com.taltetec.G4100.core.tiles2;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.access.DatabaseSession;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

public class TileStore
{
	public String title;

	public Tile selected = null;

	public Vector tiles = new Vector();

	public LabelValue primary;

	/**
	 * Set to the same object as primary at load, so the two stay equal unless primary is given
	 * another object; saveTiles uses this to notice a new image.
	 */
	LabelValue secondary;

	public Vector tileEntries = new Vector();

	/** Other name of tileEntries: the keys of the records the plan's tiles stand for. */
	public Vector selection = tileEntries;

	/** The plan's title, as the paging bar shows it in place of a page number. */
	public String current;

	public TileStore(LongValue id)
	{
		Vector filters = new Vector();

		filters.add(new FilterCondition(Blueprint.getBlueprintsInstance().getItem(1)));
		filters.add(new FilterCondition(Blueprint.getBlueprintsInstance().getItem(0)));

		Vector currentValues = DatabaseSession.getInstance().queryByAgent(Blueprint.getBlueprintsInstance(), filters, id);

		// The first value of the Blueprint query is the image label, the second the title.
		this.secondary = this.primary = (LabelValue) currentValues.firstElement();
		this.title = ((Value) currentValues.elementAt(1)).asText();
		this.current = this.title;

		Vector projection = new Vector();

		// Result columns follow this order: row index 0 is item 1, the type flag; 1 to 6 are id,
		// kind, rank, width, height and image index; 7 to 10 hold the colored-tile fields.
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(1)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(2)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(3)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(4)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(5)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(6)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(7)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(8)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(9)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(10)));
		projection.add(new FilterCondition(ElementosPlanos.getInstance().getItem(11)));

		Vector selectors = new Vector();

		// Only rows whose item 0 equals the plan id are read.
		selectors.add(new FilterNode(new FilterCondition(ElementosPlanos.getInstance().getItem(0)), id));

		Vector tmp = DatabaseSession.getInstance().queryFromStart(ElementosPlanos.getInstance(), projection, selectors);

		for (Iterator ci = tmp.iterator(); ci.hasNext();)
		{
			Vector v = (Vector) ci.next();

			Tile t;

			// the first column tells plain tiles (0) from colored ones
			if (((IntValue) v.elementAt(0)).getInteger().intValue() == 0)
			{
				t = new Tile();
			}
			else
			{
				t = new ColoredTile();
			}

			t.id = ((IntValue) v.elementAt(1)).getInteger().intValue();
			t.kind = ((IntValue) v.elementAt(2)).getInteger().intValue();
			t.rank = ((IntValue) v.elementAt(3)).getInteger().intValue();
			t.width = ((IntValue) v.elementAt(4)).getInteger().intValue();
			t.height = ((IntValue) v.elementAt(5)).getInteger().intValue();
			t.index = ((IntValue) v.elementAt(6)).getInteger().intValue();

			// Columns 7 to 10 are read only for colored tiles; the tint comes from a packed RGB
			// int, and Color(int) ignores the top byte, so a saved white, getRGB() = -1, reads
			// back as opaque white.
			if (((IntValue) v.elementAt(0)).getInteger().intValue() > 0)
			{
				((ColoredTile) t).variant = ((IntValue) v.elementAt(7)).getInteger().intValue();

				((ColoredTile) t).text = ((TextValue) v.elementAt(8)).getText();
				((ColoredTile) t).timestamp = ((ReferenceValue) v.elementAt(9)).getKey().getLong().longValue();

				((ColoredTile) t).tint = new Color(((IntValue) v.elementAt(10)).getInteger().intValue());

				// Each timestamp is added once, in order of first appearance.
				if (!tileEntries.contains(new LongValue(((ColoredTile) t).timestamp)))
				{
					tileEntries.add(new LongValue(((ColoredTile) t).timestamp));
				}
			}

			// The image is loaded only after index is set, as both loadImage variants name the
			// file from it.
			t.loadImage();

			tiles.add(t);
		}
	}

	public void saveTiles(LongValue id)
	{
		Vector detailFilters = new Vector();

		detailFilters.add(Blueprint.getBlueprintsInstance().getItem(1));

		// With image data present, the link is rewritten only when primary no longer equals
		// secondary or has key 0; an unchanged, stored image causes no write.
		if (primary.data != null)
		{
			if (!primary.equals(secondary) || primary.key.getLong().longValue() == 0)
			{
				// an image without a key is stored first to obtain one
				if (primary.key.getLong().longValue() == 0)
				{
					Vector f = new Vector();

					Vector p = new Vector();

					f.add(Images.getInstance().getItem(0));

					p.add(primary.data);

					// The returned value becomes the image key used for the link below.
					primary.key = DatabaseSession.getInstance().firstRecord(Images.getInstance(), f, p, true);
				}

				Vector topLevels = new Vector();

				topLevels.add(primary.key);

				DatabaseSession.getInstance().updateLinks(Blueprint.getBlueprintsInstance(), id, detailFilters, topLevels);
			}
		}
		else if (!secondary.isEmpty())
		{
			// With no image data and a non-empty secondary, the link is set to key 0.
			Vector n = new Vector();

			n.add(new LongValue(0L));

			DatabaseSession.getInstance().updateLinks(Blueprint.getBlueprintsInstance(), id, detailFilters, n);
		}

		Vector topLevels = new Vector();

		topLevels.add(new FilterNode(new FilterCondition(ElementosPlanos.getInstance().getItem(0)), id));

		// Deleting first means tiles removed from the list disappear from storage.
		DatabaseSession.getInstance().removeRecords(ElementosPlanos.getInstance(), topLevels);

		Vector v1 = new Vector();

		// Column order here must match the value order built for each tile: plan id, tile id,
		// kind, rank, width, height, index, type flag, then variant, text, timestamp and tint,
		// which agrees with how the constructor reads them back.
		v1.add(ElementosPlanos.getInstance().getItem(0));

		v1.add(ElementosPlanos.getInstance().getItem(2));
		v1.add(ElementosPlanos.getInstance().getItem(3));
		v1.add(ElementosPlanos.getInstance().getItem(4));
		v1.add(ElementosPlanos.getInstance().getItem(5));
		v1.add(ElementosPlanos.getInstance().getItem(6));
		v1.add(ElementosPlanos.getInstance().getItem(7));

		v1.add(ElementosPlanos.getInstance().getItem(1));
		v1.add(ElementosPlanos.getInstance().getItem(8));
		v1.add(ElementosPlanos.getInstance().getItem(9));
		v1.add(ElementosPlanos.getInstance().getItem(10));
		v1.add(ElementosPlanos.getInstance().getItem(11));

		for (Iterator ci = tiles.iterator(); ci.hasNext();)
		{
			Tile t = (Tile) ci.next();

			Vector v2 = new Vector();

			v2.add(id);

			v2.add(new IntValue(t.id));
			v2.add(new IntValue(t.kind));
			v2.add(new IntValue(t.rank));
			v2.add(new IntValue(t.width));
			v2.add(new IntValue(t.height));
			v2.add(new IntValue(t.index));

			if (t instanceof ColoredTile)
			{
				v2.add(new IntValue(1));

				v2.add(new IntValue(((ColoredTile) t).variant));

				v2.add(new TextValue(((ColoredTile) t).text));
				v2.add(new LongValue(((ColoredTile) t).timestamp));

				v2.add(new IntValue(((ColoredTile) t).tint.getRGB()));
			}
			else
			{
				// Plain tiles store flag 0 with zero or empty placeholders, which the constructor
				// skips when it reads a flag of 0.
				v2.add(new IntValue(0));

				v2.add(new IntValue(0));
				v2.add(new TextValue(""));
				v2.add(new LongValue(0L));
				v2.add(new IntValue(0));
			}

			DatabaseSession.getInstance().firstRecord(ElementosPlanos.getInstance(), v1, v2, false);
		}
	}
}
