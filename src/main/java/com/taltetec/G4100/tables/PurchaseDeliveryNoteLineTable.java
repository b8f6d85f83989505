package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de entradas, the purchase delivery notes (lookup index 126), the lines of DeliveryNotes.
 */
public class PurchaseDeliveryNoteLineTable extends PurchaseDocumentLineTable {

	public PurchaseDeliveryNoteLineTable(DatabaseSession session)
	{
		// The id is the lookup index plus one: 127 for index 126; the header follows at index 127.
		super(session,"lalbaranesC",Messages.format("lineasDe1",
				new String[]{Messages.get("entradas")}), 127L);
	}

	@Override
	public void defineFields()
	{
		// The header is the DeliveryNotes table at index 127.
		super.initHeaderFields((DeliveryNotes)context.sessionHelper.getComponent(127));
	}

	/**
	 * Registers the header refresh fed by the lines: variable 1 recounts the lines marked in
	 * field 15 into the traceability situation of the document.
	 */
	@Override
	public void addRelations()
	{
		super.addRelations();

		Vector v0=new Vector();
		v0.add(getItem(0));
		v0.add(getItem(15));
		addSource(header,new FilterCondition(getItem(0)),1,v0);

		// The article's stock (0), last movement date (1) and cost (2) follow its received lines,
		// as the line editor refreshes them itself after writing a kit's lines with the refreshes off.
		DocumentLines.followArticle(this, 3, 1, 2, 3, 4, 5, 8, 9);
	}

	/** The lines at index 126. */
	public static PurchaseDeliveryNoteLineTable getInstance() {
		return (PurchaseDeliveryNoteLineTable)DatabaseSession.getInstance().sessionHelper.getComponent(126);
	}

	/** Same as {@link #getInstance()}, under the name the line listings menu uses. */
	public static PurchaseDeliveryNoteLineTable getLinesInstance() {
		return getInstance();
	}
}
