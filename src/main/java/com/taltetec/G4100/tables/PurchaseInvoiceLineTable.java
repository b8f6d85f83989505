package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.filter.FilterCondition;

import java.util.Vector;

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
		// The header is the PurchaseInvoice table at index 129. Invoice lines are not handed on,
		// so field 15 is the special VAT rate, which the invoice sums per rate into its iva_especial.
		super.initHeaderFields((PurchaseInvoice)context.sessionHelper.getComponent(129),
				new NumberField(this, "tipo_especial", Messages.format("tipo_porcentaje_De1", new String[]{Messages.get("IVAEspecial")}),
						((Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()).intValue()));
	}

	/** The special rate recalculates the invoice too. */
	@Override
	public void addRelations()
	{
		super.addRelations();
		Vector v0=new Vector();
		v0.add(getItem(15));
		addSource(header,new FilterCondition(getItem(0)),0,v0);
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
