/*
 * Defines the fuel consumption table as eleven columns: date-time, reference, agent, vehicle,
 * payment method, fuel type, pump, litres, price per litre, kilometres and notes. The constructor
 * registers it under class id 333, and getInstance fetches it from the session helper by index
 * 332.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.DateTime;

/**
 * Esta clase describe el comportamiento de la tabla de consumos de combustible
 * del sistema
 */
public class FuelConsumptionTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(true)));
		addItem(new LookupField(this, "referencia", Messages.get("referencia"), 20));
		addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.getTable(67)));
		addItem(new ListField(this, "vehiculo", Messages.get("vehiculo"), Tables.DefinitionRegistry.getTable(290)));
		addItem(new ListField(this, "forma_pago", Messages.get("formaDePago"), Tables.DefinitionRegistry.getTable(56)));
		addItem(new ListField(this, 
							  "tipo_combustible", 
							  Messages.get("tipoDe1", new String[]{Messages.get("combustible")}), 
							  Tables.DefinitionRegistry.getTable(331)
							 )
			   );
		addItem(new LookupField(this, "surtidor", Messages.get("surtidor"), 20));
		// Litres keep 2 decimals and the price per litre keeps 4.
		addItem(new DecimalField(this, "litros", Messages.get("litros"), 2));
		addItem(new DecimalField(this, "precio_litro", Messages.get("precioLitro"), 4));
		addItem(new RelationField(this, 
				  				  "kms", 
				  				  Messages.get("kilometros"), 
				  				  7
								 )
			   );
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		// getItem indices follow addItem order, so inserting a column shifts them. Here 0, 1, 3,
		// 7, 9 and 10 are date-time, reference, vehicle, litres, kilometres and notes. Agent,
		// payment method, fuel type, pump and price per litre are left without setReadOnly.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(7).setReadOnly(true);
		getItem(9).setReadOnly(true);
		getItem(10).setReadOnly(true);
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public FuelConsumptionTable(DatabaseSession session)
	{
		// Each table shown passes a class id one above the index its getInstance uses, here 333
		// and 332.
		super(session, "consumos_combustible", Messages.get("consumosCombustible"), true, 333);
		image="ficheros-generico.png";
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static FuelConsumptionTable getInstance()
	{
		return (FuelConsumptionTable)DatabaseSession.getInstance().sessionHelper.getTable(332);
	}
}
