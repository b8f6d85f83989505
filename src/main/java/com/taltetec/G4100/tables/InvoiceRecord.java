/*
 * Defines a hidden, fully non-editable table of invoice records with 38 columns. The columns hold
 * the company, a reference, a creation timestamp, issuer and customer tax identity, invoice dates
 * and keys, the quota and total, and a hash. They also hold the previous record's identifier,
 * series, date and hash, the generating software's details, a signature, and the submission
 * outcome with its CSV, result and error text. defineFields first adds the columns in a fixed
 * order whose index comments match the positions used by getField. It then marks every item
 * non-editable. getPageSize caps each page at three rows.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;

import java.util.Vector;

public class InvoiceRecord extends BaseTable {

	public InvoiceRecord(DatabaseSession databaseSession) {
		// The title is built by formatting the registro1 message with the word for invoicing. The
		// false and 393L arguments are passed to BaseTable unchanged.
		super(databaseSession, "registro_facturacion", Messages.format(
				"registro1", new String[] { Messages.get("facturacion") }),
				false, 393L);
		visible = false;
	}

	/**
	 * Returns the table stored at index 392 in the helper of the current session. The cast fails
	 * if that slot holds another type.
	 */
	public static InvoiceRecord findInstance() {
		DatabaseSession databaseSession = DatabaseSession
				.getInstance();
		return (InvoiceRecord) databaseSession.sessionHelper
				.get(392);
	}

	@Override
	public void defineFields() {
		addField(new ListField(this, "empresa", Messages.get("empresa"), Tables.catalog
				.get(86))); // 0
		addField(new LookupField(this, "referencia",
				Messages.get("referencia"), 50)); // 1
		// The trailing true is passed to CheckField along with a DateTime built with both flags
		// true.
		addField(new CheckField(this, "fecha_creacion",
				Messages.get("fechaDeCreacion"), new DateTime(true, true), true)); // 2
		addField(new LookupField(this, "uso_horario",
				Messages.get("usoHorario"), 6)); // 3
		addField(new ListField(this, "factura", Messages.get("factura"), Tables.catalog
				.get(98))); // 4
		addField(new LookupField(this, "nombre_fiscal_empresa",
				Messages.get("empresa")+": "+Messages.get("nombreFiscal"), 100)); // 5
		// The extra argument 3 is passed to this LookupField after the width of 20. The same form
		// is used for each tax identifier column.
		addField(new LookupField(this, "nif_empresa", Messages.get("empresa")+": "+Messages
				.get("nif"), 20, 3)); // 6
		addField(new LookupField(this, "nombre_fiscal_cliente",
				Messages.get("cliente")+": "+Messages.get("nombreFiscal"), 100)); // 7
		addField(new LookupField(this, "nif_cliente", Messages.get("cliente")+": "+Messages
				.get("nif"), 20, 3)); // 8
		addField(new ListField(this, "tipo_identificacion", Messages.format(
				"tipoDe1", new String[] { Messages.get("identificacion") }),
				IdentificationTypesGov.getInstance())); // 9
		addField(new LookupField(this, "expedido_por", Messages
				.get("expedidoPor"), 2)); // 10
		addField(new LookupField(this, "serie_cod", Messages.get("serie")+"/"+Messages
				.get("codigo"), 19)); // 11
		addField(new ImageField(this, "fecha_factura",
				Messages.get("fechaFactura"), new CalendarDate(false))); // 12
		addField(new ImageField(this, "fecha_operacion", Messages
				.get("fechaDeOperacion"), new CalendarDate(false))); // 13
		addField(new ListField(this, "tipo_factura", Messages.format(
				"tipoDe1", new String[] { Messages.get("factura") }),
				InvoiceTypesGov.getInstance())); // 14
		addField(new ListField(this, "regimen_iva", Messages.format(
				"claveDe1", new String[] { Messages.get("regimen") }),
				VatKeyTypesGov.getInstance())); // 15
		addField(new ListField(this, "clave_operacion", Messages.format(
				"claveDe1", new String[] { Messages.get("operacion") }),
				OperationKeys.create())); // 16
		addField(new ListField(this, "causa_exencion", Messages
				.get("causaDeExencion"), TipoCausasExencion.create())); // 17
		addField(new TextField(this, "descripcion_operacion", Messages
				.get("descripcionOperacion"))); // 18
		addField(new ListField(this, "factura_rectificada", Messages
				.get("facturaRectificada"), Tables.catalog.get(98))); // 19
		// Quota and total both take their decimal places from the decimales_precios_totales
		// setting. Changing that option changes their precision together.
		addField(new DecimalField(this, "cuota", Messages.get("cuota"),
				((Integer) Tables.settings.option(
						"decimales_precios_totales").getValue()).intValue())); // 20
		addField(new DecimalField(this, "total", Messages.get("total"),
				((Integer) Tables.settings.option(
						"decimales_precios_totales").getValue()).intValue())); // 21
		addField(new LookupField(this, "huella", Messages.get("huellaHASH"),
				64)); // 22
		addField(new LookupField(this, "nif_anterior", Messages
				.get("anterior")+": "+Messages.get("empresa")+": "+Messages.get("nif"), 20, 3)); // 23
		addField(new LookupField(this, "serie_cod_anterior", Messages
				.get("anterior")+": "+Messages.get("serie")+"/"+Messages.get("codigo"), 19)); // 24
		addField(new ImageField(this, "fecha_anterior", Messages
				.get("anterior")+": "+Messages.get("fecha"), new CalendarDate(false))); // 25
		addField(new LookupField(this, "huella_anterior", Messages
				.get("anterior")+": "+Messages.get("huellaHASH"), 64)); // 26
		addField(new LookupField(this, "nombre_fiscal_software",
				"Software: "+Messages.get("nombreFiscal"), 100)); // 27
		addField(new LookupField(this, "nif_software", "Software: "+Messages
				.get("nif"), 20, 3)); // 28
		addField(new LookupField(this, "nombre_software", "Software: "+Messages
				.get("nombre"), 20)); // 29
		addField(new LookupField(this, "id_software", "Software: Id", 2)); // 30
		addField(new LookupField(this, "version_software", "Software: "+Messages
				.get("version"), 20)); // 31
		addField(new LookupField(this, "instalacion_software", "Software: "+Messages
				.get("instalacion"), 9)); // 32
		addField(new TextField(this, "firma", Messages.get("firma"))); // 33
		addField(new ReferenceField(this, "si_verifactu", "SI VERI*FACTU",
				new BooleanValue(false))); // 34
		addField(new LookupField(this, "csv", "CSV", 16)); // 35
		addField(new ListField(this, "resultado", Messages.get("resultado"), ResultadosVerifactu.getInstance())); //36
		addField(new TextField(this, "error", Messages.get("error"))); //37
		
		// These four fields are marked read-only explicitly. The loop below also makes every item
		// non-editable.
		getField(0).setReadOnly(true);
		getField(2).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(4).setReadOnly(true);

		selectedIndex = 1;

		// Every item returned by getItems is made non-editable, so no column of this table can be
		// edited.
		Vector vector = getItems();

		for (int i = 0; i < vector.size(); i++) {
			Field field = (Field) vector.get(i);
			field.setEditable(false);
		}
	}

	@Override
	public int getPageSize() {
		// Caps the page size at three rows. For example, a base size of 50 gives 3 and a base size
		// of 2 stays 2.
		return Math.min(3, super.getPageSize());
	}
	/** Same as {@link #findInstance()}, under the name its callers use. */
	public static InvoiceRecord getInstance() {
		return findInstance();
	}
}
