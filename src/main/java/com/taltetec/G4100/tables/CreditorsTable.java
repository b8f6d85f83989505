/*
 * Defines a creditors table built around a person from table 57. It holds a reference, an agent, a
 * payment method, a bank account and BIC, notes, a withholding percentage, an account code tied to
 * table 133 and an expense category. The reference is both the selected field and the only
 * read-only one. Its relations put two filter columns, over tables 184 and 78, ahead of the
 * attachment relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class CreditorsTable extends AttachmentBaseTable{

	public CreditorsTable(DatabaseSession session){
		super(session,"acreedores",Messages.get("acreedores"),true,154L);
		this.displayName=Messages.get("acreedor");
	}	

	public static CreditorsTable getInstance(){
		return (CreditorsTable)DatabaseSession.getInstance().sessionHelper.getTable(153);
	}
	
	@Override
	public void defineFields(){
		addItem(new LookupField(this,"referencia",Messages.get("referencia"),80));
		addItem(new ListField(this,"id_persona",Messages.get("persona"),Tables.DefinitionRegistry.getTable(57)));
		addItem(new ListField(this,"id_agente_responsable",Messages.get("agente"),Tables.DefinitionRegistry.getTable(67)));
		addItem(new ListField(this,"id_forma_pago",Messages.get("formaDePago"),Tables.DefinitionRegistry.getTable(56)));
		// The bank account allows up to 34 characters and the BIC up to 11, which are the maximum
		// lengths of an IBAN and a BIC.
		addItem(new LookupField(this,"iban",Messages.get("cuentaBancaria"),34, 2));
		addItem(new LookupField(this,"iban_bic",Messages.get("codigoBIC"),11));
		addItem(new TextField(this,"notas",Messages.get("notas")));
		addItem(new NumberField(this,"porcentaje_retencion",Messages.format("porcentajeDe1",new String[]{Messages.get("retencion")})));
		addItem(new LookupField(this,"cuenta_contable",Messages.get("cuentaContable"),15, 10, Tables.DefinitionRegistry.getTable(133)));
		addItem(new ListField(this,"categoria_gasto",Messages.format("categoriaDe1",new String[]{Messages.get("gasto")}),Tables.DefinitionRegistry.getTable(161)));
		selectedIndex=0;
		getItem(0).setReadOnly(true);
	}
	
	@Override
	public void addRelations(){
		// These are added before super.addRelations(), so they come ahead of Section's actions and
		// the three attachment columns. Item 2 of table 184 and item 17 of table 78 must be
		// ListFields, or the casts fail.
		addAction(new FilterColumn(Tables.DefinitionRegistry.getTable(184),(ListField)Tables.DefinitionRegistry.getTable(184).getItem(2),false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.getTable(78),(ListField)Tables.DefinitionRegistry.getTable(78).getItem(17),false));
		super.addRelations();
	}

	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static CreditorsTable instance() {
		return getInstance();
	}
}
