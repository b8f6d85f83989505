package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;

import java.util.Vector;

/**
 * Base of the sales document line tables (budgets, orders, delivery notes, invoices, contracts).
 * Each subclass names its header table in defineFields through initHeaderFields, which adds the
 * line fields 0 to 19 that the documents, editors and generators read by position; the subclass
 * adds its own fields from 20 on. alt selects the archived copy of the table.
 */
public abstract class DocumentLines extends BaseTable {

	/** True for the archived (alternate) copy of the lines. */
	protected boolean alt;

	/** The header table the lines belong to, set by initHeaderFields. */
	public DocumentoComercial header;

	public DocumentLines(DatabaseSession session, String name, String title, long id, boolean alt) {
		super(session, name, title, false, id);
		this.alt = alt;
	}

	/**
	 * Sets the header and adds the common line fields, in the order callers read them: 0 the
	 * document, 1 the article, 2 quantity, 3 price, 4 and 5 the discounts, 6 the VAT rate, 7 the
	 * line amount, 8 the finish, 9 the lot, 10 the notes, 11 the serial number, 12 the position,
	 * 13 the cost price, 14 the description, 15 the certificate the line is certified with (a
	 * reference to CertificatesTable, index 294, which relates to it and clears it when a
	 * certificate is deleted), 16 the surcharge rate, and 17 to 19 the
	 * amount after the header discounts, the amount with VAT and that amount after the header
	 * discounts (DocumentoComercial writes 7 and 17 to 19 when it recalculates).
	 */
	protected void initHeaderFields(DocumentoComercial header) {
		this.header = header;
		addLineFields(this, header, "decimales_cantidades_ventas", "decimales_precios_ventas",
				new ListField(this, "id_certificado", Messages.get("certificado"), context.sessionHelper.getComponent(294)));
		addItem(new NumberField(this, "porcentaje_recargo", "% " + Messages.get("recargo"), decimals("decimales_porcentaje_iva")));
		addItem(new DecimalField(this, "importe_descuento", Messages.get("neto"), decimals("decimales_precios_totales")));
		addItem(new DecimalField(this, "importe_iva", Messages.get("importe") + " " + Messages.get("IVA"), decimals("decimales_precios_totales")));
		addItem(new DecimalField(this, "total", Messages.get("total"), decimals("decimales_precios_totales")));
	}

	/**
	 * Adds line fields 0 to 15 to a sales or purchase line table; the two differ in the decimals
	 * settings of quantities and prices and in field 15, which the caller builds. Purchase lines
	 * end there; sales lines go on with 16 to 19.
	 */
	static void addLineFields(Section lines, Section header, String quantityDecimals, String priceDecimals, Field field15) {
		lines.addItem(new ListField(lines, "id_documento", Messages.get("cabecera"), header));
		lines.addItem(new ListField(lines, "id_articulo", Messages.get("articulo"), lines.context.sessionHelper.getComponent(64)));
		lines.addItem(new DecimalField(lines, "cantidad", Messages.get("cantidad"), decimals(quantityDecimals)));
		lines.addItem(new DecimalField(lines, "precio", Messages.get("precio"), decimals(priceDecimals)));
		lines.addItem(new NumberField(lines, "porcentaje_descuento", "% " + Messages.get("descuento")));
		lines.addItem(new NumberField(lines, "porcentaje_descuento2", "% " + Messages.get("descuento") + " 2"));
		lines.addItem(new NumberField(lines, "porcentaje_iva", Messages.format("tipo_porcentaje_De1", new String[] { Messages.get("IVA") }), decimals("decimales_porcentaje_iva")));
		lines.addItem(new DecimalField(lines, "importe", Messages.get("importe"), decimals("decimales_precios_totales")));
		lines.addItem(new ListField(lines, "id_acabado", Messages.get("acabado"), lines.context.sessionHelper.getComponent(116)));
		lines.addItem(new ListField(lines, "id_lote", Messages.get("lote"), lines.context.sessionHelper.getComponent(117)));
		lines.addItem(new TextField(lines, "observaciones", Messages.get("observaciones")));
		lines.addItem(new LookupField(lines, "numero_serie", Messages.get("serial"), 50));
		lines.addItem(new RelationField(lines, "posicion", Messages.get("posicion"), 3));
		lines.firstItem = lines.getItem(12);
		lines.summary = (ListField) lines.getItem(0);
		lines.addItem(new DecimalField(lines, "precio_coste", Messages.get("coste"), decimals(priceDecimals)));
		lines.addItem(new LookupField(lines, "descripcion", Messages.get("descripcion"), 250));
		lines.addItem(field15);
		// Field 14, the description, names a line: the search dialogs read it as its text.
		lines.selectedIndex = 14;
	}

	/**
	 * The document's totals (its refresh 0) follow its lines: a line written, moved or changed in
	 * quantity, price, discounts or VAT rate recalculates the document. Invoice lines add their
	 * special rate (field 20) to this in FacturasLineasView.
	 */
	@Override
	public void addRelations() {
		super.addRelations();
		followTotals(this, header);
	}

	/**
	 * Makes the article's (table 64, the lines' field 1) refreshes 0 to refreshes - 1 follow the
	 * lines' fields at the given indexes.
	 */
	static void followArticle(Section lines, int refreshes, int... indexes) {
		Vector fields = new Vector();
		for (int index : indexes)
			fields.add(lines.getItem(index));
		for (int refresh = 0; refresh < refreshes; refresh++)
			lines.addSource(lines.context.sessionHelper.getComponent(64), new FilterCondition(lines.getItem(1)), refresh, fields);
	}

	/** Makes the header's refresh 0 (its totals) follow the lines' fields 0 and 2 to 6. */
	static void followTotals(Section lines, Section header) {
		Vector fields = new Vector();
		for (int index : new int[] { 0, 2, 3, 4, 5, 6 })
			fields.add(lines.getItem(index));
		lines.addSource(header, new FilterCondition(lines.getItem(0)), 0, fields);
	}

	/** The number of decimals a decimals setting holds. */
	private static int decimals(String setting) {
		return ((Integer) ValueCache.getByName(setting).getValue()).intValue();
	}

	/** The header table of these lines. */
	public DocumentoComercial getHeader() {
		return header;
	}

	/** Line field 12, the position that orders the lines of a document. */
	public Field getOrderField() {
		return getItem(12);
	}

	public Field orderField() {
		return getOrderField();
	}

	/** getItem(int) under the name the document generator reads line fields by. */
	public Field b(int index) {
		return getItem(index);
	}

	/** The id field of the lines (getHelper()), the key the document generator groups and updates lines by. */
	public Field getFirstField() {
		return getHelper();
	}

	/** The sales invoice lines (lookup index 97), the lines the schema updates refer to. */
	public static DocumentLines getStandardInstance() {
		return (DocumentLines) DatabaseSession.getInstance().sessionHelper.getComponent(97);
	}

	/** The archived copy of the sales invoice lines (lookup index 321). */
	public static DocumentLines getAlternateInstance() {
		return (DocumentLines) DatabaseSession.getInstance().sessionHelper.getComponent(321);
	}
}
