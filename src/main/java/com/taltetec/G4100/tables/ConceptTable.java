package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ConceptTable extends BaseTable {

	public ConceptTable(DatabaseSession session) {
		super(session, "conceptos", Messages.get("conceptos"), 
					true, 136L);
		displayName = Messages.get("concepto");
	}
	
	/**
	 * Slot 135 is one below the 136 given to the constructor.
	 */
	public static ConceptTable getInstance() {
		return (ConceptTable) DatabaseSession.getInstance().baseTables.get(135);
	}
	
	@Override
	public void defineFields() {
		// The accounting link is added first, so nombre is field 1. selectedIndex and the
		// read-only flags depend on that order.
		addField(new ListField(this, "id_contabilidad", Messages.get("contabilidad"), 
				Tables.registry.get(131)));
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		selectedIndex = 1;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		// Adds the contabilidad_por_defecto parameter to this table's subtotals.
		subtotals.add(Tables.subtotals.findDescriptor("contabilidad_por_defecto"));
	}
	
	@Override
	public void addRelations() {
		addRelation(new FilterColumn(Tables.registry.get(137), 
				(ListField) Tables.registry.get(137).getField(2)));
		super.addRelations();
	}
	
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ConceptTable instance() {
		return getInstance();
	}

	/** Field 0, the accounting (contabilidad) the record belongs to: the key the accounting
	 * postings filter by, under the name its callers use. */
	public ListField getAccountingField() {
		return (ListField) getField(0);
	}

	/** Same as {@link #getAccountingField()}: the postings name the accounting by its agent
	 * or company key. */
	public ListField getAgentField() {
		return getAccountingField();
	}

	public ListField getCompanyField() {
		return getAccountingField();
	}

	/**
	 * The concept's code, read as the type of the ledger lines that use it: an odd code posts to
	 * the debit, an even one to the credit (the ledger imports create concept 1 for the debit and 2
	 * for the credit lines).
	 */
	public CodeField getTypeField() {
		return getAuxiliaryField();
	}

	/** Same as {@link #getAccountingField()}: callers name the accounting its book. */
	public ListField getBookField() {
		return getAccountingField();
	}
}
