package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles a transferred item by showing the first matching value from a catalog.
 */
class PickFirstClickHandler extends PointHandler
{
	final CatalogBase source;
	final ListEditor owner;

	PickFirstClickHandler(ListEditor editor, CatalogBase catalog)
	{
		owner = editor;
		source = catalog;
	}

	@Override
	public void handle(Object item, Point point)
	{
		// Any item other than an ImageTransferable throws ClassCastException here.
		ImageTransferable transferable = (ImageTransferable) item;

		// Condition on the auxiliary field
		Vector attachFilter = new Vector();
		// The catalog must be an AttachmentBaseTable, or the casts here and below throw.
		FilterCondition attachCondition = new FilterCondition(((AttachmentBaseTable) source).getAuxiliaryField());
		attachFilter.add(attachCondition);

		// Filter on the code field with the transferred items
		Vector filter = new Vector();
		FilterCondition fc = new FilterCondition(((AttachmentBaseTable) source).getCodeField());
		FilterNode fn = new FilterNode(fc, transferable.items);
		filter.add(fn);

		// Only the first record is needed
		Iterator i = DatabaseSession.getInstance().queryFirst((AttachmentBaseTable) source, attachFilter, filter, 1).iterator();
		// The query asks for at most one row. With no match the editor text is left unchanged.
		if (i.hasNext())
		{
			Vector record = (Vector) i.next();
			// Only the first column of the row is displayed.
			owner.editor.setDisplayText(((Value) record.firstElement()).asText());
		}
	}
}
