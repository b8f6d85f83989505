/*
 * Defines the formas_envio table. defineFields registers ten columns: names, an id_transportista
 * list, notes, a weight threshold whose decimal places come from configuration, three verification
 * flags, a priority and no_activo. It then makes the first three read-only and picks the default
 * item. addRelations pairs thirteen other tables, each with one of its list fields, before
 * appending the inherited relations. getInstance returns the instance held by the session helper
 * rather than building a new one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

public class ShippingMethods extends AttachmentBaseTable {

	public ShippingMethods(final DatabaseSession session) {
		super(session, "formas_envio", Messages.get("formasDeEnvio"), true, 176L);

		image = "reparto.png";
	}

	public static ShippingMethods getInstance() {
		// Looks up slot 175 in the session helper; the cast throws ClassCastException if that slot
		// holds a different type.
		return (ShippingMethods) DatabaseSession.getInstance().sessionHelper.getTable(175);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50, true));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80, true));
		// The list draws on table 166 as AppContext.tables holds it when defineFields runs.
		addField(new ListField(this, "id_transportista", Messages.get("transportista"), AppContext.tables.getTable(166)));
		addField(new TextField(this, "notas", Messages.get("notas")));

		// The decimal count is read once from the peso_articulos_decimales parameter and passed as
		// an int, so later changes to the parameter do not reach this field. The parameter's value
		// must be an Integer, or the cast throws ClassCastException.
		addField(new DecimalField(this, "desde_peso", Messages.get("desdePeso"),
		    ((Integer) AppContext.config.getParameter("peso_articulos_decimales").getValue()).intValue()));

		// The label fills the verificar1 pattern with the pais text, a space and the lowercased
		// provincia text. This check and the address check default to true, and the phone check
		// defaults to false.
		addField(new ReferenceField(this, "verificar_pais_provincia", Messages.format("verificar1", new String[] {
		    Messages.get("pais") + " " + Messages.get("provincia").toLowerCase() }), new BooleanValue(true)));
		addField(new ReferenceField(this, "verificar_direccion", Messages.format("verificar1", new String[] { Messages.get("direccion") }),
				new BooleanValue(true)));
		addField(new ReferenceField(this, "verificar_telefono", Messages.format("verificar1", new String[] { Messages.get("telefono") }),
				new BooleanValue(false)));

		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 2));

		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));

		// Counting the addField calls above from zero, index 9 is no_activo and indices 0 to 2 are
		// nombre, observaciones and id_transportista. Inserting a field earlier in the list would
		// change which columns these indices reach.
		defaultItem = getField(9);
		selectedIndex = 0;

		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(2).setReadOnly(true);
	}

	@Override
	public void addRelations() {
		// Tables 92 through 129 all link through their field 31, table 57 through field 68, table
		// 227 through field 2, and this table and table 229 through field 0.
		addRelation(new FilterColumn(AppContext.tables.getTable(226), (ListField) AppContext.tables.getTable(226).getField(0), Messages.get("precios")));
		// Unlike its neighbours, this relation passes false instead of a label, so it uses a
		// different FilterColumn constructor.
		addRelation(new FilterColumn(AppContext.tables.getTable(57), (ListField) AppContext.tables.getTable(57).getField(68), false));
		addRelation(new FilterColumn(AppContext.tables.getTable(92), (ListField) AppContext.tables.getTable(92).getField(31), Messages.get("presupuestos")));
		addRelation(new FilterColumn(AppContext.tables.getTable(94), (ListField) AppContext.tables.getTable(94).getField(31), Messages.get("pedidos")));
		addRelation(new FilterColumn(AppContext.tables.getTable(96), (ListField) AppContext.tables.getTable(96).getField(31), Messages.get("albanes")));
		addRelation(new FilterColumn(AppContext.tables.getTable(98), (ListField) AppContext.tables.getTable(98).getField(31), Messages.get("facturas")));
		addRelation(new FilterColumn(AppContext.tables.getTable(100), (ListField) AppContext.tables.getTable(100).getField(31), Messages.get("contratos")));
		addRelation(new FilterColumn(AppContext.tables.getTable(123), (ListField) AppContext.tables.getTable(123).getField(31),
		    Messages.get("presupuestosDeCompras")));
		addRelation(new FilterColumn(AppContext.tables.getTable(125), (ListField) AppContext.tables.getTable(125).getField(31), Messages.get("pedidosAProveedor")));
		addRelation(new FilterColumn(AppContext.tables.getTable(127), (ListField) AppContext.tables.getTable(127).getField(31),
		    Messages.get("entradas")));
		addRelation(new FilterColumn(AppContext.tables.getTable(129), (ListField) AppContext.tables.getTable(129).getField(31),
		    Messages.get("facturasDeCompras")));

		addRelation(new FilterColumn(AppContext.tables.getTable(227), (ListField) AppContext.tables.getTable(227).getField(2),
		    Messages.get("tiendasVirtuales")));

		addRelation(new FilterColumn(AppContext.tables.getTable(229), (ListField) AppContext.tables.getTable(229).getField(0), Messages.get("formasDePago")));

		// The inherited relations are registered last, after all thirteen above.
		super.addRelations();
	}

}
