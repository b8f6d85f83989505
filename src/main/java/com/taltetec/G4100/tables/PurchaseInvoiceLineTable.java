package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de facturas de compras (lookup index 128), the lines of PurchaseInvoice.
 */
public class PurchaseInvoiceLineTable extends PurchaseDocumentLineTable {

	public PurchaseInvoiceLineTable(DatabaseSession session)
	{
		// The id is the lookup index plus one: 129 for index 128; the header follows at index 129.
		super(session,"lfacturasC",Messages.format("lineasDe1",
				new String[]{Messages.get("facturasDeCompras")}), 129L);
	}

	@Override
	public void defineFields()
	{
		// The header is the PurchaseInvoice table at index 129.
		super.initHeaderFields((PurchaseInvoice)context.sessionHelper.getComponent(129));
	}

	/** The lines at index 128. */
	public static PurchaseInvoiceLineTable getInstance() {
		return (PurchaseInvoiceLineTable)DatabaseSession.getInstance().sessionHelper.getComponent(128);
	}

	/** Same as {@link #getInstance()}, under the name the line listings menu uses. */
	public static PurchaseInvoiceLineTable getLinesInstance() {
		return getInstance();
	}
}
