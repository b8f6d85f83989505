/*
 * Describes the persons table: defineFields lays out its columns with labels, sizes and defaults,
 * addRelations registers filter columns that tie fields of other registry tables (and several of
 * its own ListFields) to it, and refreshWith rewrites derived columns in bulk. addRelations and
 * refreshWith read this table's items by position, so they depend on defineFields having added
 * them in the order shown. For code 100, refreshWith copies five values from the top matching row
 * of registry table 154 into positions 105 to 109 of each listed id, working in blocks of 1000
 * ids. The static accessors fetch the shared instance from registry slot 57 of the DatabaseSession
 * singleton.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

import javax.swing.SortOrder;

/** Table of persons */
public class PersonaTable extends AttachmentBaseTable {
    /**
     * Passes the table name, the localized plural label, a flag and a number to
     * AttachmentBaseTable, then sets the icon file name and the singular label; both assignments
     * come after super, so they replace whatever the base constructor left in those fields.
     */
    public PersonaTable(DatabaseSession sessionHelper) {
        super(sessionHelper, "personas", Messages.get("personas"), true, 58L);
        image = "persona.png";
        displayName = Messages.get("persona");
    }

    /**
     * Looks up registry slot 57 through the session singleton's helper and casts the result, so a
     * ClassCastException is thrown if that slot holds some other table type.
     */
    public static PersonaTable getPersonaTable() {
        return (PersonaTable) DatabaseSession.getInstance().sessionHelper.getTable(57);
    }

    @Override
    public void defineFields() {
        // Counting these addItem calls from zero gives the positions the rest of the class reads
        // with getItem: 0 is nombre, 41 is no_activo, 54 is id_cobrar_a and 105 is
        // fecha_valoracion. Inserting or removing a call here shifts every later position and
        // changes what addRelations, refreshWith and the read-only list at the end refer to.
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new LookupField(this, "referencia", Messages.get("referencia"), 50));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
        addItem(new LookupField(this, "direccion1", Messages.get("direccion"), 50));
        addItem(new LookupField(this, "direccion2", Messages.get("direccion2"), 50));
        addItem(new LookupField(this, "poblacion", Messages.get("poblacion"), 50));
        // List field over CountryTypes with a fixed LongValue default; the same constant-default
        // pattern recurs for genero, id_idoma, id_remgimen_iva, the two ABC lists, uso_email and
        // envio_facturas.
        addItem(new ListField(this, "pais", Messages.get("pais"), CountryTypes.getInstance(), new LongValue(724L)));
        addItem(new LookupField(this, "cp", Messages.get("codigoPostal"), 8));
        // Options come from another registry table, looked up by its number at the moment the
        // fields are defined.
        addItem(new ListField(this, "id_provincia", Messages.get("provincia"), Tables.registry.getTable(53)));
        addItem(new LookupField(this, "telefono", Messages.get("telefono"), 16, 6));
        addItem(new LookupField(this, "fax", Messages.get("telefono") + " 2", 16, 6));
        addItem(new LookupField(this, "email", Messages.get("email"), 60, 5));
        addItem(new LookupField(this, "nif", Messages.get("nif"), 20, 3));
        addItem(new LookupField(this, "nombre_fiscal", Messages.get("nombreFiscal"), 100));
        addItem(new LookupField(this, "alias", Messages.get("alias"), 50));
        addItem(new LookupField(this, "web", Messages.get("web"), 150, 1));
        addItem(new TextField(this, "notas_generales", Messages.get("notasGenerales")));
        addItem(new TextField(this, "notas_facturas", Messages.get("notasParaFacturas")));
        addItem(new ListField(this, "genero", Messages.get("genero"), GenderItems.getInstance(), new LongValue(0L)));
        // Date columns here use ImageField wrapping a CalendarDate; the flag passed to
        // CalendarDate is true only for fecha_alta below.
        addItem(new ImageField(this, "fecha_nacimiento", Messages.get("fechaDeNacimiento"), new CalendarDate(false)));
        addItem(new ListField(this, "id_zona", Messages.get("zona"), Tables.registry.getTable(52)));
        addItem(new ListField(this, "id_actividad", Messages.get("actividad"), Tables.registry.getTable(50)));
        addItem(new LookupField(this, "actividad", Messages.get("textoActividad"), 20));
        // Points at this same table, so one person row can reference another; the same
        // self-reference is used for id_facturar_a, id_cobrar_a, gestor, oficina_contable,
        // origen_comercial, ayuda_comercial and organo_proponente.
        addItem(new ListField(this, "id_padre", Messages.get("contactoDe"), this));
        addItem(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.registry.getTable(3)));
        addItem(new ListField(this, "id_tarifa", Messages.get("tarifa"), Tables.registry.getTable(54)));
        // Default comes from the forma_de_pago_clientes setting, read once when fields are
        // defined; the cast requires that setting to hold a LongValue, otherwise a
        // ClassCastException stops field definition.
        addItem(new ListField(this, "id_forma_pago", Messages.get("formaDePago"), Tables.registry.getTable(56), (LongValue) Tables.settings.getSetting("forma_de_pago_clientes")));
        addItem(new NumberField(this, "descuento_habitual", Messages.get("descuentoHabitual")));
        addItem(new ListField(this, "id_agente", Messages.get("agente"), Tables.registry.getTable(67)));
        addItem(new NumberField(this, "comision_agente", Messages.get("comisionAgente")));
        addItem(new LookupField(this, "iban", Messages.get("cuentaBancaria"), 34, 2));
        addItem(new LookupField(this, "iban_bic", Messages.get("codigoBIC"), 11));
        addItem(new ListField(this, "id_facturar_a", Messages.get("facturarA"), this));
        addItem(new ListField(this, "tipo_de_factura", Messages.format("tipoDe1", new String[] { Messages.get("factura") }), Tables.registry.getTable(255)));
        addItem(new RelationField(this, "dias_pago1", Messages.get("diasDePago") + " 1", 2));
        addItem(new RelationField(this, "dias_pago2", Messages.get("diasDePago") + " 2", 2));
        // Decimal places come from the decimales_precios_totales setting as an IntValue, read
        // again for each money column (credito_maximo, deposito_maximo, credito_adicional,
        // capital, volumen_ventas); the field receives a plain int taken at definition time.
        addItem(new DecimalField(this, "credito_maximo", Messages.get("credito"), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger().intValue()));
        addItem(new DecimalField(this, "deposito_maximo", Messages.get("depositoMaximo"), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger().intValue()));
        addItem(new ImageField(this, "fecha_alta", Messages.get("fechaDeAlta"), new CalendarDate(true)));
        addItem(new ImageField(this, "fecha_baja", Messages.get("fechaDeBaja"), new CalendarDate(false)));
        addItem(new LookupField(this, "causa_baja", Messages.get("causaDeLaBaja"), 20));
        addItem(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        addItem(new ListField(this, "id_idoma", Messages.get("idioma"), Languages.create(), new LongValue(1L)));
        addItem(new ListField(this, "id_pragmatica", Messages.get("pragmatica"), PragmaticTypes.create()));
        addItem(new ListField(this, "id_agencia", Messages.get("transportista"), Tables.registry.getTable(166)));
        addItem(new ReferenceField(this, "cliente_informa", Messages.get("clienteInformaAgencia"), new BooleanValue(false)));
        // Coordinates use a fixed six decimals rather than a setting.
        addItem(new DecimalField(this, "latitud", Messages.get("latitud"), 6));
        addItem(new DecimalField(this, "longitud", Messages.get("longitud_COORDENADA"), 6));
        addItem(new LookupField(this, "gln", "GLN", 13));
        addItem(new DateField(this, "hora_optima_desde", Messages.get("horarioOptimoDesde"), new TimeOfDay(false)));
        addItem(new DateField(this, "hora_optima_hasta", Messages.get("horarioOptimoHasta"), new TimeOfDay(false)));
        addItem(new ImageField(this, "no_contactar_hasta", Messages.get("noContactarHasta"), new CalendarDate(false)));
        addItem(new LookupField(this, "contrasena", Messages.get("contrasena"), 90, 4));
        addItem(new ListField(this, "id_remgimen_iva", Messages.get("regimenIVA"), VatRegimeTypes.getInstance(), new LongValue(1L)));
        addItem(new ListField(this, "id_cobrar_a", Messages.get("cobrarA") + " (" + Messages.get("unidadTramitadora") + ")", this));
        addItem(new LookupField(this, "dir3", "DIR3", 15));
        addItem(new LookupField(this, "skype", "Skype", 50));
        addItem(new ListField(this, "abc_cliente", "ABC", TipoAbc.getInstance(), new LongValue(0L)));
        addItem(new ListField(this, "abc_referencia_com", Messages.get("ABCComercial"), TipoAbc.getInstance(), new LongValue(0L)));
        addItem(new LookupField(this, "obs_referencia_com", Messages.get("observacionesReferenciaComercial"), 80));
        addItem(new NumberField(this, "porcentaje_retencion", Messages.format("porcentajeDe1", new String[] { Messages.get("retencion") })));
        addItem(new ListField(this, "uso_email", Messages.get("usoEmail"), UsosEmail.getInstance(), new LongValue(1L)));
        addItem(new ListField(this, "envio_facturas", Messages.get("envioDeFacturas"), IssuanceTypes.create(), new LongValue(3L)));
        addItem(new LookupField(this, "aviso_ventas", Messages.format("avisoDe1", new String[] { Messages.get("ventas") }), 80));
        // Unlike the other LookupFields, this one also receives a registry table.
        addItem(new LookupField(this, "cuenta_contable", Messages.get("cuentaContable"), 15, 10, Tables.registry.getTable(133)));
        addItem(new RelationField(this, "verificacion", Messages.get("verificacion"), 6));
        addItem(new ListField(this, "horario", Messages.get("horario"), Tables.registry.getTable(238)));
        addItem(new DecimalField(this, "credito_adicional", Messages.get("creditoAdicional"), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger().intValue()));
        addItem(new ListField(this, "id_forma_envio", Messages.get("formaDeEnvio"), Tables.registry.getTable(175)));
        addItem(new LookupField(this, "numero_tarjeta", Messages.get("numeroTarjeta"), 19));
        // Stored as a four-character text field, not as one of the date field types used elsewhere
        // in this list.
        addItem(new LookupField(this, "fecha_caducidad", Messages.get("fechaDeCaducidad"), 4));
        addItem(new LookupField(this, "codigo_seguridad", Messages.get("codigoSeguridad"), 3));
        addItem(new LookupField(this, "1apellido", Messages.get("primerApellido"), 15));
        addItem(new LookupField(this, "2apellido", Messages.get("segundoApellido"), 15));
        addItem(new LookupField(this, "nombre_pila", Messages.get("nombreDePila"), 15));
        addItem(new LookupField(this, "codigo_via", Messages.get("codigoVia"), 5));
        addItem(new LookupField(this, "domicilio", Messages.get("domicilio"), 35));
        addItem(new LookupField(this, "numero_vivienda", Messages.get("numeroVivienda"), 4));
        addItem(new LookupField(this, "puerta", Messages.get("puerta"), 10));
        addItem(new ListField(this, "gestor", Messages.get("gestor"), this));
        addItem(new ListField(this, "oficina_contable", Messages.get("oficinaContable"), this));
        addItem(new ListField(this, "origen_comercial", Messages.get("origenComercial"), this));
        addItem(new ListField(this, "ayuda_comercial", Messages.get("ayudaComercial"), this));
        addItem(new LookupField(this, "observaciones_competencia", Messages.get("observacionesCompetencia"), 80));
        addItem(new ListField(this, "producto_competencia", Messages.get("productoCompetencia"), Tables.registry.getTable(192)));
        addItem(new ReferenceField(this, "cliente", Messages.get("cliente"), new BooleanValue(false)));
        addItem(new ReferenceField(this, "referencia_comercial", Messages.get("referenciaComercial"), new BooleanValue(false)));
        addItem(new ListField(this, "cnae", "CNAE", Tables.registry.getTable(260)));
        addItem(new ReferenceField(this, "interesado", Messages.get("interesado"), new BooleanValue(false)));
        addItem(new ListField(this, "metodo_captacion", Messages.get("metodoCaptacion"), Tables.registry.getTable(263)));
        addItem(new ListField(this, "campana_captacion", Messages.get("campanaCaptacion"), Tables.registry.getTable(62)));
        addItem(new LookupField(this, "titular_cuenta", Messages.get("titularCuenta"), 50));
        addItem(new ListField(this, "tratamiento_llamadas", Messages.get("tratamientoLlamadas"), Tables.registry.getTable(272)));
        addItem(new ListField(this, "organo_proponente", Messages.get("organoProponente"), this));
        addItem(new ReferenceField(this, "iniciar_sesion", Messages.get("iniciarSesion"), new BooleanValue(false)));
        // accesoTV is the only boolean column whose default is true; every other ReferenceField
        // here starts false.
        addItem(new ReferenceField(this, "accesoTV", Messages.format("acceso1", new String[] { Messages.get("tiendaVirtual") }), new BooleanValue(true)));
        addItem(new DateField(this, "no_acudir_desde", Messages.get("horarioNoAcudirDesde"), new TimeOfDay(false)));
        addItem(new DateField(this, "no_acudir_hasta", Messages.get("horarioNoAcudirHasta"), new TimeOfDay(false)));
        addItem(new LookupField(this, "codigo_ropo", Messages.get("codigoROPO"), 20));
        addItem(new LookupField(this, "codigo_nima", Messages.get("codigoNIMA"), 20));
        addItem(new LookupField(this, "codigo_caf", Messages.get("codigoCAF"), 20));
        addItem(new ListField(this, "municipio", Messages.get("municipio"), Tables.registry.getTable(304)));
        addItem(new DecimalField(this, "capital", Messages.get("capital"), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger().intValue()));
        addItem(new DecimalField(this, "volumen_ventas", Messages.format("volumenDe1", new String[] { Messages.get("ventas") }), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger().intValue()));
        addItem(new RelationField(this, "numero_empleados", Messages.get("numeroDeEmpleados"), 5));
        // fecha_valoracion, at position 105, is the first of the five columns refreshWith
        // overwrites; it uses CheckField with a DateTime rather than ImageField with a
        // CalendarDate.
        addItem(new CheckField(this, "fecha_valoracion", Messages.get("fechaDeValoracion"), new DateTime(false)));
        // Positions 106 to 109 are these four lists, which refreshWith fills from items 6 to 9 of
        // registry table 154.
        addItem(new ListField(this, "val_necesidades", Messages.get("valoracionNecesidades"), Tables.registry.getTable(155)));
        addItem(new ListField(this, "val_economica", Messages.get("valoracionEconomica"), Tables.registry.getTable(156)));
        addItem(new ListField(this, "val_relacion", Messages.get("valoracionRelacion"), Tables.registry.getTable(157)));
        addItem(new ListField(this, "val_venta", Messages.get("valoracionVenta"), Tables.registry.getTable(158)));
        addItem(new ListField(this, "tipo_sociedad", Messages.format("tipoDe1", new String[] { Messages.get("sociedad") }), CompanyTypes.getInstance()));
        // Uses decimales_precios_ventas rather than the totals setting used by the other money
        // columns.
        addItem(new DecimalField(this, "valor_punto", Messages.get("valorPunto"), ((IntValue) Tables.settings.getSetting("decimales_precios_ventas")).getInteger().intValue()));
        addItem(new ReferenceField(this, "mfa", Messages.get("dobleAutenticacion"), new BooleanValue(false)));
        addItem(new ListField(this, "tipo_identificacion", Messages.format("tipoDe1", new String[] { Messages.get("identificacion") }), IdentificationTypesGov.getInstance()));
        // Marks positions 0, 1, 5, 9, 11 and 13 read-only, which by the zero-based count are
        // nombre, referencia, poblacion, telefono, email and nombre_fiscal; these calls must
        // follow the addItem calls, because getItem can only return items already added.
        getItem(0).setReadOnly(true);
        getItem(1).setReadOnly(true);
        getItem(5).setReadOnly(true);
        getItem(9).setReadOnly(true);
        getItem(11).setReadOnly(true);
        getItem(13).setReadOnly(true);
        // Position 41 is no_activo by the zero-based count; defaultItem keeps that field object,
        // so moving the no_activo addItem call requires changing this index too.
        defaultItem = getItem(41);
    }

    /**
     * Registers filter columns, each tying a table and one of its ListFields to this table; it
     * reads this table's own items by position, so defineFields must already have run.
     */
    @Override
    public void addRelations() {
        // Each link fetches a field of another registry table by position and casts it, so a
        // ClassCastException is thrown if that position is not a ListField; some calls add a
        // localized label, others pass boolean flags to FilterColumn.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(60), (ListField) Tables.registry.getTable(60).getItem(0), Messages.get("etiquetas")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(61), (ListField) Tables.registry.getTable(61).getItem(0), Messages.get("redes")));
        // The three-boolean form is used for tables 67, 68, 153, 166, 230 and 183.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(67), (ListField) Tables.registry.getTable(67).getItem(1), true, false, false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(68), (ListField) Tables.registry.getTable(68).getItem(1), true, false, false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(153), (ListField) Tables.registry.getTable(153).getItem(1), true, false, false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(166), (ListField) Tables.registry.getTable(166).getItem(1), true, false, false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(63), (ListField) Tables.registry.getTable(63).getItem(1), Messages.get("campanas")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(72), (ListField) Tables.registry.getTable(72).getItem(1), Messages.get("grupos")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(102), (ListField) Tables.registry.getTable(102).getItem(1), Messages.get("rutas")));
        // Table 70 is linked twice, through its items 7 and 2, giving two separate filter columns;
        // tables 84, 150, 154, 184, 253, 290, 294 and 356 are likewise linked through more than
        // one of their fields.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(70), (ListField) Tables.registry.getTable(70).getItem(7)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(70), (ListField) Tables.registry.getTable(70).getItem(2)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(66), (ListField) Tables.registry.getTable(66).getItem(1), Messages.get("competencias")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(76), (ListField) Tables.registry.getTable(76).getItem(1), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(79), (ListField) Tables.registry.getTable(79).getItem(1), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(84), (ListField) Tables.registry.getTable(84).getItem(1), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(84), (ListField) Tables.registry.getTable(84).getItem(20), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(87), (ListField) Tables.registry.getTable(87).getItem(3)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(92), (ListField) Tables.registry.getTable(92).getItem(3), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(94), (ListField) Tables.registry.getTable(94).getItem(3), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(96), (ListField) Tables.registry.getTable(96).getItem(3), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(98), (ListField) Tables.registry.getTable(98).getItem(3), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(100), (ListField) Tables.registry.getTable(100).getItem(3), false));
        // Settings flags decide, each time addRelations runs, whether tables 92, 94, 96, 98 and
        // 100 are also linked at item 44; each flag is unboxed from getValue, so the setting must
        // hold a Boolean.
        if ((Boolean) Tables.settings.getSetting("campo_contacto_en_ventas").getValue()) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(92), (ListField) Tables.registry.getTable(92).getItem(44), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(94), (ListField) Tables.registry.getTable(94).getItem(44), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(96), (ListField) Tables.registry.getTable(96).getItem(44), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(98), (ListField) Tables.registry.getTable(98).getItem(44), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(100), (ListField) Tables.registry.getTable(100).getItem(44), true));
        }
        // Only table 96 gets this extra link, at its item 66.
        if ((Boolean) Tables.settings.getSetting("campo_facturar_a_en_albaranes").getValue()) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(96), (ListField) Tables.registry.getTable(96).getItem(66), true));
        }
        if ((Boolean) Tables.settings.getSetting("campo_tercero_en_ventas").getValue()) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(92), (ListField) Tables.registry.getTable(92).getItem(46), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(94), (ListField) Tables.registry.getTable(94).getItem(46), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(96), (ListField) Tables.registry.getTable(96).getItem(46), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(98), (ListField) Tables.registry.getTable(98).getItem(46), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(100), (ListField) Tables.registry.getTable(100).getItem(46), true));
        }
        // Tables 123, 125, 127 and 129 are linked at item 39 only when campo_tercero_en_compras is
        // true.
        if ((Boolean) Tables.settings.getSetting("campo_tercero_en_compras").getValue()) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(123), (ListField) Tables.registry.getTable(123).getItem(39), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(125), (ListField) Tables.registry.getTable(125).getItem(39), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(127), (ListField) Tables.registry.getTable(127).getItem(39), true));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(129), (ListField) Tables.registry.getTable(129).getItem(39), true));
        }
        if ((Boolean) Tables.settings.getSetting("campo_tercero_en_gastos").getValue()) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(184), (ListField) Tables.registry.getTable(184).getItem(27), true));
        }
        addFilterColumn(new FilterColumn(Tables.registry.getTable(294), (ListField) Tables.registry.getTable(294).getItem(1)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(294), (ListField) Tables.registry.getTable(294).getItem(4)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(294), (ListField) Tables.registry.getTable(294).getItem(5)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(294), (ListField) Tables.registry.getTable(294).getItem(6)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(107), (ListField) Tables.registry.getTable(107).getItem(6), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(64), (ListField) Tables.registry.getTable(64).getItem(34)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(112), (ListField) Tables.registry.getTable(112).getItem(0), Messages.get("articulos")));
        // These two links exist only when Aplicacion.debugEnabled is true at the moment
        // addRelations runs; the same holds for the table 212 link at the end.
        if (Aplicacion.debugEnabled) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(213), (ListField) Tables.registry.getTable(213).getItem(0), Messages.get("instalacionesIsbue")));
            addFilterColumn(new FilterColumn(Tables.registry.getTable(330), (ListField) Tables.registry.getTable(330).getItem(0), Messages.get("accesos")));
        }
        addFilterColumn(new FilterColumn(Tables.registry.getTable(115), (ListField) Tables.registry.getTable(115).getItem(2)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(133), (ListField) Tables.registry.getTable(133).getItem(4), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(150), (ListField) Tables.registry.getTable(150).getItem(3), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(150), (ListField) Tables.registry.getTable(150).getItem(21), true));
        // Links this table to itself through its own ListFields at positions 23, 32, 80, 79, 54,
        // 81, 82 and 93, which by the zero-based count are id_padre, id_facturar_a,
        // oficina_contable, gestor, id_cobrar_a, origen_comercial, ayuda_comercial and
        // organo_proponente; the casts hold only while those positions keep pointing at
        // ListFields.
        addFilterColumn(new FilterColumn(this, (ListField) getItem(23)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(32)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(80)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(79)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(54)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(81)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(82)));
        addFilterColumn(new FilterColumn(this, (ListField) getItem(93)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(154), (ListField) Tables.registry.getTable(154).getItem(0)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(154), (ListField) Tables.registry.getTable(154).getItem(4)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(161), (ListField) Tables.registry.getTable(161).getItem(1), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(228), (ListField) Tables.registry.getTable(228).getItem(0), Messages.get("favoritos")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(230), (ListField) Tables.registry.getTable(230).getItem(4), false, false, false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(183), (ListField) Tables.registry.getTable(183).getItem(4), false, false, false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(75), (ListField) Tables.registry.getTable(75).getItem(8)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(114), (ListField) Tables.registry.getTable(114).getItem(5)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(253), (ListField) Tables.registry.getTable(253).getItem(0), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(253), (ListField) Tables.registry.getTable(253).getItem(1), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(138), (ListField) Tables.registry.getTable(138).getItem(3), false));
        // Uses the named index constant CustomerVirtualStoreTable.IDX_ID_PERSONA instead of a
        // literal position, as the OpinionTable link below does.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(285), (ListField) Tables.registry.getTable(285).getItem(CustomerVirtualStoreTable.IDX_ID_PERSONA), Messages.get("tiendasVirtuales")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(10), (ListField) Tables.registry.getTable(10).getItem(3), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(286), (ListField) Tables.registry.getTable(286).getItem(1), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(298), (ListField) Tables.registry.getTable(298).getItem(OpinionTable.IDX_ID_PERSONA), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(184), (ListField) Tables.registry.getTable(184).getItem(32), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(222), (ListField) Tables.registry.getTable(222).getItem(2), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(290), (ListField) Tables.registry.getTable(290).getItem(18), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(290), (ListField) Tables.registry.getTable(290).getItem(11), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(290), (ListField) Tables.registry.getTable(290).getItem(26), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(290), (ListField) Tables.registry.getTable(290).getItem(29), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(290), (ListField) Tables.registry.getTable(290).getItem(30), true));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(334), (ListField) Tables.registry.getTable(334).getItem(0), Messages.get("intereses")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(337), (ListField) Tables.registry.getTable(337).getItem(0), Messages.get("especializaciones")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(351), (ListField) Tables.registry.getTable(351).getItem(1), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(354), (ListField) Tables.registry.getTable(354).getItem(0), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(356), (ListField) Tables.registry.getTable(356).getItem(7)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(356), (ListField) Tables.registry.getTable(356).getItem(8)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(356), (ListField) Tables.registry.getTable(356).getItem(9)));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(388), (ListField) Tables.registry.getTable(388).getItem(0), Messages.get("dispositivos")));
        if (Aplicacion.debugEnabled) {
            addFilterColumn(new FilterColumn(Tables.registry.getTable(212), (ListField) Tables.registry.getTable(212).getItem(31), true));
        }

        // The base class adds its relations only after every column registered above.
        super.addRelations();
    }

    /**
     * Rewrites derived columns for the ids in vector according to code; only code 100 changes
     * data, and any other code just switches verbosity off and back on. For code 100, each element
     * of vector that has a row in table 154 must be a LongValue.
     */
    @Override
    public void refreshWith(DatabaseSession session, Vector vector, int code, int indexField, ProgressDialog pd, ProgressDialog spd) {
        // Verbosity stays off for the whole refresh and is restored at the end; because every
        // Throwable is caught inside, the restore still runs after a failure.
        session.setVerbose(false);
        try {
            // Updating data
            switch (code) {
                case 100: {
                    // ids are processed in blocks of 1000
                    for (int i = 0; i < vector.size(); i += 1000) {
                        // ids and recounts are parallel: the k-th id owns the k-th inner vector of
                        // recounts, and both are added together only when that id has a row.
                        Vector ids = new Vector();
                        Vector recounts = new Vector();
                        for (int j = i; j < vector.size() && j < i + 1000; j++) {
                            // Selected columns of table 154 are items 1, 6, 7, 8 and 9, in this
                            // order; values are copied by position into items 105 to 109, so the
                            // two orders must match.
                            Vector selects = new Vector();
                            selects.add(new FilterCondition(session.sessionHelper.getTable(154).getItem(1)));
                            selects.add(new FilterCondition(session.sessionHelper.getTable(154).getItem(6)));
                            selects.add(new FilterCondition(session.sessionHelper.getTable(154).getItem(7)));
                            selects.add(new FilterCondition(session.sessionHelper.getTable(154).getItem(8)));
                            selects.add(new FilterCondition(session.sessionHelper.getTable(154).getItem(9)));
                            Vector filters = new Vector();
                            // Filters table 154 on its item 0 equal to the current id.
                            filters.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(154).getItem(0)), (Value) vector.get(j)));
                            // Rows come back sorted on item 1 descending and only the first row is
                            // used, so the row with the largest item 1 supplies all five values,
                            // and that item 1 value itself lands in fecha_valoracion.
                            Vector v = session.queryOrderedFull(session.sessionHelper.getTable(154), selects, filters, 1, new FilterCondition(session.sessionHelper.getTable(154).getItem(1)), SortOrder.DESCENDING, false);
                            // item exists
                            if (v.size() > 0) {
                                // Ids with no row are skipped and keep their current values; if
                                // the element is not a LongValue the cast throws a
                                // ClassCastException, which the catch below handles.
                                ids.add((LongValue) vector.get(j));
                                recounts.add(new Vector());
                                ((Vector) recounts.lastElement()).add((Value) ((Vector) v.firstElement()).get(0));
                                ((Vector) recounts.lastElement()).add((Value) ((Vector) v.firstElement()).get(1));
                                ((Vector) recounts.lastElement()).add((Value) ((Vector) v.firstElement()).get(2));
                                ((Vector) recounts.lastElement()).add((Value) ((Vector) v.firstElement()).get(3));
                                ((Vector) recounts.lastElement()).add((Value) ((Vector) v.firstElement()).get(4));
                            }

                            // Cancellation is checked after each id on each dialog that is not
                            // null; break leaves only this block's inner loop, and ids gathered
                            // before it are still written by updateAll below.
                            if (pd != null) {
                                pd.reset();
                                if (pd.isCancelled()) break;
                            }
                            if (spd != null) {
                                spd.resetSubProgress();
                                if (spd.isCancelled()) break;
                            }
                        }

                        // A block in which no id had a row makes no update call.
                        if (!ids.isEmpty()) {
                            Vector items = new Vector();
                            // By the zero-based count, target columns 105 to 109 are
                            // fecha_valoracion, val_necesidades, val_economica, val_relacion and
                            // val_venta, matched one to one with the five selected columns of
                            // table 154.
                            items.add(getItem(105));
                            items.add(getItem(106));
                            items.add(getItem(107));
                            items.add(getItem(108));
                            items.add(getItem(109));

                            // One bulk call per block writes the k-th vector of recounts into
                            // these items for the k-th id.
                            session.updateAll(this, ids, items, recounts);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // Any failure ends the refresh at that point with only a stack trace; blocks already
            // handed to updateAll are not undone here.
            e.printStackTrace();
        }
        session.setVerbose(true);
    }
    /** Same as {@link #getPersonaTable()}, under the name its callers use. */
    public static PersonaTable getInstance() {
        return getPersonaTable();
    }

    /** Same as {@link #getPersonaTable()}, under the name its callers use. */
    public static PersonaTable instance() {
        return getPersonaTable();
    }
}
