/*
 * Describes the table of sales agents for the data layer: the constructor registers its storage
 * name, title and icon, defineFields builds the column list in a fixed order, and addRelations
 * adds filter columns built from ListField columns of many other registered tables. Later steps
 * read fields by position, so the order of the addField calls matters: getField(12), getField(0)
 * and getField(16) to getField(18) depend on it. Shared settings supply decimal counts and a
 * preselected payment method. getInstance fetches an existing object from the current session
 * instead of building a new one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Datos de un agente comercial.
 */

public class AgentTable extends AttachmentBaseTable {

/**
 * Constructor para la gestion de los agentes comerciales.
 * @param sessionParam Sesion de trabajo donde se utilizara la tabla.
 */

	public AgentTable(DatabaseSession sessionParam) {
		// Hands the storage name, the localized plural title, a flag and a numeric code to the
		// base class before the icon and the singular display name are set.
		super(sessionParam,"agentes",Messages.get("agentes"),true,68L);
		image="agentes.png";
		displayName=Messages.get("agente");
}

	/**
	 * Returns the object kept in slot 67 of the current session's helper rather than a new table;
	 * the cast throws ClassCastException if that slot holds a different type.
	 */
	public static AgentTable getInstance() {
		return (AgentTable)DatabaseSession.getInstance().sessionHelper.get(67);
	}

	@Override
	public void defineFields() {
 		// The order of these calls gives each field its index: nombre is 0, no_activo is 12, and
 		// the three last-location fields are 16, 17 and 18. The end of this method reads those by
 		// number, so inserting a field above them shifts the indices and changes which fields are
 		// affected.
 		addField(new LookupField(this,"nombre",Messages.get("nombre"),60));
		addField(new ListField(this,"id_persona",Messages.get("persona"),Tables.registry.get(57)));
		addField(new LookupField(this,"alias",Messages.get("alias"),60));
		// The options come from this same table, so each agent can point to another agent as its
		// superior.
		addField(new ListField(this,"id_agente_superior",Messages.get("agenteSuperior"),this));
		addField(new RelationField(this,"nivel",Messages.get("nivel"),2));
		addField(new NumberField(this,"comision_base",Messages.get("comisionBase")));
		// Besides the options table, this receives a LongValue of 1, the same kind of value the
		// payment-method field below takes from settings.
		addField(new ListField(this,"id_formula_calculo",Messages.get("formulaDeCalculo"),AgentCommissionFormulaItems.getInstance(),new LongValue(1L)));
		addField(new ImageField(this,"fecha_alta",Messages.get("fechaDeAlta"),new CalendarDate(true)));
		addField(new ImageField(this,"fecha_baja",Messages.get("fechaDeBaja"),new CalendarDate(false)));
		// The decimal count comes from the setting decimales_precios_totales, read while the field
		// is built and passed as a plain int. If that setting's value is not an Integer, the cast
		// throws ClassCastException. The same setting is reused for credito_por_cliente and for
		// the salary fields below.
		addField(new DecimalField(this,"credito_total",Messages.get("creditoTotal"),((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this,"credito_por_cliente",Messages.get("creditoPorCliente"),((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
		addField(new LookupField(this,"extension",Messages.get("extension"),16));
		addField(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));
		addField(new ListField(this,"id_rol",Messages.get("rol"),Tables.registry.get(27)));
		addField(new ReferenceField(this,"administrador",Messages.get("administrador"),new BooleanValue(false)));
		// The label is built by Messages.format, which fills the template's placeholder with the
		// localized word, so the wording stays in the message catalog.
		addField(new ListField(this,"aviso_incidencias",Messages.format("avisoDe1",new String[]{Messages.get("incidencias")}),AlertTypes.getInstance()));
		addField(new CheckField(this,"fecha_hora_ultima_loc",Messages.format("1DeUltimaLocalizacion",new String[]{Messages.get("fecha")}),new DateTime(false)));
		// Latitude and longitude keep a fixed six decimals instead of following the price settings
		// used by the money fields.
		addField(new DecimalField(this,"latitud_ultima_loc",Messages.format("1DeUltimaLocalizacion",new String[]{Messages.get("latitud")}),6));
		addField(new DecimalField(this,"longitud_ultima_loc",Messages.format("1DeUltimaLocalizacion",new String[]{Messages.get("longitud")}),6));
		// The preselected value is the LongValue stored under forma_de_pago_agentes; the cast
		// throws ClassCastException if that setting holds another type.
		addField(new ListField(this,"id_forma_pago",Messages.get("formaDePago"),Tables.registry.get(56),(LongValue)Tables.settings.lookup("forma_de_pago_agentes")));
		addField(new ListField(this,"id_relacion_laboral",Messages.get("relacionLaboral"),LaborRelationTypes.getInstance()));
		addField(new ListField(this,"id_horario",Messages.get("horario"),Tables.registry.get(238)));
		addField(new ListField(this,"id_movilidad",Messages.get("movilidad"),Tables.registry.get(189)));
		addField(new TextField(this,"notas",Messages.get("notas")));
		addField(new DecimalField(this,"bruto",Messages.get("bruto"),((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
		// Only the word after "SS " is localized; the prefix is literal text and stays the same in
		// every language.
		addField(new DecimalField(this,"ss_trabajador","SS "+Messages.get("trabajador"),((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this,"ss_empresa","SS "+Messages.get("empresa"),((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this,"irpf",Messages.get("IRPF"),((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
		addField(new ReferenceField(this,"presencia_por_acceso",Messages.get("registroDePresencia"),new BooleanValue(true)));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),120));
		addField(new ListField(this,"departamento",Messages.get("departamento"),Tables.registry.get(276)));
		addField(new LookupField(this,"sip_usuario","VoIP: "+Messages.get("usuario"),90));
		// Like clave_interna below, this lookup field gets a fourth argument of 4 that the other
		// lookup fields do not pass.
		addField(new LookupField(this,"sip_clave","VoIP: "+Messages.get("clave"),90,4));
		addField(new LookupField(this,"sip_url","VoIP: "+Messages.get("url"),90));
		addField(new LookupField(this,"clave_interna",Messages.get("claveInterna"),90,4));
		// Per-minute and hourly rates use decimales_precios_gastos instead of the totals setting,
		// so their precision can differ from that of the salary and credit fields.
		addField(new DecimalField(this,"precio_minuto_en",Messages.get("precioMinutoEnHorario"),((Integer)Tables.settings.lookup("decimales_precios_gastos").getValue()).intValue()));
		addField(new DecimalField(this,"precio_minuto_fuera",Messages.get("precioMinutoFueraHorario"),((Integer)Tables.settings.lookup("decimales_precios_gastos").getValue()).intValue()));
		addField(new DecimalField(this,"precio_hora",Messages.get("precioHora"),((Integer)Tables.settings.lookup("decimales_precios_gastos").getValue()).intValue()));
		addField(new DecimalField(this,"precio_hora_extra",Messages.get("precioHoraExtra"),((Integer)Tables.settings.lookup("decimales_precios_gastos").getValue()).intValue()));
		// Runs only after all fields have been added, so index 0 refers to an existing field.
		selectedIndex=0;
		// Index 12 is no_activo, so that flag becomes the table's default item.
		defaultItem=getField(12);
		// Index 0 is nombre, which is made read-only.
		getField(0).setReadOnly(true);
		// Indices 16, 17 and 18 are the date, latitude and longitude of the last location, and all
		// three are locked.
		getField(16).setLocked(true);
		getField(17).setLocked(true);
		getField(18).setLocked(true);
	}

	@Override
	public void addRelations() {
		// Each FilterColumn pairs another table from the registry with one of that table's fields,
		// addressed by index. The cast throws ClassCastException if the indexed field is not a
		// ListField, so that index must already point to a ListField in that table when this runs.
		// The optional third argument, false, true or a label, chooses among FilterColumn's
		// constructors.
		addFilterColumn(new FilterColumn(Tables.registry.get(295),(ListField)Tables.registry.get(295).getField(2),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(62),(ListField)Tables.registry.get(62).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(63),(ListField)Tables.registry.get(63).getField(6)));
		addFilterColumn(new FilterColumn(Tables.registry.get(76),(ListField)Tables.registry.get(76).getField(9)));
		addFilterColumn(new FilterColumn(Tables.registry.get(79),(ListField)Tables.registry.get(79).getField(9)));
		addFilterColumn(new FilterColumn(Tables.registry.get(84),(ListField)Tables.registry.get(84).getField(3)));
		// Registry entry 84 contributes columns 3, 0 and 15, so one table can appear several
		// times, once for each of its fields, and each gives its own filter column.
		addFilterColumn(new FilterColumn(Tables.registry.get(84),(ListField)Tables.registry.get(84).getField(0)));
		addFilterColumn(new FilterColumn(Tables.registry.get(84),(ListField)Tables.registry.get(84).getField(15)));
		addFilterColumn(new FilterColumn(Tables.registry.get(87),(ListField)Tables.registry.get(87).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(92),(ListField)Tables.registry.get(92).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(94),(ListField)Tables.registry.get(94).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(96),(ListField)Tables.registry.get(96).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(98),(ListField)Tables.registry.get(98).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(100),(ListField)Tables.registry.get(100).getField(4)));
		// Entry 100 adds column 72 next to column 4, and column 5 follows further down with the
		// other entries of the same group.
		addFilterColumn(new FilterColumn(Tables.registry.get(100),(ListField)Tables.registry.get(100).getField(72)));
		addFilterColumn(new FilterColumn(Tables.registry.get(92),(ListField)Tables.registry.get(92).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(94),(ListField)Tables.registry.get(94).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(96),(ListField)Tables.registry.get(96).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(98),(ListField)Tables.registry.get(98).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(100),(ListField)Tables.registry.get(100).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(98),(ListField)Tables.registry.get(98).getField(80)));
		addFilterColumn(new FilterColumn(Tables.registry.get(184),(ListField)Tables.registry.get(184).getField(6)));
		addFilterColumn(new FilterColumn(Tables.registry.get(123),(ListField)Tables.registry.get(123).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(125),(ListField)Tables.registry.get(125).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(127),(ListField)Tables.registry.get(127).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(129),(ListField)Tables.registry.get(129).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(123),(ListField)Tables.registry.get(123).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(125),(ListField)Tables.registry.get(125).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(127),(ListField)Tables.registry.get(127).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(129),(ListField)Tables.registry.get(129).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(169),(ListField)Tables.registry.get(169).getField(7)));
		addFilterColumn(new FilterColumn(Tables.registry.get(107),(ListField)Tables.registry.get(107).getField(7)));
		addFilterColumn(new FilterColumn(Tables.registry.get(107),(ListField)Tables.registry.get(107).getField(16)));
		addFilterColumn(new FilterColumn(Tables.registry.get(110),(ListField)Tables.registry.get(110).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(140),(ListField)Tables.registry.get(140).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(142),(ListField)Tables.registry.get(142).getField(6)));
		// Entry 142 also contributes three columns, 6, 51 and 91, each added as a separate filter
		// column.
		addFilterColumn(new FilterColumn(Tables.registry.get(142),(ListField)Tables.registry.get(142).getField(51)));
		addFilterColumn(new FilterColumn(Tables.registry.get(142),(ListField)Tables.registry.get(142).getField(91)));
		addFilterColumn(new FilterColumn(Tables.registry.get(143),(ListField)Tables.registry.get(143).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(211),(ListField)Tables.registry.get(211).getField(0)));
		addFilterColumn(new FilterColumn(Tables.registry.get(147),(ListField)Tables.registry.get(147).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(148),(ListField)Tables.registry.get(148).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(149),(ListField)Tables.registry.get(149).getField(2))); 
		addFilterColumn(new FilterColumn(Tables.registry.get(150),(ListField)Tables.registry.get(150).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(150),(ListField)Tables.registry.get(150).getField(5)));
		addFilterColumn(new FilterColumn(Tables.registry.get(154),(ListField)Tables.registry.get(154).getField(2),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(161),(ListField)Tables.registry.get(161).getField(2),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(153),(ListField)Tables.registry.get(153).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(57),(ListField)Tables.registry.get(57).getField(28)));
		addFilterColumn(new FilterColumn(Tables.registry.get(233),(ListField)Tables.registry.get(233).getField(0),false));
		// These two take the column index from named constants on other classes instead of a
		// literal, so those classes decide which field is used.
		addFilterColumn(new FilterColumn(Tables.registry.get(215),(ListField)Tables.registry.get(215).getField(ReadingTable.RESPONSIBLE_INDEX),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(214),(ListField)Tables.registry.get(214).getField(Authorizations.responsibleColumn),false));
		// These two pass a localized label, zonas and rutas, where other calls pass a boolean.
		addFilterColumn(new FilterColumn(Tables.registry.get(246),(ListField)Tables.registry.get(246).getField(AgentZone.agentIndex),Messages.get("zonas")));
		addFilterColumn(new FilterColumn(Tables.registry.get(247),(ListField)Tables.registry.get(247).getField(AgentRoute.agentIndex),Messages.get("rutas")));
		addFilterColumn(new FilterColumn(Tables.registry.get(108),(ListField)Tables.registry.get(108).getField(14),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(190),(ListField)Tables.registry.get(190).getField(4)));
		addFilterColumn(new FilterColumn(Tables.registry.get(269),(ListField)Tables.registry.get(269).getField(0)));
		addFilterColumn(new FilterColumn(Tables.registry.get(269),(ListField)Tables.registry.get(269).getField(8)));
		addFilterColumn(new FilterColumn(Tables.registry.get(296),(ListField)Tables.registry.get(296).getField(1),false));
		// Another labeled column, using the localized word contacto.
		addFilterColumn(new FilterColumn(Tables.registry.get(300),(ListField)Tables.registry.get(300).getField(2),Messages.get("contacto")));
		addFilterColumn(new FilterColumn(Tables.registry.get(302),(ListField)Tables.registry.get(302).getField(4),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(303),(ListField)Tables.registry.get(303).getField(0),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(332),(ListField)Tables.registry.get(332).getField(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(349),(ListField)Tables.registry.get(349).getField(2),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(352),(ListField)Tables.registry.get(352).getField(11),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(358),(ListField)Tables.registry.get(358).getField(3),true));
		addFilterColumn(new FilterColumn(Tables.registry.get(389),(ListField)Tables.registry.get(389).getField(1),false));
		// The base class adds its own relations only after all of this table's filter columns are
		// in place.
		super.addRelations();
	}
	
}
