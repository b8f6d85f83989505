/*
 * Describes the items that make up the annual-accounts definitions. The constructor registers the
 * table under its internal name and id 218. defineFields builds six items in a fixed order and
 * then sets flags on them by position. getReferencedFields reports item 0, the link to CodeTable
 * table 216. Every getItem index here depends on the order of the addItem calls, so inserting an
 * item shifts every flag.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;
import java.util.Vector;

/**
 * Definición de los elementos que componen las definiciones de cuentas anuales.
 */

public class BalanceSheetItemDef extends Section {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public BalanceSheetItemDef(DatabaseSession session) {

		super(session,"elementos_def_balances_situacion",Messages.get("elementos")+" - "+Messages.get("definicionesCuentasAnuales"),false,218L);

	}     //BalanceSheetItemDef(DatabaseSession)

	public static BalanceSheetItemDef getInstance() {

		// Looks up 217, one less than the id given to the constructor; every getInstance shown
		// keeps that same offset.
		return (BalanceSheetItemDef)DatabaseSession.getInstance().sessionHelper.getTable(217);

	}

	@Override
	public Vector getReferencedFields() {

		// A fresh Vector is built on each call and holds only item 0; the ListField cast holds
		// because defineFields adds that ListField first.
		Vector section=new Vector();
		section.add((ListField)getItem(0));
		return (section);

	}     //getReferencedFields()

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		addItem(new ListField(this,"id_def_balance_situacion",Messages.get("definicionesCuentasAnuales"),RoleHiddenFieldsTable.CodeTable.getTable(216)));
		addItem(new LookupField(this,"clasificacion",Messages.get("clasificacion"),20));
		addItem(new LookupField(this,"concepto",Messages.get("concepto"),80));
        addItem(new LookupField(this,"referencia",Messages.get("referencia"),20));
		addItem(new LookupField(this,"cuentas",Messages.get("cuentas"),200));
		addItem(new RelationField(this,"posicion",Messages.get("posicion"),3));
		// Selection starts on concepto at index 2, while firstItem and the lock go to posicion,
		// the last item added.
		selectedIndex=2;
		firstItem=getItem(5);
		getItem(5).setLocked(true);
		summary=(ListField)getItem(0);
		// Items 0, 1, 2 and 4 are read-only; referencia at 3 and posicion at 5 stay editable, and
		// only the link at 0 is required.
		getItem(0).setReadOnly(true);
        getItem(1).setReadOnly(true);
        getItem(2).setReadOnly(true);
        getItem(4).setReadOnly(true);
		getItem(0).setRequired(true);

	}     //defineFields()

}     //BalanceSheetItemDef
