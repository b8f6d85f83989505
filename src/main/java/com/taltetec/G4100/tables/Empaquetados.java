/*
 * Describes the packagings of an artículo: the artículo, a packaging name, a barcode, a cantidad
 * and unidades. The decimal places for the two numeric columns are read from
 * RoleHiddenFieldsTable.settings while the fields are defined. The first four columns are then
 * locked.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class Empaquetados extends Section {
	public Empaquetados(DatabaseSession sesion) {
		super(sesion, "empaquetados", Messages.get("empaquetados"), true, 86L);

	}

	public static Empaquetados getInstance() {
		return (Empaquetados) DatabaseSession.getInstance().sessionHelper.getById(85);
	}

	@Override
	public void defineFields() {

		ListField campoIdArticulo = new ListField(this, "id_articulo", Messages.get("articulo"),
				RoleHiddenFieldsTable.CodeTable.getById(64));
		addItem(campoIdArticulo);

		LookupField campoEmpaquetado = new LookupField(this, "empaquetado",
				Messages.get("empaquetado"), 20);
		addItem(campoEmpaquetado);

		LookupField campoCodigoBarras = new LookupField(this, "codigo_barras",
				Messages.get("codigoBarras"), 40);
		addItem(campoCodigoBarras);

		// decimales tomados de la configuración
		DecimalField campoUnidades = new DecimalField(this, "cantidad", Messages.get("cantidad"),
				((Integer) RoleHiddenFieldsTable.settings.getByName("decimales_cantidades_empaquetado").getValue()).intValue());
		addItem(campoUnidades);

		// Same pattern as above, but reading decimales_unidades. Changing that setting changes the
		// scale of this column the next time the fields are defined.
		DecimalField campoConversion = new DecimalField(this, "unidades", Messages.get("unidades"),
				((Integer) RoleHiddenFieldsTable.settings.getByName("decimales_unidades").getValue()).intValue());
		addItem(campoConversion);

		// Index 1 is empaquetado, the packaging name.
		selectedIndex = 1;

		// Indexes 0 to 3 are id_articulo, empaquetado, codigo_barras and cantidad. Index 4,
		// unidades, stays editable.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);

	}

}
