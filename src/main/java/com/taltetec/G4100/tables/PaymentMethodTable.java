/*
 * Registers the formas_pago table: its name, reference, payment medium, collection flags, forecast
 * and limit days, split schedule, six due-date offsets, financial product, amount bounds and
 * image. defineFields relies on each field's position in the add order for defaultItem, the
 * read-only marks and the defaults of the two amount fields. Both amount fields read their decimal
 * count from the configuration value decimales_precios_totales, so that value has to be an
 * Integer. addRelations links nineteen registered tables back to this one, each through a
 * ListField at a fixed index of that table, and then adds the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Tabla de formas de pago
 */
public class PaymentMethodTable extends AttachmentBaseTable {

	public PaymentMethodTable(DatabaseSession session) {
		super(session,"formas_pago",Messages.get("formasDePago"),true,57L);
		image="formas-pago.png";
	}
	
	/**
	 * Obtener tabla
	 * @return Tabla obtenida
	 */
	public static PaymentMethodTable getInstance() {
		// Reads the shared instance stored at registry index 56; the cast throws if another type
		// is registered there.
		return (PaymentMethodTable)DatabaseSession.getInstance().definitionRegistry.getInstance(56);
	}

	/**
	 * Definir campos de la tabla de formas_pago
	 */
	@Override
	public void defineFields() {
		// Index order starts here: nombre 0, referencia 1, id_medio_pago 2, vencimiento1 to 6 at
		// 11 to 16, no_activo 20, importe_minimo 21, importe_maximo 22, id_imagen 24. Any
		// insertion shifts the getItem calls below.
		addField(new LookupField(this,"nombre",Messages.get("nombre"),80,true));
		addField(new LookupField(this,"referencia",Messages.get("referencia"),10));
		addField(new ListField(this,"id_medio_pago",Messages.get("medioDePago"),database.definitionRegistry.getInstance(55)));
		// The label puts the lower-cased cobros and pagos words, joined with " / ", into the
		// generar1 template.
		addField(new ReferenceField(this,"generar_cobros",Messages.format("generar1",new String[]{Messages.get("cobros").toLowerCase()+" / "+Messages.get("pagos").toLowerCase()}),new BooleanValue(false)));
		addField(new ReferenceField(this,"imprimir_domiciliacion",Messages.get("imprimirDomiciliacion"),new BooleanValue(false)));
		addField(new RelationField(this,"dias_prevision",Messages.get("diasDePrevisionParaCobroTotal"),3));
		addField(new RelationField(this,"dias_tope",Messages.get("diasTopeParaCobroTotal"),3));
		addField(new TextField(this,"mensaje_documentos",Messages.get("mensajeParaDocumentos"),true));
		// The split options come from PaymentSplitItems.getInstance() instead of a numbered
		// registry entry.
		addField(new ListField(this,"id_fraccionamiento",Messages.get("fraccionamiento"),PaymentSplitItems.getInstance()));
		addField(new RelationField(this,"numero_meses",Messages.get("numeroDeMeses"),3));
		addField(new RelationField(this,"dia_de_cobro",Messages.get("diaDeCobro"),3));
		// Each due-date label is the localized vencimiento word followed by a space and its
		// number, from 1 to 6.
		addField(new RelationField(this,"vencimiento1",Messages.get("vencimiento")+" 1",3));
		addField(new RelationField(this,"vencimiento2",Messages.get("vencimiento")+" 2",3));
		addField(new RelationField(this,"vencimiento3",Messages.get("vencimiento")+" 3",3));
		addField(new RelationField(this,"vencimiento4",Messages.get("vencimiento")+" 4",3));
		addField(new RelationField(this,"vencimiento5",Messages.get("vencimiento")+" 5",3));
		addField(new RelationField(this,"vencimiento6",Messages.get("vencimiento")+" 6",3));
		addField(new ListField(this,"id_producto_financiero",Messages.get("productoFinanciero"),database.definitionRegistry.getInstance(78)));
		addField(new ReferenceField(this,"asignar_entregas_cuenta",Messages.format("asignar1",new String[]{Messages.get("entregasACuenta")}),new BooleanValue(true)));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),80,true));
		addField(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));
		// The decimal count is unboxed from the configuration data. It throws ClassCastException
		// if that data is not an Integer, and NullPointerException if it is null.
		addField(new DecimalField(this,"importe_minimo",Messages.get("importeMinimo"),((Integer)database.config.getValue("decimales_precios_totales").getData()).intValue()));
		addField(new DecimalField(this,"importe_maximo",Messages.get("importeMaximo"),((Integer)database.config.getValue("decimales_precios_totales").getData()).intValue()));
		addField(new RelationField(this,"dias_prevision_parcial",Messages.get("diasDePrevisionParaCobroParcial"),3));
		addField(new ListField(this,"id_imagen",Messages.get("imagen"),database.definitionRegistry.getInstance(3)));
		defaultItem=getItem(20); // campo no_activo
		// Index 0 is nombre and index 2 is id_medio_pago.
		getItem(0).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// Gives importe_minimo and importe_maximo opposite-signed extreme defaults, using the same
		// decimal count as the fields, so that a new record starts with the widest range.
		getItem(21).setDefaultValue(new DecimalValue(-999999999999000000L,((Integer)database.config.getValue("decimales_precios_totales").getData()).intValue()));
		getItem(22).setDefaultValue(new DecimalValue(999999999999000000L,((Integer)database.config.getValue("decimales_precios_totales").getData()).intValue()));
	}
	
	/**
	 * Agregar relaciones de la tabla de formas de pago
	 */
	@Override
	public void addRelations() {
		// Each relation points at the ListField at a fixed index of the target table. The cast
		// throws if that table's field order changes so that the position holds another type.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(57),(ListField)database.definitionRegistry.getInstance(57).getItem(26)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(68),(ListField)database.definitionRegistry.getInstance(68).getItem(4)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(67),(ListField)database.definitionRegistry.getInstance(67).getItem(19)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(166),(ListField)database.definitionRegistry.getInstance(166).getItem(2)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(90),(ListField)database.definitionRegistry.getInstance(90).getItem(1),Messages.get("tarifas")));
		// These eight related tables all keep their link field at index 6.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(92),(ListField)database.definitionRegistry.getInstance(92).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(94),(ListField)database.definitionRegistry.getInstance(94).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(96),(ListField)database.definitionRegistry.getInstance(96).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(98),(ListField)database.definitionRegistry.getInstance(98).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(100),(ListField)database.definitionRegistry.getInstance(100).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(123),(ListField)database.definitionRegistry.getInstance(123).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(125),(ListField)database.definitionRegistry.getInstance(125).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(127),(ListField)database.definitionRegistry.getInstance(127).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(129),(ListField)database.definitionRegistry.getInstance(129).getItem(6)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(184),(ListField)database.definitionRegistry.getInstance(184).getItem(4)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(225),(ListField)database.definitionRegistry.getInstance(225).getItem(2),Messages.get("tiendasVirtuales")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(229),(ListField)database.definitionRegistry.getInstance(229).getItem(1),Messages.get("formasDeEnvio")));
		// These two use the form with a single false flag and no label.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(332),(ListField)database.definitionRegistry.getInstance(332).getItem(4),false));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(340),(ListField)database.definitionRegistry.getInstance(340).getItem(16),false));
		// The base relations are added after all of these.
		super.addRelations();
	}
	

	/** getInstance() under the name the ticket printer reaches the payment methods by. */
	public static PaymentMethodTable getTable() {
		// Delegates to getInstance, so both names return the same registry entry.
		return getInstance();
	}
}
