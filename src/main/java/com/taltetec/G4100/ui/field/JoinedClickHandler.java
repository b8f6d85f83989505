/*
 * Fills a page range editor's text from a drop: the dropped items become a code-field filter on
 * the catalog, the query runs from the start, and the first column of each returned record is
 * joined with commas. The catalog is cast to both AttachmentBaseTable and Section, so it must be
 * both.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles a transferred item by collecting the joined matching values from a catalog.
 */
class JoinedClickHandler extends PointHandler
{
	final CatalogBase source;
	final PageRangeEditor owner;

	JoinedClickHandler(PageRangeEditor editor, CatalogBase catalog)
	{
		owner = editor;
		source = catalog;
	}

	@Override
	public void handle(Object item, Point point)
	{
		ImageTransferable transferable = (ImageTransferable) item;

		// Condition on the auxiliary field
		Vector attachFilter = new Vector();
		FilterCondition attachCondition = new FilterCondition(((AttachmentBaseTable) source).getAuxiliaryField());
		attachFilter.add(attachCondition);

		// Filter on the code field with the transferred items
		Vector filter = new Vector();
		FilterCondition fc = new FilterCondition(((AttachmentBaseTable) source).getCodeField());
		// A single node matches the code field against all the transferred items at once.
		FilterNode fn = new FilterNode(fc, transferable.items);
		filter.add(fn);

		Vector result = DatabaseSession.getInstance().queryFromStart((Section) (AttachmentBaseTable) source, attachFilter, filter);
		Iterator i = result.iterator();
		StringBuilder values = new StringBuilder();
		while (i.hasNext())
		{
			Vector record = (Vector) i.next();
			// Each value is followed by ", ", so records A and B give "A, B, " until the last two
			// characters are trimmed.
			values.append(((Value) record.firstElement()).getValue()).append(", ");
		}
		// Drop the trailing separator
		if (values.length() > 0) values = new StringBuilder(values.substring(0, values.length() - 2));

		// With no matching records the text is set to an empty string.
		owner.textField.setDisplayText(values.toString());
	}
}
