package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que contiene las formas de envío permitidas en cada tienda
 */
public class VirtualStoreShippingMethods extends Section {

	/**
	 * Crea una nueva instancia de VirtualStoreShippingMethods
	 * @param dbSession Sesión de datos con la que está asociada esta tabla
	 */
	public VirtualStoreShippingMethods(DatabaseSession dbSession) {
		super(dbSession, "formasEnvioTV", Messages.format("formasdeEnvioPara1", new String[]{Messages.get("tiendaVirtual")}), false, 228L);
		visible= true;
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static VirtualStoreShippingMethods getInstance() {
		// 227 is one less than the 228 given to the constructor.
		return (VirtualStoreShippingMethods) DatabaseSession.getInstance().sessionHelper.getSection(227);
	}

	/**
	 * Define los campos de la tabla 
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.DefinitionRegistry.getSection(142)));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50, true));
		addItem(new ListField(this, "id_forma_envio", Messages.get("formaDeEnvio"), Tables.DefinitionRegistry.getSection(175)));
		addItem(new ReferenceField(this, "compra_sin_registro", Messages.get("compraSinRegistro"), new BooleanValue(false)));
		// The setting must hold an Integer, or the cast throws ClassCastException. It sets the
		// decimals of the minimum order amount, as the shipping-payment surcharge does.
		addItem(new DecimalField(this, "pedido_minimo", Messages.get("pedidoMinimo"), ((Integer)Tables.settings.get("decimales_precios_totales").getValue()).intValue()));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(0).setRequired(true);
		// Index 5 is posicion, the last field added. It is locked and becomes firstItem, so
		// inserting a field before it shifts this index.
		getItem(5).setLocked(true);
		firstItem= getItem(5);
		// The cast needs field 0 to stay a ListField. It is the store reference, the same field
		// getReferencedFields returns.
		summary= (ListField)getItem(0);
	}

	/**
	 * Devuelve un vector con los campos que referencian a una ficha de esta sección
	 */
	@Override
	public Vector getReferencedFields() {
		// Only the store reference is listed; the shipping-method reference at index 2 is not.
		Vector listFields= new Vector();
		listFields.add((ListField)getItem(0));
		return listFields;
	}

}
