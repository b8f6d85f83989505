package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que contiene las formas de pago permitidas en cada tienda
 */
public class VirtualStorePaymentMethods extends Section {

	/**
	 * Crea una nueva instancia de VirtualStorePaymentMethods
	 * @param dbSession Sesión de datos con la que está asociada esta tabla
	 */
	public VirtualStorePaymentMethods(DatabaseSession dbSession) {
		super(dbSession, "formasPagoTV", Messages.format("formasdePagoPara1", new String[]{Messages.get("tiendaVirtual")}), false, 226L);
		visible= true;
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static VirtualStorePaymentMethods getInstance() {
		// 225 is one less than the 226 given to the constructor.
		return (VirtualStorePaymentMethods) DatabaseSession.getInstance().sessionHelper.getSection(225);
	}

	/**
	 * Define los campos de la tabla 
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.DefinitionRegistry.getSection(142)));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50, true));
		addItem(new ListField(this, "id_forma_pago", Messages.get("formaDePago"), Tables.DefinitionRegistry.getSection(56)));
		addItem(new ReferenceField(this, "no_esperar", Messages.get("noEsperar"), new BooleanValue(false)));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		// privado is added after posicion, so posicion stays at index 4 rather than last.
		addItem(new ReferenceField(this, "privado", Messages.get("privado"), new BooleanValue(false)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(0).setRequired(true);
		// Index 4 is posicion. It is locked and used as firstItem, so inserting a field before it
		// breaks both lines.
		getItem(4).setLocked(true);
		firstItem= getItem(4);
		// Field 0 must stay a ListField for this cast. It is the store reference.
		summary= (ListField)getItem(0);
	}

	/**
	 * Devuelve un vector con los campos que referencian a una ficha de esta sección
	 */
	@Override
	public Vector getReferencedFields() {
		// Only the store reference is listed here, not the payment-method reference at index 2.
		Vector listFields= new Vector();
		listFields.add((ListField)getItem(0));
		return listFields;
	}

}
