package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de pedidos a proveedor (lookup index 124), the lines of PurchaseOrderDocument.
 */
public class PurchaseOrderLineTable extends PurchaseDocumentLineTable {

	public PurchaseOrderLineTable(DatabaseSession session)
	{
		// The id is the lookup index plus one: 125 for index 124; the header follows at index 125.
		super(session,"lpedidosC",Messages.format("lineasDe1",
				new String[]{Messages.get("pedidosAProveedor")}), 125L);
	}

	@Override
	public void defineFields()
	{
		// The header is the PurchaseOrderDocument table at index 125.
		super.initHeaderFields((PurchaseOrderDocument)context.sessionHelper.getComponent(125));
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
	}

	/** The lines at index 124. */
	public static PurchaseOrderLineTable getInstance() {
		return (PurchaseOrderLineTable)DatabaseSession.getInstance().sessionHelper.getComponent(124);
	}

	/** Same as {@link #getInstance()}, under the name the line listings menu uses. */
	public static PurchaseOrderLineTable getLinesInstance() {
		return getInstance();
	}
}
