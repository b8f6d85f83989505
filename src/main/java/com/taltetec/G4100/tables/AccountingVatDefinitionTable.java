package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

import java.util.Vector;

/**
 * Esta clase gestiona el acceso a IVA de las definiciones de asientos del sistema
 */
public class AccountingVatDefinitionTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, 
							  "id_def_balance_aa",
							  Messages.get("definicionesAsientos"), 
							  Tables.DefinitionRegistry.getTable(241)
							 )
			   );
		addItem(new LookupField(this, "base", Messages.get("base"), 80));
		addItem(new LookupField(this, "tipo", Messages.get("tipo"), 80));
		addItem(new LookupField(this, "iva", Messages.get("IVA"), 80));
		addItem(new LookupField(this, "apartado", Messages.get("apartado"), 80));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		// Indices follow the addItem order. Item 1, base, is the selected column, and item 5,
		// posicion, is locked and first. Item 0, the header link, is the summary and must stay a
		// ListField for the cast. Items 0 to 4 are read-only.
		selectedIndex=1;
		firstItem=getItem(5);
		summary=(ListField)getItem(0);
		getItem(5).setLocked(true);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
	}
	
	/**
	 * Returns a new Vector holding only the header link, item 0.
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
	public AccountingVatDefinitionTable(DatabaseSession session)
	{
		super(session, "def_aa_iva", Messages.get("definicionesAsientos") + " - " + Messages.get("IVA"), false, 245);
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static AccountingVatDefinitionTable getInstance()
	{
		// Slot 244 is one below the class key 245 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (AccountingVatDefinitionTable)DatabaseSession.getInstance().sessionHelper.getTable(244);
	}
}
