/*
 * Defines the roles table, whose rows hold a name, notes and a long set of per-role access flags,
 * nearly all built as ReferenceField columns with a BooleanValue default. The constructor hands
 * the base AttachmentBaseTable the table name "roles", a localized title, a true flag and 28L,
 * then makes the table visible and sets its image. defineFields builds the column list in a fixed
 * order, so each column's position is its item index. addRelations attaches filter columns from
 * other registered definitions to this table and then lets the base class add its own relations.
 * getInstance fetches the shared instance from the session helper.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla de roles. Dispone de campos booleanos que indican a qué módulos y opciones permite acceder el rol.
 */

public class RolesModule extends AttachmentBaseTable {

	/**
	 * Passes fixed identity values to the base class; the two fields set below are assigned after
	 * super returns, so they override anything the base constructor stored in them.
	 */
	public RolesModule(DatabaseSession pSession) {
		super(pSession, "roles", Messages.get("roles"), true, 28L);
		// Set unconditionally, so every instance is visible regardless of the base class default.
		this.visible = true;
		// Image resource name for the table, given as a bare file name.
		this.image = "privilegios.png";
	}

    /**
     * Looks up entry 27 in the current session's helper and casts it; a null entry is returned as
     * null, while an entry of another type throws ClassCastException at the cast, so the session
     * must have registered this table under that number before any caller uses this.
     */
    public static RolesModule getInstance() {
	   return (RolesModule) DatabaseSession.getInstance().sessionHelper.find(27);
    }

    /**
     * Items are appended in call order, so the first addItem is index 0 and each later one takes
     * the next index; adding columns at the end keeps existing indices, while inserting or
     * reordering shifts every index after the insertion point, including the index 0 used at the
     * end of this method.
     */
    @Override
	public void defineFields() {
		// The name column must stay first, because the selection and read-only setting at the end
		// of this method refer to it only by index 0.
		this.addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
 		this.addItem(new TextField(this, "notas", Messages.get("notas")));

 		// Labels built with Messages.format pass a one-element array into a localized template;
 		// here the template "controlDe1" receives the localized "cliente", and the same pattern
 		// with different templates and words recurs through the list.
 		this.addItem(new ReferenceField(this, "control_cliente", Messages.format("controlDe1", new String[] { Messages.get("cliente") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "desglose_existencias", Messages.get("desgloseDeExistencias"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "movimientos_articulos", Messages.get("movimientosDeArticulo"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "valoracion_inventario", Messages.get("valoracionDeInventario"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_existencias", Messages.format("controlDe1", new String[] { Messages.get("existencias") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "prevision_almacen", Messages.get("previsionDeAlmacen"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "rentabilidad_articulos", Messages.format("rentabilidadDe1", new String[] { Messages.get("articulos") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_tesoreria", Messages.format("previsionDe1", new String[] { Messages.get("tesoreria") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "conciliacion_bancaria", Messages.get("conciliacionBancaria"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "calculo_comisiones", Messages.get("comisionesDeAgente"), new BooleanValue(true)));
 		this.addItem(new ReferenceField(this, "calculo_colaboraciones", Messages.get("comisionesDeColaboradores"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "contabilizacion", Messages.get("contabilizacion"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "extracto", Messages.get("extractoContable"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "cuentas_anuales", Messages.get("cuentasAnuales"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_presupuestos", Messages.format("controlDe1", new String[] { Messages.get("presupuestos") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "resumen_mensual", Messages.get("resumenMensual"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "balances", Messages.get("balances"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "tam_saldos", Messages.format("TAMDe1", new String[] { Messages.get("saldos") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "facturacion", Messages.get("facturacion"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "albaranaje", Messages.get("albaranaje"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "facturacion_contratos", Messages.format("facturacionDe1", new String[] { Messages.get("contratos") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "cobro_facturas", Messages.get("cobroDeFacturas"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "configuracion", Messages.get("configuracion"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "distribuciones", Messages.get("distribuciones"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "tpv", Messages.get("TPV"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "cambio_precios", Messages.get("cambiosDePrecios"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "enviar_email", Messages.get("enviarEmail"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "enviar_sms", Messages.get("enviarSMS"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "asist_puesta_marcha", Messages.get("asistenteDePuestaEnMarcha"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "importador_generico", Messages.get("importadorGenerico"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "importador_imagenes", Messages.get("importardorDeImagenes"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "comprobar_datos", Messages.get("comprobarDatos"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "copia_seguridad", Messages.get("copiaDeSeguridad"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "importaciones_iniciales", Messages.get("importacionInicial"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "contacto", Messages.get("contacto"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "eventos", Messages.get("eventos"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "liberar_espacio", Messages.get("liberarEspacio"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "facturacion_compras", Messages.get("facturacionCompras"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "albaranaje_compras", Messages.get("albaranajeCompras"), new BooleanValue(true)));
		// This flag reuses the "notas" label already given to the notes column above and to the
		// mobile notes flag below, so these columns show the same text and differ only by column
		// name.
		this.addItem(new ReferenceField(this, "notas_posit", Messages.get("notas"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "resumen_iva", Messages.format("resumenDe1", new String[] { Messages.get("IVA") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "registro_iva", Messages.format("registro1", new String[] { Messages.get("IVA") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "visitas_comerciales", Messages.get("visitasComerciales"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_recuentos", Messages.format("controlDe1", new String[] { Messages.get("recuentos") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_proveedor", Messages.format("controlDe1", new String[] { Messages.get("proveedor") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "comparador", Messages.get("comparador"), new BooleanValue(true)));
		// Mobile menu flags get their label by concatenating the localized word with the literal
		// "-IsbueMobile", so that suffix stays the same in every language, unlike templated
		// labels.
		this.addItem(new ReferenceField(this, "clientes_menu_g4100m", Messages.get("clientes") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "clientes_cercanos_menu_g4100m", Messages.get("clientesCercanos") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "articulos_menu_g4100m", Messages.get("articulos") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "catalogo_menu_g4100m", Messages.get("catalogo") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "mis_incidencias_menu_g4100m", Messages.get("misIncidencias") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "incidencias_sin_agente_menu_g4100m", Messages.get("incidenciasSinAgente") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "tiendas_virtuales_menu_g4100m", Messages.get("tiendasVirtuales") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "resumen_pedidos_menu_g4100m", Messages.get("pedidos") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "resumen_visitas_menu_g4100m", Messages.get("visitas") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "notas_menu_g4100m", Messages.get("notas") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "telemarketing", Messages.get("telemarketing"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "rutas_menu_g4100m", Messages.get("rutas") + "-IsbueMobile", new BooleanValue(true)));
		// Label is the localized "modelo" joined with the literal " 347", for example "modelo 347"
		// if the translation is "modelo".
		this.addItem(new ReferenceField(this, "modelo_347", Messages.get("modelo") + " 347", new BooleanValue(true)));
		// The literal "SII" is used directly as the label, so this one label does not go through
		// Messages.
		this.addItem(new ReferenceField(this, "sii", "SII", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "pedir_a_proveedor", Messages.get("pedirAProveedor"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "pago_facturas", Messages.format("pagoDe1", new String[] { Messages.get("facturas") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "rotaciones", Messages.get("rotaciones"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "albaranes_menu_g4100m", Messages.get("albaranes") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "cobros_menu_g4100m", Messages.get("cobros") + "-IsbueMobile", new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "tpv_menu_g4100m", Messages.get("TPV") + "-IsbueMobile", new BooleanValue(true)));
		// The only flag in the table whose default BooleanValue is false, so a new role starts
		// without it; its label nests two templates, formatting "consultaDe1" with "articulos"
		// first and passing that result as the single argument of "exclusivo1".
		this.addItem(new ReferenceField(this, "exclusivo_consulta_articulos", Messages.format("exclusivo1", new String[] { Messages.format("consultaDe1", new String[] { Messages.get("articulos") }) }), new BooleanValue(false)));
		// Unlike the surrounding flags this is a ListField, built on the object returned by
		// AgentClientsConfig.create() and defaulting to LongValue(1L) instead of a boolean.
		this.addItem(new ListField(this, "clientes_del_agente", Messages.get("clientesDelAgente"), AgentClientsConfig.create(), new LongValue(1L)));
		this.addItem(new ReferenceField(this, "control_de_uso", Messages.format("controlDe1", new String[] { Messages.get("uso") }), new BooleanValue(true)));
		// Second ListField, built on the shared ResumenesMobile instance and also defaulting to
		// LongValue(1L).
		this.addItem(new ListField(this, "resumenes", Messages.get("resumenes"), ResumenesMobile.getInstance(), new LongValue(1L)));
		this.addItem(new ReferenceField(this, "control_tarifas", Messages.format("controlDe1", new String[] { Messages.get("tarifas") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "extracto_tesoreria", Messages.format("extractoDe1", new String[] { Messages.get("tesoreria") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "pago_gastos", Messages.format("pagoDe1", new String[] { Messages.get("gastos") }), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "cuentas_email_otros_agentes", Messages.get("cuentasEmailDeOtrosAgentes"), new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_localizaciones", Messages.format("controlDe1",new String[] {Messages.get("localizaciones")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modificar_docs_gestionados", Messages.get("modificarDocsGestionados"),new BooleanValue(true)));		
		this.addItem(new ReferenceField(this, "modificar_docs_contabilizados", Messages.get("modificarDocsContabilizados"),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "trazabilidad_compras", Messages.format("trazabilidad1", new String[]{Messages.get("compras")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "trazabilidad_ventas", Messages.format("trazabilidad1", new String[]{Messages.get("ventas")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_deposito", Messages.format("controlDe1", new String[]{Messages.get("deposito")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "control_api_proveedores", Messages.get("controlAPIProveedores"), new BooleanValue(true)));
		// The modulo_ columns that follow all format the same "modulo1" template, each with a
		// different localized module name as its single argument.
		this.addItem(new ReferenceField(this, "modulo_contabilidad", Messages.format("modulo1", new String[]{Messages.get("contabilidad")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_impuestos", Messages.format("modulo1", new String[]{Messages.get("impuestos")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_marketing", Messages.format("modulo1", new String[]{Messages.get("marketing")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_produccion", Messages.format("modulo1", new String[]{Messages.get("produccion")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_sat", Messages.format("modulo1", new String[]{Messages.get("sat")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_tablas_personalizadas", Messages.format("modulo1", new String[]{Messages.get("tablasPersonalizadas")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_registro_presencia", Messages.format("modulo1", new String[]{Messages.get("registroDePresencia")}),new BooleanValue(true)));
		this.addItem(new ReferenceField(this, "modulo_cuadros_mando", Messages.format("modulo1", new String[]{Messages.get("cuadrosDeMando")}),new BooleanValue(true)));

		// Both steps here run only after every addItem call, since they depend on an item existing
		// at index 0, which is the name lookup field.
		this.selectedIndex = 0;
		// Makes the name column read-only in this definition; if the item order changes, this
		// setting moves to whichever column is then first.
		this.getItem(0).setReadOnly(true);
	}

	/**
	 * Each relation looks up a definition in Tables.DefinitionRegistry by number and casts one of
	 * its items to ListField; a missing definition would fail when getItem is called on it, and an
	 * item of another type throws ClassCastException, so the referenced definitions must already
	 * be registered with a ListField at the given position.
	 */
	@Override
	public void addRelations() {
		// The five calls that use item 0 share the same three boolean arguments (false, false,
		// true) and differ only in source definition and localized label; the registry is looked
		// up twice per line, once for the definition and once for its item.
		this.addRelation(new FilterColumn(Tables.DefinitionRegistry.find(28), (ListField) Tables.DefinitionRegistry.find(28).getItem(0), false, false, true, Messages.get("permisos")));  // permisos.
		this.addRelation(new FilterColumn(Tables.DefinitionRegistry.find(48), (ListField) Tables.DefinitionRegistry.find(48).getItem(0), false, false, true, Messages.get("camposOcultos"))); // Campos ocultos.
		this.addRelation(new FilterColumn(Tables.DefinitionRegistry.find(305), (ListField) Tables.DefinitionRegistry.find(305).getItem(0), false, false, true, Messages.get("empresasOcultas")));// Empresas ocultas.
		this.addRelation(new FilterColumn(Tables.DefinitionRegistry.find(283), (ListField) Tables.DefinitionRegistry.find(283).getItem(0), false, false, true, Messages.get("nombresDeCampos"))); // Nombres de campos.
		this.addRelation(new FilterColumn(Tables.DefinitionRegistry.find(309), (ListField) Tables.DefinitionRegistry.find(309).getItem(0), false, false, true, Messages.get("filtros")));// Filtros.
		// This relation takes item 13 of definition 67 rather than item 0 and uses the shorter
		// constructor without the three boolean arguments, so changing that definition's item
		// order would change which column is used here.
		this.addRelation(new FilterColumn(Tables.DefinitionRegistry.find(67), (ListField) Tables.DefinitionRegistry.find(67).getItem(13), Messages.get("agentes"))); // Agentes.

		// Called last, after the six relations above have been added, so the base class relations
		// are added after them.
		super.addRelations();
	}
}
