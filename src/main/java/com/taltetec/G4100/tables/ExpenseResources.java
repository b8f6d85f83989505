package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que relaciona qué gastos pueden afectar a qué recursos
 */
public class ExpenseResources extends Section {

	/** Crea una nueva instancia de ExpenseResources 
	 * @param dbSession Sesión de datos con la que está asociada esta tabla 
	 */
	public ExpenseResources(DatabaseSession dbSession) {
		super(dbSession, "gastos_recursos", Messages.get("gastos") + " - " + Messages.get("recursos"), false, 391L);
	}

	/**
	 * Returns the table registered in the session under 390, one less than the 391 passed to the
	 * constructor.
	 */
	public static ExpenseResources getInstance() {
		return (ExpenseResources) DatabaseSession.getInstance().sessionHelper.getSection(390);
	}

	/**
	 * Define los campos de la tabla gastos_recursos
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "gasto", Messages.get("gasto"), Tables.DefinitionRegistry.getSection(184)));
		addItem(new ListField(this, "recurso", Messages.get("recurso"), Tables.DefinitionRegistry.getSection(302)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}

	/**
	 *  Devuelve un vector con los campos que referencian a una ficha de esta sección
	 */
	@Override
	public Vector getReferencedFields() {
		// Unlike the other link tables here, the referenced field is index 1, the resource, not
		// the expense at index 0.
		Vector listFields= new Vector();
		listFields.add((ListField)getItem(1));
		return listFields;
	}

}
