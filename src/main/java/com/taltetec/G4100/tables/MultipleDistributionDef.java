package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Enlace entre una distribución múltiple y las distribuciones que forman parte de ésta.
 */

public class MultipleDistributionDef extends Section {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public MultipleDistributionDef(DatabaseSession session) {

		// The id 39 is one more than slot 38. The table is hidden and marked checked.
		super(session,"distribuciones_multiples",Messages.get("distribucionMultiple"),false,39L);
        visible=false;
		checked=true;

	}     //MultipleDistributionDef(DatabaseSession)

	public static MultipleDistributionDef getInstance() {

        return (MultipleDistributionDef)DatabaseSession.getInstance().sessionHelper.getTable(38);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Both fields point to table 6, so each row links one distribution of that table to
		// another. Both are read-only.
		addItem(new ListField(this,"id_distribucion_multiple",Messages.get("distribucionMultiple"),RoleHiddenFieldsTable.CodeTable.getTable(6)));
		addItem(new ListField(this,"id_distribucion_simple",Messages.get("distribuciones"),RoleHiddenFieldsTable.CodeTable.getTable(6)));
        getItem(0).setReadOnly(true);
        getItem(1).setReadOnly(true);

	}     //defineFields()

}     //MultipleDistributionDef
