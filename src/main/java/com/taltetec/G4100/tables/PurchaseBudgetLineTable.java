package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de presupuestos de compras (lookup index 122), the lines of PurchaseBudgetDocument.
 */
public class PurchaseBudgetLineTable extends PurchaseDocumentLineTable {

	public PurchaseBudgetLineTable(DatabaseSession session)
	{
		// The id is the lookup index plus one: 123 for index 122; the header follows at index 123.
		super(session,"lpresupuestosC",Messages.format("lineasDe1",
				new String[]{Messages.get("presupuestosDeCompras")}), 123L);
	}

	@Override
	public void defineFields()
	{
		// The header is the PurchaseBudgetDocument table at index 123.
		super.initHeaderFields((PurchaseBudgetDocument)context.sessionHelper.getComponent(123));
	}

	/** The lines at index 122. */
	public static PurchaseBudgetLineTable getInstance() {
		return (PurchaseBudgetLineTable)DatabaseSession.getInstance().sessionHelper.getComponent(122);
	}

	/** Same as {@link #getInstance()}, under the name the line listings menu uses. */
	public static PurchaseBudgetLineTable getLinesInstance() {
		return getInstance();
	}
}
