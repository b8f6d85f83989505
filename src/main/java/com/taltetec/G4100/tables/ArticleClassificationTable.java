/*
 * Describes the clasificaciones_articulos table as a hierarchical table with twelve fields, of
 * which nombre, factor and calculo are made read-only. The number of decimals for factor comes
 * from a settings entry, and several list fields draw their choices from other CodeTable.tables
 * entries. addRelations adds three filter columns taken from other tables and runs the superclass
 * relations. It then narrows the two filter fields so that each offers only the table-40 rows
 * matching the code of table 96 or table 98.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;

public class ArticleClassificationTable extends AttachmentBaseTable {

	public static ArticleClassificationTable getInstance()
	{
		// Returns the instance kept under key 254 in the session helper, one below the 255 the
		// constructor passes on.
		return (ArticleClassificationTable) DatabaseSession.getInstance().sessionHelper.get(254);
	}

	public ArticleClassificationTable(DatabaseSession db) {
		super(db, "clasificaciones_articulos", Messages.format("clasificacionesDe1", new String[]{Messages.get("articulos")}), false, 255L);
		hierarchical = true;
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50, true)); //nombre
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 12)); //referencia
		addField(new LookupField(this, "normativa", Messages.get("normativa"), 50, true)); //normativa
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80)); //observaciones
		// The number of decimals is read from the decimales_factor_clasificaciones setting when
		// the fields are defined, and the Integer cast requires that setting to hold an Integer.
		addField(new DecimalField(this, "factor", Messages.get("factor"), (Integer) CodeTable.settings.find("decimales_factor_clasificaciones").getValue())); //factor
		addField(new ListField(this, "calculo", Messages.get("calculo"), TipoCalculoClasificaciones.getInstance())); //calculo
		addField(new ListField(this, "articulo_factura", Messages.get("articuloFactura"), CodeTable.tables.get(64))); //articulo_factura
		addField(new ListField(this, "filtro_albaranes", Messages.format("filtroDe1", new String[]{Messages.get("albaranes")}), CodeTable.tables.get(40))); //filtro_albaranes
		addField(new ListField(this, "filtro_facturas", Messages.format("filtroDe1", new String[]{Messages.get("facturas")}), CodeTable.tables.get(40))); //filtro_facturas
		addField(new ReferenceField(this, "no_calcular_imp_0", Messages.get("noCalularParaImporte0"), new BooleanValue(false))); //no_calcular_imp_0
		addField(new TextField(this, "notas", Messages.get("notas"), true)); //notas
		addField(new TextField(this, "notas_html", Messages.format("notas1", new String[]{"WEB"}), 2, true)); //notas_html
		selectedIndex = 0;
		// Counting the addField calls above from 0, positions 0, 4 and 5 are nombre, factor and
		// calculo, so reordering those calls would change which fields become read-only.
		getField(0).setReadOnly(true);
		getField(4).setReadOnly(true);
		getField(5).setReadOnly(true);
	}

	@Override
	public void addRelations()
	{
		addColumn(new FilterColumn(CodeTable.tables.get(64), (ListField) CodeTable.tables.get(64).getField(84), false));
		addColumn(new FilterColumn(CodeTable.tables.get(45), (ListField) CodeTable.tables.get(45).getField(1), false));
		addColumn(new FilterColumn(CodeTable.tables.get(289), (ListField) CodeTable.tables.get(289).getField(1), false));
		super.addRelations();
		// limit each filter field to the filters of its own table
		Vector<FilterNode> items1 = new Vector<FilterNode>();
		// The single node matches field 0 of table 40 against the code of table 96, so
		// filtro_albaranes lists only table-40 rows whose first field equals that code.
		items1.add(new FilterNode(new FilterCondition(CodeTable.tables.get(40).getField(0)), new LongValue(CodeTable.tables.get(96).code)));
		((ListField) getField(7)).setItems(items1);
		Vector<FilterNode> items2 = new Vector<FilterNode>();
		// Same filter for filtro_facturas at position 8, keyed by the code of table 98 instead.
		items2.add(new FilterNode(new FilterCondition(CodeTable.tables.get(40).getField(0)), new LongValue(CodeTable.tables.get(98).code)));
		((ListField) getField(8)).setItems(items2);
	}
}
