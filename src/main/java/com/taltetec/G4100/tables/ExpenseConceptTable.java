/*
 * Holds expense concepts. Each row has a name, an iva_habitual rate, a deductible percentage,
 * notes and an account looked up in the table at 133. The rate column takes its decimal count and
 * default from Tables.subtotals, so those settings must be loaded before defineFields runs.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ExpenseConceptTable extends AttachmentBaseTable {

	public ExpenseConceptTable(DatabaseSession session) {
		super(session, "conceptos_gastos", Messages.get("conceptosDeGastos"), true, 
					187L);
	}

	public static ExpenseConceptTable getInstance() {
		return (ExpenseConceptTable) DatabaseSession.getInstance().baseTables.get(186);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		
		// The casts throw ClassCastException if the stored settings are not an Integer and a
		// CurrencyValue. A null from findValue makes getValue throw NullPointerException.
		addField(new NumberField(this, "iva_habitual", Messages.get("IVAHabitual"), 
					((Integer) Tables.subtotals.findValue("decimales_porcentaje_iva").getValue()).intValue(), 
					(CurrencyValue) Tables.subtotals.findValue("iva_por_defecto")));
		// The second argument matches the field's two decimals, so 10000 reads as 100.00 and a new
		// row starts fully deductible.
		addField(new NumberField(this, "por_deducible", "% " + Messages.get("deducible"), 
				2, new CurrencyValue(10000L, 2)));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new LookupField(this, "cuenta_contable", Messages.get("cuentaContable"), 
				15, 10, Tables.registry.get(133)));
		// nombre is selected; nombre and iva_habitual are read-only, and the other columns stay
		// editable.
		selectedIndex = 0;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
	}
	
	@Override
	public void addRelations() {
		addRelation(new FilterColumn(Tables.registry.get(185), 
			(ListField) Tables.registry.get(185).getField(1), false));
		super.addRelations();
	}	
}
