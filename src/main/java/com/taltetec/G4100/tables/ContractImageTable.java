package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;

import java.util.Vector;

/**
 * Esta clase gestiona las imágenes de los contratos que se hayan almacenado
 */
public class ContractImageTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "documento", Messages.get("contrato"), Tables.DefinitionRegistry.getTable(100)));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		addItem(new ListField(this, "imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getTable(3)));
		// Item 1 is posicion, which is locked, read-only and used as firstItem. Item 0, the
		// contract, is the summary, so it must stay a ListField or the cast throws.
		getItem(1).setLocked(true);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		firstItem=getItem(1);
		summary=(ListField)getItem(0);
	}
	
	/**
	 * Returns a new Vector holding only the contract field, item 0.
	 */
	@Override
	public Vector getReferencedFields()
	{
		Vector referencedFields=new Vector();
		referencedFields.add((ListField)getItem(0));
		return referencedFields;
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public ContractImageTable(DatabaseSession session)
	{
		super(session, "contratosV_imagenes", Messages.get("imagenesDe1", new String[]{Messages.get("contratos")}), false, 376);
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static ContractImageTable getInstance()
	{
		// Slot 375 is one below the class key 376 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (ContractImageTable)DatabaseSession.getInstance().sessionHelper.getTable(375);
	}
}
