/*
 * Defines the "acabados" section on top of Section. The constructor registers it with a session
 * under that table name. defineFields adds ten fields in a fixed order and then marks several of
 * them by position. addRelations adds filter columns built from fields of other registry
 * definitions before handing over to the base class. find and its two aliases return the instance
 * held by the session helper instead of building one, so callers share one object. Because fields
 * are read back by index, the order of the addItem calls is part of the behaviour.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Acabados extends Section
{	
	public Acabados(DatabaseSession sesion)
	{            
		super (sesion, "acabados", Messages.get("acabados"), false, 117L);
		// displayName comes from a different message key than the label passed to super, so the
		// two can differ.
		displayName = Messages.get("acabado");
	}  
	
	static public Acabados find()
	{
		// No instance is created here; the cast throws ClassCastException if the helper holds
		// something other than an Acabados under key 116.
		return (Acabados)DatabaseSession.getInstance().sessionHelper.get(116);
	}

	@Override
	public void defineFields()
	{
		// The add order fixes each field's index: 0 conjunto, 1 referencia, 2 nombre, 3
		// complemento_precio, 4 posicion, 5 and 6 the two images, 7 observaciones, 8 no_activo, 9
		// acotacion; every getItem call below depends on it.
		addItem(new ListField(this, "id_conjunto_acabados", Messages.get("conjuntoDeAcabados"), Tables.DefinitionRegistry.get(115)));
		addItem(new LookupField(this, "referencia", Messages.get("referencia"), 20));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 80, true));
		addItem(new RelationField(this, "complemento_precio", Messages.get("complementoPrecio"), 1));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		addItem(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.DefinitionRegistry.get(3)));
		addItem(new ListField(this, "id_imagen_2", Messages.get("imagen") + " 2", Tables.DefinitionRegistry.get(3)));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80, true));
		// no_activo starts from a BooleanValue of false.
		ReferenceField rf = new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false));
		addItem(rf);
		addItem(new LookupField(this, "acotacion", Messages.get("acotacion"), 20, true));

		// Index 2 is nombre in the add order above.
		selectedIndex = 2;
		// The first four fields are read-only, and of those only index 0 is also required.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);			
		getItem(0).setRequired(true);
		// posicion (index 4) is both locked and made firstItem.
		getItem(4).setLocked(true);			
		firstItem = getItem(4);
		// The cast holds only because index 0 is the ListField added first; index 8 is no_activo.
		// Inserting a field ahead of either would silently shift summary or defaultItem.
		summary = (ListField)getItem(0);
		defaultItem = getItem(8);
	}

	@Override
	public void addRelations()
	{                       
		// Each FilterColumn pairs a registry definition with one of its items cast to ListField,
		// passing false. Entries 91 to 128 use item 8, 141 uses item 3, and 170 and 172 use item
		// 4. A ClassCastException results if the item at that position is not a ListField.
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(91), (ListField)Tables.DefinitionRegistry.get(91).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(93), (ListField)Tables.DefinitionRegistry.get(93).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(95), (ListField)Tables.DefinitionRegistry.get(95).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(97), (ListField)Tables.DefinitionRegistry.get(97).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(99), (ListField)Tables.DefinitionRegistry.get(99).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(122), (ListField)Tables.DefinitionRegistry.get(122).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(124), (ListField)Tables.DefinitionRegistry.get(124).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(126), (ListField)Tables.DefinitionRegistry.get(126).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(128), (ListField)Tables.DefinitionRegistry.get(128).getItem(8), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(141), (ListField)Tables.DefinitionRegistry.get(141).getItem(3), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(170), (ListField)Tables.DefinitionRegistry.get(170).getItem(4), false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.get(172), (ListField)Tables.DefinitionRegistry.get(172).getItem(4), false));

		super.addRelations();
	}

	/** Same as {@link #find()}, under the name its callers use. */
	public static Acabados getInstance() {
		return find();
	}

	/** Same as {@link #find()}, under the name its callers use. */
	public static Acabados instance() {
		return find();
	}
}
