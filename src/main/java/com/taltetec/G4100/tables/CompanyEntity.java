/*
 * Sets up the company table "empresas". defineFields adds 46 fields in a fixed order and then
 * reaches several of them by index to make them read-only, locked or not editable and to choose
 * the default item. Those indexes count the addField calls from zero, so adding or removing a
 * field above them changes which field each call hits. addRelations adds filter columns from
 * tables 88, 131, 78, 183 and 87 before the superclass relations. findInstance and getCompanyField
 * only forward to getInstance and the key field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.IdField;

public class CompanyEntity extends AttachmentBaseTable {
	public CompanyEntity(DatabaseSession ParentSession) {
		super(ParentSession, "empresas", Messages.get("empresas"), true, 87L);
		image = "empresas.png";
		displayName = Messages.get("empresa");
	}
	public static CompanyEntity getInstance() {
		// The number looked up, 86, is one below the 87L given to the superclass, and the cast
		// fails if the registry holds another type there.
		return (CompanyEntity)DatabaseSession.getInstance().sessionHelper.getTable(86);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "direccion1", Messages.get("direccion"), 50));
		addField(new LookupField(this, "direccion2", Messages.get("direccion2"), 50));
		addField(new LookupField(this, "poblacion", Messages.get("poblacion"), 50));
		// The country choices come from CountryTypes.create(), and 724 is the preset value.
		addField(new ListField(this, "pais", Messages.get("pais"), CountryTypes.create(), new LongValue(724L)));
		addField(new LookupField(this, "cp", Messages.get("codigoPostal"), 8));
		// Province values come from registry table 53. The logo fields use table 3 and the
		// schedule field uses table 238 in the same way.
		addField(new ListField(this, "id_provincia", Messages.get("provincia"), Tables.registry.getTable(53)));
		// The trailing 6 is also passed for fax and telefono_hacienda, while email passes 5, nif 3
		// and web 1.
		addField(new LookupField(this, "telefono", Messages.get("telefono"), 16, 6));
		// The label is the telephone text followed by " 2", so this fax column is labelled as a
		// second phone.
		addField(new LookupField(this, "fax", Messages.get("telefono")+" 2", 16, 6));
		addField(new LookupField(this, "email", Messages.get("email"), 60, 5));
		addField(new LookupField(this, "nif", Messages.get("nif"), 20, 3));
		addField(new LookupField(this, "nombre_fiscal", Messages.get("nombreFiscal"), 100));
		addField(new LookupField(this, "web", Messages.get("web"), 150, 1));
		addField(new LookupField(this, "registro_mercantil", Messages.get("registroMercantil"), 150));
		addField(new LookupField(this, "persona_hacienda", Messages.get("personaHacienda"), 50));
		addField(new LookupField(this, "telefono_hacienda", Messages.get("telefonoHacienda"), 16, 6));
		addField(new ReferenceField(this, "sujeto_a_irpf", Messages.get("sujetoAIRPF"), new BooleanValue(false)));
		addField(new NumberField(this, "porcentaje_irpf", Messages.get("porcentajeIRPF")));
		// The logo1 pattern has its placeholder filled with "1", and logos 2 to 5 are filled the
		// same way. Logos 4 and 5 sit further down, at indexes 29 and 30.
		addField(new ListField(this, "id_logo_1", Messages.format("logo1", new String[] { "1" } ), Tables.registry.getTable(3)));
		addField(new ListField(this, "id_logo_2", Messages.format("logo1", new String[] { "2" } ), Tables.registry.getTable(3)));
		addField(new ListField(this, "id_logo_3", Messages.format("logo1", new String[] { "3" } ), Tables.registry.getTable(3)));
		addField(new ListField(this, "horario", Messages.get("horario"), Tables.registry.getTable(238)));
		addField(new ReferenceField(this, "persona_fisica", Messages.get("personaFisica"), new BooleanValue(false)));
		addField(new LookupField(this, "nombre_facturaE", Messages.get("nombre")+" FacturaE", 40));
		addField(new LookupField(this, "apellido1_facturaE", Messages.get("primerApellido")+" FacturaE", 40));
		addField(new LookupField(this, "apellido2_facturaE", Messages.get("segundoApellido")+" FacturaE", 40));
		addField(new TextField(this, "notas", Messages.get("notas")));
		addField(new TextField(this, "notas_ventas", Messages.format("notas1", new String[] { Messages.get("ventas") } )));
		addField(new TextField(this, "notas_contrato", Messages.format("notas1", new String[] { Messages.get("contrato") } )));
		addField(new ListField(this, "id_logo_4", Messages.format("logo1", new String[] { "4" } ), Tables.registry.getTable(3)));
		addField(new ListField(this, "id_logo_5", Messages.format("logo1", new String[] { "5" } ), Tables.registry.getTable(3)));
		addField(new TextField(this, "notas_secundarias", Messages.get("notasSecundarias")));
		addField(new TextField(this, "notas_internas", Messages.get("notasInternas")));
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 40));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new LookupField(this, "codigo_sinli", Messages.get("codigoSINLI"), 8));
		addField(new LookupField(this, "email_sinli", Messages.get("emailSINLI"), 50));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		// The VAT regime list comes from CompanyVatRegimeTypes and is preset to 1.
		addField(new ListField(this, "id_regimen_iva", Messages.get("regimenIVA"), CompanyVatRegimeTypes.getInstance(), new LongValue(1L)));
		addField(new LookupField(this, "rgseaa", "RGSEAA", 20));
		addField(new LookupField(this, "codigo_ropo", Messages.get("codigoROPO"), 20));
		addField(new ListField(this, "cnae", "CNAE", Tables.registry.getTable(260)));
		addField(new LookupField(this, "rpp", "R.P.P.", 20));
		// VERI*FACTU
		addField(new ListField(this, "verifactu", "VERI*FACTU", Verifactu.getInstance(), new LongValue(1L)));
		// The start and end dates are ImageField columns that hold CalendarDate(false).
		addField(new ImageField(this, "inicio_verifactu", Messages.format("inicioDe1", new String[]{"VERI*FACTU"}), new CalendarDate(false)));
		addField(new ImageField(this, "fin_verifactu", Messages.format("finDe1", new String[]{"VERI*FACTU"}), new CalendarDate(false)));
		// Counting the addField calls from zero, indexes 0, 3, 7, 9 and 10 are nombre, poblacion,
		// telefono, email and nif, and these become read-only.
		getField(0).setReadOnly(true);
		getField(3).setReadOnly(true);
		getField(7).setReadOnly(true);
		getField(9).setReadOnly(true);
		getField(10).setReadOnly(true);
		// Index 45 is fin_verifactu, which is locked. Index 43 is verifactu, which is never
		// editable.
		getField(45).setLocked(true);
		getField(43).setEditable(false);
		// inicio_verifactu, at index 44, stays editable only when Aplicacion.inMavenProject is
		// true.
		if (!Aplicacion.inMavenProject)
			getField(44).setEditable(false);
		// Index 37 is no_activo.
		defaultItem = getField(37);
	}
	@Override
	public void addRelations() {
		// Each column pairs a registry table with one of that table's fields. The cast to
		// ListField throws if that field is of another type.
		addFilterColumn(new FilterColumn(Tables.registry.getTable(88), (ListField)Tables.registry.getTable(88).getField(0), false));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(131), (ListField)Tables.registry.getTable(131).getField(0), false));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(78), (ListField)Tables.registry.getTable(78).getField(13), false));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(183), (ListField)Tables.registry.getTable(183).getField(22), false));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(87), (ListField)Tables.registry.getTable(87).getField(5), false));
		// The superclass relations are added after the five company columns above.
		super.addRelations();
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static CompanyEntity findInstance() {
		return getInstance();
	}

	/** The company key, which the change history compares with the company in use. */
	public IdField getCompanyField() {
		return getKeyField();
	}
}
