package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Esta clase gestiona el acceso al desglose del IVA de las entradas
 */
public class DeliveryNoteVatBreakdownTable extends AbstractVatBreakdownTable
{
	/**
	 * Table 127 must be a SalesDocument, or the cast throws ClassCastException before any column
	 * is added.
	 */
	@Override
	public void defineFields()
	{super.defineHeaderColumns((SalesDocument)Tables.DefinitionRegistry.getTable(127));}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public DeliveryNoteVatBreakdownTable(DatabaseSession session)
	{
		super(session, "desgloseAlbaranesC", Messages.get("IVA") + " - " + Messages.get("entradas"), 22);
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static DeliveryNoteVatBreakdownTable getInstance()
	{
		// Slot 21 is one below the class key 22 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (DeliveryNoteVatBreakdownTable)DatabaseSession.getInstance().sessionHelper.getTable(21);
	}
}
