/*
 * Defines the article table: its columns, the linked tables offered as filters, and batch routines
 * that recompute stored values from other tables. defineFields fixes each column's position by the
 * order of the addField calls, and every later getItem(n) in addRelations, refreshWith, findField
 * and applyPriceRule depends on that order, so a column inserted in the middle shifts all the
 * numbers after it. addRelations registers sources with the codes 0, 1 and 4, the same codes
 * refreshWith switches on. refreshWith walks the given keys in batches of 1000 and writes stock
 * totals, last purchase dates, purchase costs, usual suppliers or calculated prices. Case 4 goes
 * through findField and applyPriceRule and reads the same five precios_calculados_origen settings
 * that addRelations reads.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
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
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Two of its own columns, sustituido_por and variante_de, are lists whose source is this same
 * table, so one article row can point at another; addRelations adds a filter column over each of
 * them.
 */
public class Articles extends AttachmentBaseTable {
  /**
   * The superclass receives the table name "articulos", its translated label, true and 65L, and
   * their meaning is set there. The assignments after super set the icon file name, the expanded
   * flag, a page size of 5 and the singular label taken from Messages.
   */
  public Articles(DatabaseSession session) {
    super(session, "articulos", Messages.get("articulos"), true, 65L);
    image = "articulos.png";
    expanded = true;
    pageSize = 5;
    displayName = Messages.get("articulo");
  }
  
  /**
   * Looks up the table stored under index 64 in the helper of the static current session, not of
   * any session passed elsewhere, and casts it; the cast throws ClassCastException if that slot
   * holds another table type.
   */
  public static Articles getInstance() {
    return (Articles)DatabaseSession.getInstance().sessionHelper.getTable(64);
  }
  
  /**
   * Adds the columns in a fixed order, and getItem(n) throughout this class means the n-th
   * addField call counted from zero: descripcion is 0, pvp1 is 16, margen1 is 21,
   * precio_neto_compra is 27, existencias_globales is 50, no_inventariable is 56,
   * id_proveedor_habitual is 68, precio_ultima_compra is 86 and fecha_cambio is 99. Decimal counts
   * and boolean defaults are read from Tables.settings at the moment this runs, and each integer
   * setting is cast to Integer, so a setting holding another type throws ClassCastException here.
   */
  @Override
  public void defineFields() {
    addField(new LookupField(this, "descripcion", Messages.get("descripcion")
      , 120, true));
    addField(new LookupField(this, "ref_proveedor", Messages.get("referenciaProveedor")
      , 40));
    addField(new LookupField(this, "ref_alternativa", Messages.get("referenciaAlternativa")
      , 40));
    addField(new LookupField(this, "codigo_barras", Messages.get("codigoBarras")
      , 40));
    addField(new LookupField(this, "marca", Messages.get("textoMarca")
      , 40));
    addField(new LookupField(this, "modelo", Messages.get("modelo")
      , 50));
    addField(new TextField(this, "desc_detallada", Messages.get("descripcionDetallada"), true));
    addField(new TextField(this, "desc_interna", Messages.get("descripcionInterna"), true));
    addField(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getTable(3)));
    addField(new ListField(this, "id_abc", "ABC", TipoAbc.getInstance()));
    addField(new LookupField(this, "grupo", Messages.get("grupo")
      , 6));
    addField(new ListField(this, "id_origen", Messages.get("origen"), Tables.DefinitionRegistry.getTable(49)));
    addField(new LookupField(this, "envase", Messages.get("envase")
      , 20, true));
    // The first of many DecimalField columns whose decimal count comes from a setting; pvp1 to
    // pvp5 share decimales_precios_ventas, the purchase-side prices share
    // decimales_precios_compras, and the dimension columns share longitud_articulos_decimales.
    addField(new DecimalField(this, "unidades", Messages.get("cantidadPorUnidad")
      , ((Integer)Tables.settings.getSetting("decimales_cantidades_ventas").getValue()).intValue()));
    addField(new DecimalField(this, "peso", Messages.get("peso")
      , ((Integer)Tables.settings.getSetting("peso_articulos_decimales").getValue()).intValue()));
    addField(new ListField(this, "id_familia", Messages.get("familia"), Tables.DefinitionRegistry.getTable(75)));
    // The five price labels reuse the precioDeVenta1 message with the digit as its argument, and
    // margen1 to margen5 do the same with margenDeVenta1, so each group differs only in that
    // parameter.
    addField(new DecimalField(this, "pvp1", Messages.get("precioDeVenta1"
      , new String[] { "1" }), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addField(new DecimalField(this, "pvp2", Messages.get("precioDeVenta1"
      , new String[] { "2" }), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addField(new DecimalField(this, "pvp3", Messages.get("precioDeVenta1"
      , new String[] { "3" }), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addField(new DecimalField(this, "pvp4", Messages.get("precioDeVenta1"
      , new String[] { "4" }), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addField(new DecimalField(this, "pvp5", Messages.get("precioDeVenta1"
      , new String[] { "5" }), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addField(new NumberField(this, "margen1", Messages.get("margenDeVenta1"
      , new String[] {"1"})));
    addField(new NumberField(this, "margen2", Messages.get("margenDeVenta1"
      , new String[] {"2"})));
    addField(new NumberField(this, "margen3", Messages.get("margenDeVenta1"
      , new String[] {"3"})));
    addField(new NumberField(this, "margen4", Messages.get("margenDeVenta1"
      , new String[] {"4"})));
    addField(new NumberField(this, "margen5", Messages.get("margenDeVenta1"
      , new String[] {"5"})));
    addField(new DecimalField(this, "precio_en_puntos", Messages.get("precioEnPuntos")
      , ((Integer)Tables.settings.getSetting("decimales_precios_compras").getValue()).intValue()));
    addField(new DecimalField(this, "precio_neto_compra", Messages.get("precioNetoUltimaCompra")
      , ((Integer)Tables.settings.getSetting("decimales_precios_compras").getValue()).intValue()));
    addField(new DecimalField(this, "precio_bruto_compra", Messages.get("precioBrutoUltimaCompra")
      , ((Integer)Tables.settings.getSetting("decimales_precios_compras").getValue()).intValue()));
    addField(new DecimalField(this, "precio_coste_estimado", Messages.get("precioCosteEstimado")
      , ((Integer)Tables.settings.getSetting("decimales_precios_compras").getValue()).intValue()));
    // fecha_alta is given new CalendarDate(true), while fecha_baja and the other date columns
    // below are given new CalendarDate(false).
    addField(new ImageField(this, "fecha_alta", Messages.get("fechaDeAlta")
      , new CalendarDate(true)));
    addField(new ImageField(this, "fecha_baja", Messages.get("fechaDeBaja")
      , new CalendarDate(false)));
    addField(new LookupField(this, "causa_baja", Messages.get("causaDeLaBaja")
      , 20));
    // Each flag column takes a BooleanValue from a valor_defecto_ setting of the same stem; here
    // the setting object itself is cast, not its getValue() as for the decimal counts, so such a
    // setting must be a BooleanValue.
    addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), (BooleanValue)Tables.settings
      .getSetting("valor_defecto_no_activo")));
    addField(new ListField(this, "id_fabricante", Messages.get("fabricante"), Tables.DefinitionRegistry.getTable(57)));
    addField(new LookupField(this, "ref_fabricante", Messages.get("referenciaFabricante")
      , 40));
    // The iva column takes its decimal count from decimales_porcentaje_iva and its default from
    // iva_por_defecto, which must be a CurrencyValue or the cast throws.
    addField(new NumberField(this, "iva", Messages.get("IVA")
      , ((Integer)Tables.settings.getSetting("decimales_porcentaje_iva").getValue()).intValue(), (CurrencyValue)Tables.settings.getSetting("iva_por_defecto")));
    addField(new ReferenceField(this, "oferta", Messages.get("oferta")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_oferta")));
    addField(new ReferenceField(this, "recomendado", Messages.get("recomendado")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_recomendado")));
    addField(new ReferenceField(this, "agotado", Messages.get("agotado")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_agotado")));
    addField(new ReferenceField(this, "descatalogado", Messages.get("descatalogado")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_descatalogado")));
    addField(new ReferenceField(this, "interno", Messages.get("interno")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_interno")));
    addField(new ReferenceField(this, "no_disponible", Messages.get("noDisponible")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_no_disponible")));
    addField(new ReferenceField(this, "no_vender_en_web", Messages.get("noVenderEnWeb")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_no_vender_en_web")));
    addField(new ReferenceField(this, "si_vender_en_web", Messages.get("siVenderEnWeb")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_si_vender_en_web")));
    addField(new ReferenceField(this, "sustituido", Messages.get("sustituido"), (BooleanValue)Tables.settings.getSetting("valor_defecto_sustituido")));
    addField(new ReferenceField(this, "lote_obligatorio", Messages.get("loteObligatorio")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_lote_obligatorio")));
    addField(new ListField(this, "id_serie_articulo", Messages.get("serieDeArticulos"), Tables.DefinitionRegistry.getTable(114)));
    addField(new LookupField(this, "codigo_rfid", Messages.get("codigoRFID")
      , 40));
    addField(new DecimalField(this, "existencias_minimas", Messages.get("existenciasMinimasGlobales")
      , ((Integer)Tables.settings.getSetting("decimales_cantidades_compras").getValue()).intValue()));
    addField(new DecimalField(this, "existencias_globales", Messages.get("existenciasGlobales")
      , ((Integer)Tables.settings.getSetting("decimales_cantidades_ventas").getValue()).intValue()));
    addField(new ImageField(this, "fecha_ultimo_movimiento", Messages.get("fechaDeUltimoMovimiento"), new CalendarDate(false)));
    addField(new LookupField(this, "acotacion", Messages.get("acotacion")
      , 120, true));
    addField(new ListField(this, "id_conjunto_acabados", Messages.get("conjuntoDeAcabados"), Tables.DefinitionRegistry.getTable(115)));
    addField(new RelationField(this, "prioridad", Messages.get("prioridad")
      , 4));
    addField(new ReferenceField(this, "serial_obligatorio", Messages.get("serialObligatorio") + " - " + Messages
      .get("ventas"), (BooleanValue)Tables.settings
      .getSetting("valor_defecto_serial_ventas")));
    addField(new ReferenceField(this, "no_inventariable", Messages.get("noInventariable"), (BooleanValue)Tables.settings.getSetting("valor_defecto_no_inventariable")));
    addField(new DecimalField(this, "peso_volumetrico", Messages.get("pesoVolumetrico")
      , ((Integer)Tables.settings.getSetting("peso_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "frente", Messages.get("frente")
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "frente2", Messages.get("frente") + " 2"
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "fondo", Messages.get("fondo")
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "fondo2", Messages.get("fondo") + " 2"
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "alto", Messages.get("alto")
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "alto2", Messages.get("alto") + " 2"
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new ReferenceField(this, "serial_obligatorio_compras", Messages.get("serialObligatorio") + " - " + Messages
      .get("compras"), (BooleanValue)Tables.settings.getSetting("valor_defecto_serial_compras")));
    addField(new ReferenceField(this, "fabricacion", Messages.get("fabricacion")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_fabricacion")));
    addField(new RelationField(this, "dias_caducidad", Messages.get("diasCaducidad")
      , 4));
    addField(new ListField(this, "id_marca", Messages.get("marca"), Tables.DefinitionRegistry.getTable(181)));
    addField(new ListField(this, "id_proveedor_habitual", Messages.get("proveedorHabitual"), Tables.DefinitionRegistry.getTable(68)));
    addField(new LookupField(this, "titulo", Messages.get("titulo")
      , 80));
    addField(new LookupField(this, "autor", Messages.get("autor")
      , 80));
    addField(new ListField(this, "id_idioma", Messages.get("idioma"), Languages.create()));
    addField(new RelationField(this, "numero_paginas", Messages.get("numeroDePaginas")
      , 5));
    addField(new ImageField(this, "fecha_edicion", Messages.get("fechaDeEdicion")
      , new CalendarDate(false)));
    addField(new ListField(this, "ubicacion", Messages.get("lugar"), Tables.DefinitionRegistry.getTable(138)));
    addField(new ReferenceField(this, "variable", Messages.get("variable"), (BooleanValue)Tables.settings.getSetting("valor_defecto_variable")));
    addField(new LookupField(this, "texto_ubicacion", Messages.get("ubicacion")
      , 50));
    // Position 77; the filter column labelled sustituyeA in addRelations casts this column to
    // ListField and lists over it.
    addField(new ListField(this, "sustituido_por", Messages.get("sustituidoPor"), this));
    addField(new ImageField(this, "fecha_actualizacion", Messages.get("fechaActualizacion")
      , new CalendarDate(false)));
    addField(new LookupField(this, "editorial", Messages.get("editorial")
      , 50));
    addField(new LookupField(this, "coleccion", Messages.get("coleccion")
      , 50));
    addField(new ReferenceField(this, "novedad", Messages.get("novedad"), (BooleanValue)Tables.settings.getSetting("valor_defecto_novedad")));
    addField(new ReferenceField(this, "por_encargo", Messages.get("porEncargo")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_por_encargo")));
    addField(new LookupField(this, "observaciones", Messages.get("observaciones")
      , 100, true));
    addField(new ListField(this, "clasificacion", Messages.get("clasificacion"), Tables.DefinitionRegistry.getTable(254)));
    addField(new ReferenceField(this, "desglosar_ventas", Messages.get("desglosarVentas")
      , (BooleanValue)Tables.settings.getSetting("valor_defecto_desglosar_ventas")));
    addField(new DecimalField(this, "precio_ultima_compra", Messages.get("precioUltimaCompra")
      , ((Integer)Tables.settings.getSetting("decimales_precios_compras").getValue()).intValue()));
    addField(new NumberField(this, "porcentaje_comision", "% " + Messages.get("comision").toLowerCase()
      , 2));
    addField(new ListField(this, "nivel_lectura", Messages.get("nivelDeLectura"), ReadingLevelTypes.create()));
    addField(new LookupField(this, "descriptores", Messages.get("descriptores")
      , 80));
    addField(new ListField(this, "contabilizacion", Messages.get("contabilizacion"), Tables.DefinitionRegistry.getTable(274)));
    addField(new ListField(this, "presentacion", Messages.get("presentacion"), Tables.DefinitionRegistry.getTable(281)));
    addField(new ListField(this, "mercado", Messages.get("mercado"), Tables.DefinitionRegistry.getTable(59)));
    addField(new TextField(this, "uso", Messages.get("uso"), true));
    addField(new DecimalField(this, "existencias_maximas", Messages.get("existenciasMaximas")
      , ((Integer)Tables.settings.getSetting("decimales_cantidades_compras").getValue()).intValue()));
    addField(new DecimalField(this, "cantidad_minima_ventas", Messages.get("cantidadMinimaVentas")
      , ((Integer)Tables.settings.getSetting("decimales_cantidades_ventas").getValue()).intValue()));
    addField(new ListField(this, "codigo_ler", Messages.get("codigoLER"), Tables.DefinitionRegistry.getTable(287)));
    addField(new TextField(this, "resena", Messages.get("resena"), true));
    addField(new TextField(this, "claves", Messages.get("claves"), true));
    addField(new CheckField(this, "fecha_cambio", Messages.get("fechaDeCambio"), new DateTime(true)));
    addField(new DecimalField(this, "diametro", Messages.get("diametro")
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "diametro2", Messages.get("diametro") + " 2"
      , ((Integer)Tables.settings.getSetting("longitud_articulos_decimales").getValue()).intValue()));
    addField(new DecimalField(this, "volumen", Messages.get("volumen")
      , ((Integer)Tables.settings.getSetting("volumen_articulos_decimales").getValue()).intValue()));
    addField(new LookupField(this, "codigo_mapa", Messages.get("codigoMAPA")
      , 12));
    addField(new ListField(this, "unidad_capacidad", Messages.get("unidadDe1"
      , new String[] { Messages.get("capacidad") }), CapacityUnit.getInstance()));
    addField(new DecimalField(this, "capacidad", Messages.get("capacidad")
      , ((Integer)Tables.settings.getSetting("capacidad_articulos_decimales").getValue()).intValue()));
    addField(new LookupField(this, "color", Messages.get("color")
      , 40));
    addField(new LookupField(this, "talla", Messages.get("talla")
      , 40));
    addField(new LookupField(this, "estilo", Messages.get("estilo")
      , 40));
    addField(new ListField(this, "tipo", Messages.get("tipoDe1"
      , new String[] { Messages.get("articulo") }), Tables.DefinitionRegistry.getTable(306)));
    addField(new LookupField(this, "SEO_description", "SEO Description", 120
      , true));
    addField(new LookupField(this, "SEO_title", "SEO Title", 120, true));
    // Position 112; addRelations builds the variantes filter column from it, so it must stay a
    // ListField at this position.
    addField(new ListField(this, "variante_de", Messages.get("varianteDe"), this));
    addField(new LookupField(this, "nombre_variante", Messages.get("nombreVariante")
      , 120, true));
    addField(new LookupField(this, "propiedades", Messages.get("propiedades")
      , 150, true));
    addField(new LookupField(this, "alegaciones", Messages.get("alegaciones")
      , 150, true));
    addField(new NumberField(this, "descuento_v", Messages.get("descuentoEnVentas")));
    addField(new NumberField(this, "descuento_c", Messages.get("descuentoEnCompras")));
    addField(new DecimalField(this, "unidades_por_caja", Messages.get("unidadesPorCaja")
      , ((Integer)Tables.settings.getSetting("decimales_unidades").getValue()).intValue()));
    addField(new RelationField(this, "numero_bultos", Messages.get("numeroDeBultos")
      , 3));
    addField(new ListField(this, "material", Messages.get("material"), Tables.DefinitionRegistry.getTable(386)));
    // Positions 0 to 4 are descripcion, ref_proveedor, ref_alternativa, codigo_barras and marca,
    // 15 is id_familia and 16 is pvp1.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(15).setReadOnly(true);
    getItem(16).setReadOnly(true);
    // Locks existencias_globales (50), fecha_ultimo_movimiento (51), precio_neto_compra (27),
    // precio_ultima_compra (86) and fecha_cambio (99); the first four are exactly the columns
    // refreshWith writes in cases 0, 1 and 2, and the same five are then marked not sortable.
    getItem(50).setLocked(true);
    getItem(51).setLocked(true);
    getItem(27).setLocked(true);
    getItem(86).setLocked(true);
    getItem(99).setLocked(true);
    getItem(50).setSortable(false);
    getItem(51).setSortable(false);
    getItem(27).setSortable(false);
    getItem(86).setSortable(false);
    getItem(99).setSortable(false);
    // Marks ref_proveedor (1), ref_alternativa (2), ref_fabricante (35) and codigo_barras (3) as
    // calculated; 1, 2 and 3 are also among the read-only columns above.
    getItem(1).setCalculated(true);
    getItem(2).setCalculated(true);
    getItem(35).setCalculated(true);
    getItem(3).setCalculated(true);
    // defaultItem is no_activo (33) and lastItem is fecha_cambio (99), not the final column added;
    // both are picked by position, so an earlier inserted column would make them refer to a
    // different one.
    defaultItem = getItem(33);
    lastItem = getItem(99);
  }
  
  /**
   * Registers three kinds of links: sources with codes 0 and 1 that carry no_inventariable, filter
   * columns over linked tables, and, when any price origin setting is above zero, a source with
   * code 4 listing the inputs of the price calculation. The superclass part runs after this
   * class's filter columns and before the price source is added.
   */
  @Override
  public void addRelations() {
    Vector<Field> relationItems = new Vector<>();
    // The same one-element vector, holding no_inventariable (56), goes to the sources for codes 0
    // and 1; refreshWith filters on that column being false in the same two cases.
    relationItems.add(getItem(56));
    addSource(this, new FilterCondition(getHelper())
      , 0, relationItems);
    addSource(this, new FilterCondition(getHelper())
      , 1, relationItems);
    // Each filter column names a linked table from DefinitionRegistry and one of its columns,
    // mostly position 0 or 1, cast to ListField, so the cast throws if that column has another
    // type. Some calls add a translated label, others boolean flags, which FilterColumn
    // interprets.
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(179)
      , (ListField)Tables.DefinitionRegistry.getTable(179).getItem(0)
      , false, false, true, Messages.get("etiquetas")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(85)
      , (ListField)Tables.DefinitionRegistry.getTable(85).getItem(0)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(111)
      , (ListField)Tables.DefinitionRegistry.getTable(111).getItem(0), Messages
      .get("proveedores")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(91)
      , (ListField)Tables.DefinitionRegistry.getTable(91).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(93)
      , (ListField)Tables.DefinitionRegistry.getTable(93).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(95)
      , (ListField)Tables.DefinitionRegistry.getTable(95).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(97)
      , (ListField)Tables.DefinitionRegistry.getTable(97).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(99)
      , (ListField)Tables.DefinitionRegistry.getTable(99).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(122)
      , (ListField)Tables.DefinitionRegistry.getTable(122).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(124)
      , (ListField)Tables.DefinitionRegistry.getTable(124).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(126)
      , (ListField)Tables.DefinitionRegistry.getTable(126).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(128)
      , (ListField)Tables.DefinitionRegistry.getTable(128).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(170)
      , (ListField)Tables.DefinitionRegistry.getTable(170).getItem(1), false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(172)
      , (ListField)Tables.DefinitionRegistry.getTable(172).getItem(1), false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(292)
      , (ListField)Tables.DefinitionRegistry.getTable(292).getItem(0), false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(109)
      , (ListField)Tables.DefinitionRegistry.getTable(109).getItem(1), false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(112)
      , (ListField)Tables.DefinitionRegistry.getTable(112).getItem(1), Messages
      .get("clientes")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(113)
      , (ListField)Tables.DefinitionRegistry.getTable(113).getItem(0), false));
    // Table 139 is the one refreshWith later casts to MinimumStock, and the column here is the
    // same MinimumStock.articleIndex used there to match stock rows to articles.
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(139), (ListField)Tables.DefinitionRegistry.getTable(139).getItem(MinimumStock.articleIndex)
      , Messages.get("almacenes")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(141), (ListField)Tables.DefinitionRegistry.getTable(141).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(74)
      , (ListField)Tables.DefinitionRegistry.getTable(74).getItem(1), Messages
      .get("grupos")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(23)
      , (ListField)Tables.DefinitionRegistry.getTable(23).getItem(0), Messages
      .get("imagenes")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(162)
      , (ListField)Tables.DefinitionRegistry.getTable(162).getItem(1)
      , false, false, true));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(167)
      , (ListField)Tables.DefinitionRegistry.getTable(167).getItem(0)
      , false, false, true, Messages.get("composicion")));
    // Table 167 gets a second filter column, over position 1 instead of 0 and labelled piezaDe, so
    // the same link table is offered from either of its two columns; tables 176 and 277 are added
    // twice in the same way below.
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(167)
      , (ListField)Tables.DefinitionRegistry.getTable(167).getItem(1)
      , Messages.get("piezaDe")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(228)
      , (ListField)Tables.DefinitionRegistry.getTable(228).getItem(1)
      , Messages.get("favoritos")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(176)
      , (ListField)Tables.DefinitionRegistry.getTable(176).getItem(0)
      , Messages.get("relacionados")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(176)
      , (ListField)Tables.DefinitionRegistry.getTable(176).getItem(1)
      , Messages.get("relacionadoCon")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(233)
      , (ListField)Tables.DefinitionRegistry.getTable(233).getItem(1)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(235)
      , (ListField)Tables.DefinitionRegistry.getTable(235).getItem(0), false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(256)
      , (ListField)Tables.DefinitionRegistry.getTable(256).getItem(0)
      , false, false, true));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(254)
      , (ListField)Tables.DefinitionRegistry.getTable(254).getItem(6)
      , false));
    // The filter columns over tables 266 and 267 exist only when usar_libros is true at the moment
    // this method runs; the cast to Boolean throws if that setting holds another type.
    if (((Boolean)Tables.settings.getSetting("usar_libros").getValue()).booleanValue()) {
      addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(266)
        , (ListField)Tables.DefinitionRegistry.getTable(266).getItem(0)
        , Messages.get("materiasCDU")));
      addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(267)
        , (ListField)Tables.DefinitionRegistry.getTable(267).getItem(0)
        , Messages.get("materiasIBIC")));
    }
    // Filter column over this table's own sustituido_por column (77), labelled sustituyeA.
    addFilterColumn(new FilterColumn(this
      , (ListField)getItem(77)
      , Messages.get("sustituyeA")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(277)
      , (ListField)Tables.DefinitionRegistry.getTable(277).getItem(1)));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(277)
      , (ListField)Tables.DefinitionRegistry.getTable(277).getItem(3)));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(284)
      , (ListField)Tables.DefinitionRegistry.getTable(284).getItem(ArticleStoreLink.articleColumn)
      , Messages.get("tiendasVirtuales")));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(286)
      , (ListField)Tables.DefinitionRegistry.getTable(286).getItem(2)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(298)
      , (ListField)Tables.DefinitionRegistry.getTable(298).getItem(OpinionTable.IDX_ID_ARTICULO)
      , false));
    addFilterColumn(new FilterColumn(Tables.DefinitionRegistry.getTable(370)
      , (ListField)Tables.DefinitionRegistry.getTable(370).getItem(ArticleLocation.articleIndex)
      , Messages.get("lugares")));
    // Filter column over this table's own variante_de column (112), labelled variantes.
    addFilterColumn(new FilterColumn(this
      , (ListField)getItem(112)
      , Messages.get("variantes")));
    super.addRelations();
    // Each origin setting is a Long narrowed to int; refreshWith only runs a price rule for a slot
    // whose origin is above zero, and codes 1 to 9 name its source column as findField maps them.
    int calculateOrigin1 = ((Long)Tables.settings.getSetting("precios_calculados_origen_1").getValue()).intValue();
    int calculateOrigin2 = ((Long)Tables.settings.getSetting("precios_calculados_origen_2").getValue()).intValue();
    int calculateOrigin3 = ((Long)Tables.settings.getSetting("precios_calculados_origen_3").getValue()).intValue();
    int calculateOrigin4 = ((Long)Tables.settings.getSetting("precios_calculados_origen_4").getValue()).intValue();
    int calculateOrigin5 = ((Long)Tables.settings.getSetting("precios_calculados_origen_5").getValue()).intValue();
    Vector<Field> calculateFields = new Vector<>();
    // For each source code from 1 to 9 used by any slot, the matching source column is added once,
    // even when several slots share it; the codes follow findField: 1 to 5 are pvp1 to pvp5, 6
    // precio_neto_compra, 7 precio_bruto_compra, 8 precio_coste_estimado and 9
    // precio_ultima_compra.
    if ((calculateOrigin1 == 1) || (calculateOrigin2 == 1) || (calculateOrigin3 == 1) || (calculateOrigin4 == 1) || (calculateOrigin5 == 1)) {
      calculateFields.add(getItem(16));
    }
    if ((calculateOrigin1 == 2) || (calculateOrigin2 == 2) || (calculateOrigin3 == 2) || (calculateOrigin4 == 2) || (calculateOrigin5 == 2)) {
      calculateFields.add(getItem(17));
    }
    if ((calculateOrigin1 == 3) || (calculateOrigin2 == 3) || (calculateOrigin3 == 3) || (calculateOrigin4 == 3) || (calculateOrigin5 == 3)) {
      calculateFields.add(getItem(18));
    }
    if ((calculateOrigin1 == 4) || (calculateOrigin2 == 4) || (calculateOrigin3 == 4) || (calculateOrigin4 == 4) || (calculateOrigin5 == 4)) {
      calculateFields.add(getItem(19));
    }
    if ((calculateOrigin1 == 5) || (calculateOrigin2 == 5) || (calculateOrigin3 == 5) || (calculateOrigin4 == 5) || (calculateOrigin5 == 5)) {
      calculateFields.add(getItem(20));
    }
    if ((calculateOrigin1 == 6) || (calculateOrigin2 == 6) || (calculateOrigin3 == 6) || (calculateOrigin4 == 6) || (calculateOrigin5 == 6)) {
      calculateFields.add(getItem(27));
    }
    if ((calculateOrigin1 == 7) || (calculateOrigin2 == 7) || (calculateOrigin3 == 7) || (calculateOrigin4 == 7) || (calculateOrigin5 == 7)) {
      calculateFields.add(getItem(28));
    }
    if ((calculateOrigin1 == 8) || (calculateOrigin2 == 8) || (calculateOrigin3 == 8) || (calculateOrigin4 == 8) || (calculateOrigin5 == 8)) {
      calculateFields.add(getItem(29));
    }
    if ((calculateOrigin1 == 9) || (calculateOrigin2 == 9) || (calculateOrigin3 == 9) || (calculateOrigin4 == 9) || (calculateOrigin5 == 9)) {
      calculateFields.add(getItem(86));
    }
    // Then the margin column of every active slot is added. Example: origin_1 = 6 and origin_2 = 1
    // with the rest 0 gives pvp1 (16), precio_neto_compra (27), margen1 (21) and margen2 (22);
    // pvp1 appears only because slot 2 reads it as its source, and pvp2 is not listed.
    if (calculateOrigin1 > 0) {
      calculateFields.add(getItem(21));
    }
    if (calculateOrigin2 > 0) {
      calculateFields.add(getItem(22));
    }
    if (calculateOrigin3 > 0) {
      calculateFields.add(getItem(23));
    }
    if (calculateOrigin4 > 0) {
      calculateFields.add(getItem(24));
    }
    if (calculateOrigin5 > 0) {
      calculateFields.add(getItem(25));
    }
    // With every origin at 0 the list stays empty and no source with code 4 is registered.
    if (calculateFields.size() > 0) {
      addSource(this, new FilterCondition(getHelper())
        , 4, calculateFields);
    }
  }
  
  /**
   * Recomputes stored values for the given keys, chosen by operation: 0 stock totals, 1 last
   * purchase date, 2 purchase costs, 3 usual supplier, 4 calculated prices; any other value does
   * nothing, and refreshType is not read here. Every case casts the keys to LongValue. Any
   * Exception ends the whole run, is printed, and the method still returns normally with verbose
   * mode restored.
   */
  @Override
  public void refreshWith(DatabaseSession session, Vector keys, int operation, int refreshType, ProgressDialog progressDialog, ProgressDialog progressDialogWithDetail)
  {
    // Verbose mode stays off for every case; case 2 turns it on only around its own update.
    session.setVerbose(false);
    try {
      switch (operation) {
      // Global and per-warehouse stock, in batches of 1000 articles
      case 0: {
        // The sales-quantity decimal count, read from session.config rather than Tables.settings,
        // scales every stock total written below, on this table and on MinimumStock alike.
        int stockDecimal = ((Integer)session.config.getSetting("decimales_cantidades_ventas").getValue()).intValue();
        // Batches of 1000 keys: 2500 keys give batches starting at 0, 1000 and 2000, the last
        // holding 500.
        for (int w = 0; w < keys.size(); w += 1000) {
          Vector<LongValue> limitArticles = new Vector<>();
          for (int k = w; (k < keys.size()) && (k < w + 1000); k++) {
            limitArticles.add((LongValue)keys.get(k));
          }
          // Only articles of the batch whose no_inventariable is false come back; the returned
          // rows are checked for emptiness and passed to StockValuation, and an empty result skips
          // the batch entirely.
          Vector<FilterNode> articleCriteria = new Vector<>();
          articleCriteria.add(new FilterNode(new FilterCondition(getHelper()), limitArticles));
          articleCriteria.add(new FilterNode(new FilterCondition(getItem(56)), new BooleanValue(false)));
          Vector rows = session.queryUnsorted(this, articleCriteria);
          if (!rows.isEmpty()) {
            // Each returned span is matched to an article by id and to a warehouse by start, and
            // its quantity is read unscaled from source; the three remaining arguments are passed
            // as null.
            Vector<Span> gen = StockValuation.collectStockRowsSimple(session, rows, null, null, null);
            Vector<Vector> calculatedValues = new Vector<>();
            // Every key of the batch gets a value, including keys the query above left out, and a
            // key with no span gets 0. Values go one per row in the order of limitArticles, which
            // updateAll receives as its key list. Example: spans for one article with unscaled
            // 2000000 and -500000 sum to 1500000 before fromMicros applies the sales-quantity
            // decimals.
            for (LongValue articleId : limitArticles) {
              long calculatedExistences = 0L;
              for (Span row : gen) {
                if (row.id == articleId.getLong().longValue()) {
                  calculatedExistences += row.source.getUnscaled();
                }
              }
              DecimalValue calculatedExistencesVal = FixedPointMath.fromMicros(calculatedExistences, stockDecimal);
              calculatedValues.add(new Vector());
              calculatedValues.lastElement().add(calculatedExistencesVal);
            }
            Vector<Field> modFieldCalculated = new Vector<>();
            modFieldCalculated.add(getItem(50));
            session.updateAll(this, limitArticles, modFieldCalculated, calculatedValues);
            // Runs only when calcular_existencias_por_almacen is true and reconciles the
            // MinimumStock rows of the batch: an existing row is updated when its stored value
            // differs, a warehouse with stock but no row gets a new row, and a row whose warehouse
            // had no span is set to zero.
            if (((Boolean)session.config.getSetting("calcular_existencias_por_almacen").getValue()).booleanValue())
            {
              MinimumStock minimums = (MinimumStock)session.sessionHelper.getTable(139);
              
              // Result columns are, in order, the MinimumStock key (0), article (1), warehouse (2)
              // and calculated stock (3); every elementAt index below depends on this order.
              Vector<FilterCondition> minimumLinks = new Vector<>();
              minimumLinks.add(new FilterCondition(minimums.getHelper()));
              minimumLinks.add(new FilterCondition(minimums.getItem(MinimumStock.articleIndex)));
              minimumLinks.add(new FilterCondition(minimums.getItem(MinimumStock.warehouseIndex)));
              minimumLinks.add(new FilterCondition(minimums.getItem(MinimumStock.calculatedStockIndex)));
              Vector<FilterNode> minimumCriteria = new Vector<>();
              minimumCriteria.add(new FilterNode(new FilterCondition(minimums.getItem(MinimumStock.articleIndex)), limitArticles));
              // No sort column or order is given; the matching below scans all returned rows, so
              // it does not depend on their order.
              Vector<Vector> minimumRows = session.queryAll(minimums, minimumLinks, minimumCriteria, 0, null, null, false);
              Vector<LongValue> modMinimumsKeys = new Vector<>();
              Vector<Vector> modnewCalculated = new Vector<>();
              Vector<Vector> addCalculatedLinks = new Vector<>();
              for (LongValue articleId : limitArticles) {
                // Stock of this article summed per warehouse
                Map<Long, Long> warehouseTotals = new HashMap<>();
                for (Span row : gen) {
                  if (row.id == articleId.getLong().longValue()) {
                    // Totals accumulate per warehouse, so two spans for warehouse 3 with 400 and
                    // 600 leave 1000 under key 3.
                    long warehouseId = row.start;
                    long oldVal = 0L;
                    if (warehouseTotals.containsKey(warehouseId)) {
                      oldVal = warehouseTotals.get(warehouseId);
                    }
                    long newVal = oldVal + row.source.getUnscaled();
                    warehouseTotals.put(warehouseId, newVal);
                  }
                }
                // warehouses and newCalcVals are filled in the same loop, so position i of one
                // matches position i of the other even though HashMap order is arbitrary.
                Vector<LongValue> warehouses = new Vector<>();
                Vector<Long> newCalcVals = new Vector<>();
                for (Map.Entry<Long, Long> mapEntry : warehouseTotals.entrySet()) {
                  warehouses.add(new LongValue(mapEntry.getKey().longValue()));
                  newCalcVals.add(mapEntry.getValue());
                }
                // Starts with the key of every existing MinimumStock row for this article; each
                // warehouse matched below removes its key, so what is left are rows whose
                // warehouse had no span.
                Vector<Long> minimumStockUploadKeys = new Vector<>();
                for (Vector calculatedLinks : minimumRows) {
                  if (((Value)calculatedLinks.elementAt(1)).equals(articleId)) {
                    minimumStockUploadKeys.add((Long)((Value)calculatedLinks.elementAt(0)).getValue());
                  }
                }
                // For each warehouse total, looks for the row with the same article and warehouse.
                // When found, its key leaves the reset list and it is queued for update only if
                // the stored value differs; when not found, a new row of article, warehouse and
                // scaled total is queued for insertion.
                for (int i = 0; i < warehouses.size(); i++) {
                  boolean found = false;
                  for (Vector calculatedLinks : minimumRows) {
                    if (!((Value)calculatedLinks.elementAt(1)).equals(articleId)
                        || !((Value)calculatedLinks.elementAt(2)).equals(warehouses.elementAt(i))) {
                      continue;
                    }
                    // removeElement compares with equals and removes only the first equal entry,
                    // so the value taken here must be the same kind of object as the keys
                    // collected above.
                    minimumStockUploadKeys.removeElement(((Value)calculatedLinks.elementAt(0)).getValue());
                    if (!((Value)calculatedLinks.elementAt(3)).getValue().equals(newCalcVals.elementAt(i)))
                    {
                      modnewCalculated.add(new Vector());
                      modnewCalculated.lastElement().add(FixedPointMath.fromMicros(newCalcVals.elementAt(i).longValue(), stockDecimal));
                      // The key column is cast to LongValue here, while its getValue() was
                      // collected above as a Long, so that column must satisfy both.
                      modMinimumsKeys.add((LongValue)calculatedLinks.get(0));
                    }
                    found = true;
                    break;
                  }
                  if (!found) {
                    addCalculatedLinks.add(new Vector());
                    addCalculatedLinks.lastElement().add(articleId);
                    addCalculatedLinks.lastElement().add((Value)warehouses.elementAt(i));
                    addCalculatedLinks.lastElement().add(FixedPointMath.fromMicros(newCalcVals.elementAt(i).longValue(), stockDecimal));
                  }
                }
                // Warehouses without movements are reset to zero
                for (Long valCalculated : minimumStockUploadKeys) {
                  // Example: an article with rows for warehouses 1 and 2 and spans only in
                  // warehouse 1 keeps row 1, updated if changed, and row 2 is written as zero; a
                  // span in warehouse 4 with no row adds an insertion.
                  modnewCalculated.add(new Vector());
                  modnewCalculated.lastElement().add(FixedPointMath.fromMicros(0L, stockDecimal));
                  modMinimumsKeys.add(new LongValue(valCalculated.longValue()));
                }
              }
              // All updates of the batch go through one updateAll call, with keys and one-value
              // rows in matching order; the insertions follow in one insertAll call.
              Vector<Field> modFieldcalculatedStockToTable = new Vector<>();
              modFieldcalculatedStockToTable.add(minimums.getItem(MinimumStock.calculatedStockIndex));
              session.updateAll(minimums, modMinimumsKeys, modFieldcalculatedStockToTable, modnewCalculated);
              
              Vector<Field> fieldscalculatedStockToTable = new Vector<>();
              fieldscalculatedStockToTable.add(minimums.getItem(MinimumStock.articleIndex));
              fieldscalculatedStockToTable.add(minimums.getItem(MinimumStock.warehouseIndex));
              fieldscalculatedStockToTable.add(minimums.getItem(MinimumStock.calculatedStockIndex));
              // Logging is turned off only around the insertion and switched back on right after
              // it.
              session.setLogEnabled(false);
              session.insertAll(minimums, fieldscalculatedStockToTable, addCalculatedLinks, false);
              session.setLogEnabled(true);
            }
            // reset() is called once per key of the batch, and the cancel check comes only after
            // the batch has been written; break leaves the batch loop, so later batches are
            // skipped. These checks sit inside the non-empty branch, so a batch with no qualifying
            // article neither moves the dialogs nor checks for a cancel.
            if (progressDialog != null) {
              for (LongValue articleId : limitArticles) {
                progressDialog.reset();
              }
              if (progressDialog.isCancelled()) {
                break;
              }
            }
            if (progressDialogWithDetail != null) {
              for (LongValue articleId : limitArticles) {
                progressDialogWithDetail.resetSubProgress();
              }
              if (progressDialogWithDetail.isCancelled()) {
                break;
              }
            }
          }
        }
        break;
      }
      // Date of the last purchase, taken from the later of both purchase line tables
      case 1: 
        for (int i = 0; i < keys.size(); i += 1000) {
          Vector<LongValue> limitArticles = new Vector<>();
          for (int j = i; (j < keys.size()) && (j < i + 1000); j++) {
            limitArticles.add((LongValue)keys.get(j));
          }
          Vector<FilterNode> criteria = new Vector<>();
          criteria.add(new FilterNode(new FilterCondition(getHelper()), limitArticles));
          criteria.add(new FilterNode(new FilterCondition(getItem(56)), new BooleanValue(false)));
          // modKeys are the batch keys whose no_inventariable is false; only these get a date, and
          // an empty result skips the batch with its progress updates.
          Vector<LongValue> modKeys = session.queryUnsorted(this, criteria);
          if (!modKeys.isEmpty()) {
            // Line tables 126 and 95 are each filtered on their column 1 against modKeys; column 1
            // of tables 127 and 96 is reached through column 0 of the respective line table.
            Vector<FilterNode> purchaseLocFilters = new Vector<>();
            Vector<FilterNode> buyLocFilters = new Vector<>();
            purchaseLocFilters.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(126).getItem(1)), modKeys));
            buyLocFilters.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(95).getItem(1)), modKeys));
            
            FilterList purchaseLangLoc = new FilterList();
            purchaseLangLoc.addCriterion((ListField)session.sessionHelper.getTable(126).getItem(0), true);
            FilterList buyLangLoc = new FilterList();
            buyLangLoc.addCriterion((ListField)session.sessionHelper.getTable(95).getItem(0), true);
            
            // The returned rows are read as article at position 0 and CalendarDate at position 1,
            // so any change to these parameters must keep that shape.
            Cell2 purchasedParam = new Cell2(8);
            purchasedParam.leftOutput = new FilterCondition(session.sessionHelper.getTable(127).getItem(1)
              , purchaseLangLoc);
            Cell2 buyParam = new Cell2(8);
            buyParam.leftOutput = new FilterCondition(session.sessionHelper.getTable(96).getItem(1)
              , buyLangLoc);
            
            Vector<FilterCondition> purchaseLocFiltersKeys = new Vector<>();
            purchaseLocFiltersKeys.add(new FilterCondition(session.sessionHelper.getTable(126).getItem(1)));
            Vector<FilterCondition> buyLocFiltersKeys = new Vector<>();
            buyLocFiltersKeys.add(new FilterCondition(session.sessionHelper.getTable(95).getItem(1)));
            
            Vector<Vector> purchaseLocs = session.queryByOperationFlag(session.sessionHelper.getTable(126), purchasedParam, purchaseLocFiltersKeys, purchaseLocFilters, false);
            Vector<Vector> buyLocs = session.queryByOperationFlag(session.sessionHelper.getTable(95), buyParam, buyLocFiltersKeys, buyLocFilters, false);
            
            Vector<Vector> uploadPurchaseValues = new Vector<>();
            // For each article the first table 126 row is compared with the first table 95 row and
            // the later date kept; compareWith below 0 means the table 126 date is the earlier
            // one, so a table 95 date that is later replaces it.
            for (LongValue articleId : modKeys) {
              CalendarDate purchaseDate = null;
              for (Vector purchaseRow : purchaseLocs) {
                if (((Value)purchaseRow.get(0)).equals(articleId)) {
                  purchaseDate = (CalendarDate)purchaseRow.get(1);
                  for (Vector buyRow : buyLocs) {
                    if (((Value)buyRow.get(0)).equals(articleId)) {
                      if (purchaseDate.compareWith((Value)buyRow.get(1)) < 0) {
                        purchaseDate = (CalendarDate)buyRow.get(1);
                      }
                      break;
                    }
                  }
                  break;
                }
              }
              // Reached when table 126 has no row for the article; the first table 95 row is used
              // instead.
              if (purchaseDate == null) {
                for (Vector buyRow : buyLocs) {
                  if (((Value)buyRow.get(0)).equals(articleId)) {
                    purchaseDate = (CalendarDate)buyRow.get(1);
                    break;
                  }
                }
              }
              // An article with no line in either table is written as new CalendarDate(false), so
              // a previously stored date is overwritten.
              if (purchaseDate == null) {
                purchaseDate = new CalendarDate(false);
              }
              uploadPurchaseValues.add(new Vector());
              uploadPurchaseValues.lastElement().add(purchaseDate);
            }
            Vector<Field> modFieldFechaUltimaCompra = new Vector<>();
            // Writes fecha_ultimo_movimiento (51), one value per key of modKeys in the same order.
            modFieldFechaUltimaCompra.add(getItem(51));
            session.updateAll(this, modKeys, modFieldFechaUltimaCompra, uploadPurchaseValues);
            // Progress is reset once per key of limitArticles, including keys that were not in
            // modKeys.
            if (progressDialog != null) {
              for (LongValue articleId : limitArticles) {
                progressDialog.reset();
              }
              if (progressDialog.isCancelled()) {
                break;
              }
            }
            if (progressDialogWithDetail != null) {
              for (LongValue articleId : limitArticles) {
                progressDialogWithDetail.resetSubProgress();
              }
              if (progressDialogWithDetail.isCancelled()) {
                break;
              }
            }
          }
        }
        break;
      // Estimated cost from the most recent purchase line, applying its discounts
      case 2: 
        // Unlike the other cases, each article is queried on its own within the batch, and only
        // articles with a matching purchase line are collected for the update.
        for (int i = 0; i < keys.size(); i += 1000) {
          Vector<LongValue> limitArticles = new Vector<>();
          Vector<Vector> cost = new Vector<>();
          for (int j = i; (j < keys.size()) && (j < i + 1000); j++) {
            // The FilterLists are rebuilt for every article; filtersCostSup is built from
            // filtersCostPurchaseLoc and extended to reach column 0 of table 127, which the
            // criterion on table 88 goes through.
            FilterList filtersCostPurchaseLoc = new FilterList();
            filtersCostPurchaseLoc.addCriterion((ListField)session.sessionHelper.getTable(126)
              .getItem(0), true);
            FilterList filtersCostSup = filtersCostPurchaseLoc.copy();
            filtersCostSup.addCriterion((ListField)session.sessionHelper.getTable(127).getItem(0)
              , true);
            // The line must belong to this article (table 126 column 1); column 3 is tested
            // against a zero DecimalValue with the extra argument 1, column 23 of table 88 must be
            // true, and column 2 of table 127 is tested against 4 with the extra argument 1.
            Vector<FilterNode> filtersCostPurchases = new Vector<>();
            filtersCostPurchases.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(126).getItem(1))
              , (Value)keys.get(j)));
            filtersCostPurchases.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(126).getItem(3))
              , new DecimalValue(0L, 0), 1));
            filtersCostPurchases.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(88).getItem(23), filtersCostSup)
              , new BooleanValue(true)));
            filtersCostPurchases.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(127).getItem(2), filtersCostPurchaseLoc), new LongValue(4L), 1));
            
            // Result positions: 0 is the DecimalValue from table 126 column 3, whose scale sets
            // the result's scale; 1 and 2 come from columns 4 and 5, and 3 to 5 from table 127
            // columns 13 to 15; the factor lines below read them by these positions.
            Vector<FilterCondition> costFilteredColumns = new Vector<>();
            costFilteredColumns.add(new FilterCondition(session.sessionHelper.getTable(126).getItem(3)));
            costFilteredColumns.add(new FilterCondition(session.sessionHelper.getTable(126).getItem(4)));
            costFilteredColumns.add(new FilterCondition(session.sessionHelper.getTable(126).getItem(5)));
            
            costFilteredColumns.add(new FilterCondition(session.sessionHelper.getTable(127).getItem(13), filtersCostPurchaseLoc));
            costFilteredColumns.add(new FilterCondition(session.sessionHelper.getTable(127).getItem(14), filtersCostPurchaseLoc));
            costFilteredColumns.add(new FilterCondition(session.sessionHelper.getTable(127).getItem(15), filtersCostPurchaseLoc));
            // Results are sorted descending on column 1 of table 127 and only the first row is
            // read, so a single line decides the cost of each article.
            Vector costRows = session.queryAll(session.sessionHelper.getTable(126), costFilteredColumns, filtersCostPurchases, 1, new FilterCondition(session.sessionHelper.getTable(127).getItem(1), filtersCostPurchaseLoc), SortOrder.DESCENDING, false);
            if (costRows.size() > 0)
            {
              // Each of the five CurrencyValue columns becomes a factor out of 1000000 by
              // subtracting raw × 100: raw 0 gives 1000000 and raw 1000 gives 900000. The fifth,
              // named iva, uses the same subtraction.
              long bultoDiscount = 1000000L - 
                ((CurrencyValue)((Vector)costRows.firstElement()).elementAt(1)).getRawValue().longValue() * 100L;
              long supDiscount = 1000000L - 
                ((CurrencyValue)((Vector)costRows.firstElement()).elementAt(2)).getRawValue().longValue() * 100L;
              long lineDiscount = 1000000L - 
                ((CurrencyValue)((Vector)costRows.firstElement()).elementAt(3)).getRawValue().longValue() * 100L;
              long finDiscount = 1000000L - 
                ((CurrencyValue)((Vector)costRows.firstElement()).elementAt(4)).getRawValue().longValue() * 100L;
              long iva = 1000000L - 
                ((CurrencyValue)((Vector)costRows.firstElement()).elementAt(5)).getRawValue().longValue() * 100L;
              
              // The line's unscaled amount is passed through multiplyMicros with the five factors
              // in turn. Example: with raw values 1000, 0, 0, 0 and 0 the first factor is 900000
              // and the other four are 1000000, so only the first one changes the amount.
              long realCost = FixedPointMath.multiplyMicros(Long.valueOf(FixedPointMath.multiplyMicros(Long.valueOf(FixedPointMath.multiplyMicros(Long.valueOf(FixedPointMath.multiplyMicros(Long.valueOf(FixedPointMath.multiplyMicros(Long.valueOf(((DecimalValue)((Vector)costRows.firstElement())
                .elementAt(0)).getUnscaled().longValue()), Long.valueOf(bultoDiscount)).longValue()), Long.valueOf(supDiscount)).longValue()), Long.valueOf(lineDiscount)).longValue()), Long.valueOf(finDiscount)).longValue()), Long.valueOf(iva));
              
              // The row holds position 0 of the line unchanged, for precio_neto_compra (27), and
              // the reduced amount at that value's scale, for precio_ultima_compra (86); cost and
              // limitArticles grow together so they stay aligned.
              Vector<Value> costRow = new Vector<>();
              costRow.add((Value)((Vector)costRows.firstElement()).firstElement());
              costRow.add(FixedPointMath.fromMicros(realCost, ((DecimalValue)((Vector)costRows.firstElement())
                .elementAt(0)).getScale()));
              cost.add(costRow);
              limitArticles.add((LongValue)keys.get(j));
            }
            // Progress is reset per article here. A cancel ends only the per-article loop: the
            // costs gathered so far in this batch are still written below, and the outer loop over
            // batches keeps going, with each later batch querying its first article before the
            // next check.
            if (progressDialog != null) {
              progressDialog.reset();
              if (progressDialog.isCancelled()) {
                break;
              }
            }
            if (progressDialogWithDetail != null) {
              progressDialogWithDetail.resetSubProgress();
              if (progressDialogWithDetail.isCancelled()) {
                break;
              }
            }
          }
          if (!limitArticles.isEmpty()) {
            Vector<Field> modFieldCosts = new Vector<>();
            modFieldCosts.add(getItem(27));
            modFieldCosts.add(getItem(86));
            
            // Verbose mode is on just for this update and off again afterwards, as for the rest of
            // the run.
            session.setVerbose(true);
            session.updateAll(this, limitArticles, modFieldCosts, cost);
            session.setVerbose(false);
          }
        }
        break;
      
      // Usual supplier
      case 3: 
        for (int i = 0; i < keys.size(); i += 1000) {
          Vector<LongValue> limitArticles = new Vector<>();
          for (int j = i; (j < keys.size()) && (j < i + 1000); j++) {
            limitArticles.add((LongValue)keys.get(j));
          }
          Vector<LongValue> limitArticlessupplier = new Vector<>();
          Vector<Vector> articleSupplierValues = new Vector<>();
          // Result rows hold column 1 of table 111 at position 0 and column 0 at position 1;
          // column 0 is matched against the batch, and column 1 is the value written into
          // id_proveedor_habitual (68).
          Vector<FilterCondition> criteriabuySupplierlinks = new Vector<>();
          criteriabuySupplierlinks.add(new FilterCondition(session.sessionHelper.getTable(111).getItem(1)));
          criteriabuySupplierlinks.add(new FilterCondition(session.sessionHelper.getTable(111).getItem(0)));
          Vector<FilterNode> criteriaFilterbuySupplierlinks = new Vector<>();
          criteriaFilterbuySupplierlinks.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(111).getItem(0))
            , limitArticles));
          // Rows are sorted ascending on column 5 of table 111. An article with several rows
          // appears once per row, in that order, in the keys passed to updateAll; an article with
          // none is left unchanged.
          Vector<Vector> buySupplierlinks = session.queryAll(session.sessionHelper.getTable(111), criteriabuySupplierlinks, criteriaFilterbuySupplierlinks, 0, new FilterCondition(session.sessionHelper.getTable(111).getItem(5)), SortOrder.ASCENDING, false);
          
          for (Vector articleLong : buySupplierlinks) {
            limitArticlessupplier.add((LongValue)articleLong.get(1));
            articleSupplierValues.add(new Vector());
            articleSupplierValues.lastElement().add((Value)articleLong.get(0));
          }
          if (!limitArticlessupplier.isEmpty()) {
            Vector<Field> modFieldBuySupplier = new Vector<>();
            modFieldBuySupplier.add(getItem(68));
            session.updateAll(this, limitArticlessupplier, modFieldBuySupplier, articleSupplierValues);
          }
          // Unlike cases 0 and 1, progress and cancel checks run for every batch, whether or not
          // any row was found.
          if (progressDialog != null) {
            for (LongValue articleId : limitArticles) {
              progressDialog.reset();
            }
            if (progressDialog.isCancelled()) {
              break;
            }
          }
          if (progressDialogWithDetail != null) {
            for (LongValue articleId : limitArticles) {
              progressDialogWithDetail.resetSubProgress();
            }
            if (progressDialogWithDetail.isCancelled()) {
              break;
            }
          }
        }
        break;
      
      // Calculated sale prices
      case 4: 
        for (int w = 0; w < keys.size(); w += 1000) {
          Vector<LongValue> limitArticles = new Vector<>();
          for (int k = w; (k < keys.size()) && (k < w + 1000); k++) {
            limitArticles.add((LongValue)keys.get(k));
          }
          // The margin setting and all five origins are read again for every batch, from
          // session.config; the margin flag picks one formula in applyPriceRule for every slot.
          boolean marginAlgoritm = ((Boolean)session.config.getSetting("margen_rentabilidad_ventas").getValue()).booleanValue();
          int calculatePriceSourceIndex1 = ((Long)session.config.getSetting("precios_calculados_origen_1").getValue()).intValue();
          // Slot n reads the source column chosen by its origin, uses margen_n (21 to 25) as rate
          // and writes pvp_n (16 to 20); slots run in order 1 to 5, and each makes its own query
          // and update.
          if (calculatePriceSourceIndex1 > 0) {
            Field sourceField1 = findField(calculatePriceSourceIndex1);
            Field rateField1 = getItem(21);
            Field uploadField1 = getItem(16);
            applyPriceRule(sourceField1, rateField1, uploadField1, limitArticles, marginAlgoritm);
          }
          int calculatePriceSourceIndex2 = ((Long)session.config.getSetting("precios_calculados_origen_2").getValue()).intValue();
          if (calculatePriceSourceIndex2 > 0) {
            Field sourceField2 = findField(calculatePriceSourceIndex2);
            Field rateField2 = getItem(22);
            Field uploadField2 = getItem(17);
            applyPriceRule(sourceField2, rateField2, uploadField2, limitArticles, marginAlgoritm);
          }
          int calculatePriceSourceIndex3 = ((Long)session.config.getSetting("precios_calculados_origen_3").getValue()).intValue();
          if (calculatePriceSourceIndex3 > 0) {
            Field sourceField3 = findField(calculatePriceSourceIndex3);
            Field rateField3 = getItem(23);
            Field uploadField3 = getItem(18);
            applyPriceRule(sourceField3, rateField3, uploadField3, limitArticles, marginAlgoritm);
          }
          int calculatePriceSourceIndex4 = ((Long)session.config.getSetting("precios_calculados_origen_4").getValue()).intValue();
          if (calculatePriceSourceIndex4 > 0) {
            Field sourceField4 = findField(calculatePriceSourceIndex4);
            Field rateField4 = getItem(24);
            Field uploadField4 = getItem(19);
            applyPriceRule(sourceField4, rateField4, uploadField4, limitArticles, marginAlgoritm);
          }
          int calculatePriceSourceIndex5 = ((Long)session.config.getSetting("precios_calculados_origen_5").getValue()).intValue();
          if (calculatePriceSourceIndex5 > 0) {
            Field sourceField5 = findField(calculatePriceSourceIndex5);
            Field rateField5 = getItem(25);
            Field uploadField5 = getItem(20);
            applyPriceRule(sourceField5, rateField5, uploadField5, limitArticles, marginAlgoritm);
          }
          if (progressDialog != null) {
            for (LongValue articleId : limitArticles) {
              progressDialog.reset();
            }
            if (progressDialog.isCancelled()) {
              break;
            }
          }
          if (progressDialogWithDetail != null) {
            for (LongValue articleId : limitArticles) {
              progressDialogWithDetail.resetSubProgress();
            }
            if (progressDialogWithDetail.isCancelled()) {
              break;
            }
          }
        }
        break;
      default:
        break;
      }
    }
    catch (Exception e) {
      // Any Exception from a query, cast or update ends the whole run here; the stack trace is
      // printed and the method carries on to restore verbose mode.
      e.printStackTrace();
    }
    // Runs after a caught exception as well, so verbose mode is back on whenever the method
    // returns.
    session.setVerbose(true);
  }
  
  /**
   * Maps an origin code to its source column: 1 to 5 give pvp1 to pvp5 (16 to 20), 6
   * precio_neto_compra (27), 7 precio_bruto_compra (28), 8 precio_coste_estimado (29) and 9
   * precio_ultima_compra (86); any other code returns null. addRelations repeats this mapping
   * inline, so both must change together.
   */
  private Field findField(int index)
  {
    Field exp = null;
    switch (index) {
    case 1: 
      exp = getItem(16);
      break;
    case 2: 
      exp = getItem(17);
      break;
    case 3: 
      exp = getItem(18);
      break;
    case 4: 
      exp = getItem(19);
      break;
    case 5: 
      exp = getItem(20);
      break;
    case 6: 
      exp = getItem(27);
      break;
    case 7: 
      exp = getItem(28);
      break;
    case 8: 
      exp = getItem(29);
      break;
    case 9: 
      exp = getItem(86);
      break;
    default:
      break;
    }
    
    return exp;
  }
  
  /**
   * Reads source, rate, current target and key for the given article keys, computes a new target
   * price for each returned row, and writes only the rows whose price changed. It works through
   * Tables.calculateRows and Tables.updateRows, not through the session handed to refreshWith, and
   * keys not returned by the query are not touched.
   */
  private void applyPriceRule(Field sourcePriceField, Field rateField, Field uploadPriceField, Vector keys, boolean marginAlgorithim)
  {
    // The four columns come back in this order, and the loop below reads them as source at 0, rate
    // at 1, previous price at 2 and key at 3.
    Vector<FilterCondition> calculatePriceFields = new Vector<>();
    calculatePriceFields.add(new FilterCondition(sourcePriceField));
    calculatePriceFields.add(new FilterCondition(rateField));
    calculatePriceFields.add(new FilterCondition(uploadPriceField));
    calculatePriceFields.add(new FilterCondition(getHelper()));
    Vector<FilterNode> calculatePriceCriteria = new Vector<>();
    calculatePriceCriteria.add(new FilterNode(new FilterCondition(getHelper()), keys));
    Vector<Vector> rows = Tables.calculateRows((Section)this, calculatePriceFields, calculatePriceCriteria);
    Vector<LongValue> calculatePriceUploadKeys = new Vector<>();
    Vector<Vector> calculatePriceUploadValues = new Vector<>();
    for (Vector calculateRow : rows) {
      // The casts require a DecimalValue source and previous price and a CurrencyValue rate; a
      // column of another type throws ClassCastException, which refreshWith catches and prints.
      DecimalValue sourcePrice = (DecimalValue)calculateRow.elementAt(0);
      CurrencyValue extraRate = (CurrencyValue)calculateRow.elementAt(1);
      DecimalValue previousPrice = (DecimalValue)calculateRow.elementAt(2);
      
      DecimalValue newPrice = null;
      if (marginAlgorithim) {
        // Margin on sale price: price = source / (1 - rate)
        if (1000000L - extraRate.getRawValue().longValue() * 100L == 0L) {
          newPrice = FixedPointMath.fromMicros(0L, previousPrice.getScale());
        } else
          newPrice = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(sourcePrice.getUnscaled(), Long.valueOf(1000000L - extraRate.getRawValue().longValue() * 100L)).longValue(), previousPrice
            .getScale());
      } else {
        // Markup on source price: price = source * (1 + rate)
        newPrice = FixedPointMath.fromMicros(FixedPointMath.multiplyMicros(sourcePrice.getUnscaled(), Long.valueOf(1000000L + extraRate.getRawValue().longValue() * 100L)).longValue(), previousPrice.getScale());
      }
      // Both branches express the new value at the previous price's scale, so equals compares like
      // with like; an unchanged price adds no row, and when no price changed no update is issued
      // at all.
      if (!newPrice.equals(previousPrice)) {
        calculatePriceUploadKeys.add((LongValue)calculateRow.get(3));
        calculatePriceUploadValues.add(new Vector());
        calculatePriceUploadValues.lastElement().add(newPrice);
      }
    }
    if (!calculatePriceUploadKeys.isEmpty()) {
      Vector<Field> uploadPriceFields = new Vector<>();
      uploadPriceFields.add(uploadPriceField);
      Tables.updateRows(this, calculatePriceUploadKeys, uploadPriceFields, calculatePriceUploadValues);
    }
  }

  /** refreshWith, without progress dialogs, under the name the document generator uses. */
  public void recalculateAll(DatabaseSession session, Vector keys, int operation, int refreshType) {
    refresh(session, keys, operation, refreshType);
  }

  /** refreshWith for one article, under the name the article panel uses. */
  public void refreshField(DatabaseSession session, LongValue key, int operation, int refreshType) {
    refreshWithLine(session, key, operation, refreshType);
  }
}
