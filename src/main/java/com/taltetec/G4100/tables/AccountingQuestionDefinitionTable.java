package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

import java.util.Vector;

/**
 * Esta clase gestiona el acceso a las preguntas de las definiciones de asientos del sistema
 */
public class AccountingQuestionDefinitionTable extends Section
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
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 20));
		addItem(new ListField(this, "tipo", Messages.get("tipo"), TiposDatosAsientos.getInstance()));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		// Indices follow the addItem order. Item 1, nombre, is the selected column, and item 3,
		// posicion, is locked and first. Item 0, the header link, is the summary ListField. Items
		// 0 to 2 are read-only. The tipo list comes from TiposDatosAsientos rather than the
		// registry.
		selectedIndex=1;
		firstItem=getItem(3);
		summary=(ListField)getItem(0);
		getItem(3).setLocked(true);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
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
	public AccountingQuestionDefinitionTable(DatabaseSession session)
	{
		super(session, "def_aa_preguntas", Messages.get("definicionesAsientos") + " - " + Messages.get("preguntas"), false, 243);
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static AccountingQuestionDefinitionTable getInstance()
	{
		// Slot 242 is one below the class key 243 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (AccountingQuestionDefinitionTable)DatabaseSession.getInstance().sessionHelper.getTable(242);
	}
}
