package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ReferenceField;

/**
 * Base of the purchase document line tables (budgets, orders, delivery notes and invoices of
 * purchases), the lines of a SalesDocument header. Each subclass names its header in
 * defineFields through initHeaderFields, which adds the same line fields 0 to 19 as the sales
 * lines (DocumentLines), with the purchase decimals and, as field 15, the "marcada" flag in place
 * of the sales lines' certificate.
 */
public abstract class PurchaseDocumentLineTable extends BaseTable {

	/** The header table the lines belong to, set by initHeaderFields. */
	public SalesDocument header;

	public PurchaseDocumentLineTable(DatabaseSession session, String name, String title, long id) {
		super(session, name, title, false, id);
	}

	/**
	 * Sets the header and adds line fields 0 to 19 (see DocumentLines.initHeaderFields).
	 */
	protected void initHeaderFields(SalesDocument header) {
		this.header = header;
		// Field 15 of purchase lines is the mark the documents filter and count the handled lines by.
		DocumentLines.addLineFields(this, header, "decimales_cantidades_compras", "decimales_precios_compras",
				new ReferenceField(this, "marcada", Messages.get("gestionada"), new BooleanValue(false)));
	}

	/** The header table of these lines. */
	public SalesDocument getHeaderTable() {
		return header;
	}

	public SalesDocument getHeader() {
		return header;
	}

	/** getItem(int) under the name the purchase documents use for line fields. */
	public Field getLineField(int index) {
		return getItem(index);
	}

	/** Line field 12, the position that orders the lines of a document. */
	public Field getOrderField() {
		return getItem(12);
	}

	/** getOrderField under the name the copy of a document reads its lines in order by. */
	public Field getSectionKey() {
		return getOrderField();
	}

	/** The purchase invoice lines (lookup index 128). */
	public static PurchaseDocumentLineTable getInstance() {
		return (PurchaseDocumentLineTable) DatabaseSession.getInstance().sessionHelper.getComponent(128);
	}
}
