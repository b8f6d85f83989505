/*
 * Describes the virtual store table to the table framework. The constructor passes
 * AttachmentBaseTable the identifier "tiendas_virtuales", a localized title, a flag and the number
 * 143, then sets the icon file. defineFields appends 142 fields: contact and address data, colors,
 * fonts and sizes for the page areas, images, catalog and price options, display and filter
 * switches, and access and messaging settings. addRelations links twelve other tables through
 * FilterColumn objects and lets the base class add its own relations. It then attaches filters to
 * four list fields that it finds by position, so it depends on defineFields having already run.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

/**
 * Instancia de la tabla de Tiendas Virtuales
 */
public class VirtualStore extends AttachmentBaseTable {

	/**
	 * Constructor de la tabla de Tiendas Virtuales
	 * @param session	Sesión de base de datos en que se usa la tabla
	 */
	public VirtualStore( DatabaseSession session ) {

		// Llama al constructor base y define identificador y nombre
		super( session, "tiendas_virtuales", Messages.get( "tiendasVirtuales" ), true, 143L );

		// Asigna imagen
		this.image = "tiendas-virtuales.png";

	}

	/**
	 * Devuelve un objeto de la tabla en la sesión por defecto
	 * @return	Objeto de la tabla en la sesión por defecto
	 */
	public static VirtualStore getInstance() {
		// Does not build a new table. It fetches the object registered under number 142 in the
		// default session's helper and casts it; the cast throws ClassCastException if that object
		// is not a VirtualStore.
		return ( ( VirtualStore )DatabaseSession.getInstance().sessionHelper.getTable( 142 ) );
	}

	/**
	 * Define los campos particulares de la tabla de tiendas virtuales
	 */
	@Override
	public void defineFields() {

		// Añade atributos particulares de la tabla de tiendas virtuales
		addField( new LookupField( this, "nombre", Messages.get( "nombre" ), 50, true ) );
		// Field positions follow the order of these addField calls, counting from zero: nombre is
		// 0, observaciones 1, url_principal 2 and email 7. The getField calls at the end of this
		// method rely on those positions, and so do the ones in addRelations for positions 44, 45,
		// 107 and 135. Inserting or removing a call above position 135 shifts those positions and
		// changes which fields are flagged or filtered.
		addField( new LookupField( this, "observaciones", Messages.get( "observaciones" ), 80 ) );
		// Link-type fields share length 150 and the trailing argument 1. The same pair is used for
		// the social network fields, blog, url_externa and, with length 500, enlace_cabecera_2.
		addField( new LookupField( this, "url_principal", Messages.get( "urlPrincipal" ), 150, 1 ) );
		addField( new LookupField( this, "url_alternativa", Messages.get( "urlAlternativa" ), 150, 1 ) );
		// Brand names used as labels are literal strings, not Messages keys, so they are not
		// translated.
		addField( new LookupField( this, "facebook", "Facebook", 150, 1 ) );
		addField( new LookupField( this, "twitter", "X (Twitter)", 150, 1 ) );
		// Person pickers list rows of code table 67. The same table is used for agente and
		// agente_incidencia.
		addField( new ListField( this, "responsable", Messages.get( "responsable" ), RoleHiddenFieldsTable.CodeTable.getTable( 67 ) ) );
		// Position 7 is the email shown in list views. The trailing 5 is also passed for email2,
		// which sits at position 22.
		addField( new LookupField( this, "email", Messages.get( "emailDeContactos" ), 50, 5 ) );
		// Passes no boolean flag. The mensaje_pedidos, mensaje_carrito and mensaje_contacto text
		// fields pass true here.
		addField( new TextField( this, "notas", Messages.get( "notas" ) ) );
		addField( new LookupField( this, "direccion1", Messages.get( "direccion" ), 50 ) );
		addField( new LookupField( this, "direccion2", Messages.get( "direccion2" ), 50 ) );
		addField( new LookupField( this, "poblacion", Messages.get( "poblacion" ), 50 ) );
		// Passes a LongValue of 724 as the fourth argument. Of the other list fields given a
		// LongValue, comprar passes 3 and all the rest pass 1.
		addField( new ListField( this, "pais", Messages.get( "pais" ), CountryTypes.instance(), new LongValue( 724L ) ) );
		addField( new LookupField( this, "cp", Messages.get( "codigoPostal" ), 8 ) );
		// Province choices come from code table 53; this field is at position 14.
		addField( new ListField( this, "id_provincia", Messages.get( "provincia" ), RoleHiddenFieldsTable.CodeTable.getTable( 53 ) ) );
		// Phone field of length 16 with trailing argument 6; no other field here uses 6.
		addField( new LookupField( this, "telefono", Messages.get( "telefono" ), 16, 6 ) );
		addField( new LookupField( this, "googleplus", "Google+", 150, 1 ) );

		// The three leyenda fields and nombre all pass true as the last LookupField argument.
		addField( new LookupField( this, "leyenda", Messages.get( "leyenda" ), 150, true ) );
		addField( new LookupField( this, "youtube", "YouTube", 150, 1 ) );
		addField( new LookupField( this, "vimeo", "Vimeo", 150, 1 ) );
		addField( new LookupField( this, "instagram", "Instagram", 150, 1 ) );
		// The label adds a literal " 2" to the translated text instead of using its own message
		// key; leyenda3 does the same with " 3".
		addField( new LookupField( this, "leyenda2", Messages.get( "leyenda" ) + " 2", 150, true ) );
		// Its label uses the "email" key rather than "emailDeContactos". It is at position 22 and
		// is not marked for list display.
		addField( new LookupField( this, "email2", Messages.get( "email" ), 50, 5 ) );

		// Color fields are RelationFields with argument 3 and a hex default. In Java, int literals
		// such as 0xFFCCCCCC and 0xFF000000 have the top bit set and are negative, which matters
		// when comparing them with decimal values.
		addField( new RelationField( this, "color_fondo_botones", Messages.get( "colorDeFondo" ) + " " + Messages.get( "botones" ), 3, 0xFFCCCCCC ) );
		addField( new RelationField( this, "color_frente_botones", Messages.get( "colorDeFrente" ) + " " + Messages.get( "botones" ), 3, 0xFF000000 ) );
		addField( new RelationField( this, "color_fondo_campos", Messages.get( "colorDeFondo" ) + " " + Messages.get( "campos" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_campos", Messages.get( "colorDeFrente" ) + " " + Messages.get( "campos" ), 3, 0xFF000000 ) );
		// Font choice from FontItems, at position 27, with a LongValue of 1 as the fourth
		// argument.
		addField( new ListField( this, "id_fuente", Messages.get( "fuente" ), FontItems.instance(), new LongValue( 1L ) ) );
		// The four size fields use the same argument 3 with plain defaults: 12, 15, 20 and 15.
		addField( new RelationField( this, "tam_pequeno", Messages.get( "tamanoPequeno" ), 3, 12 ) );
		addField( new RelationField( this, "tam_normal", Messages.get( "tamanoNormal" ), 3, 15 ) );
		addField( new RelationField( this, "tam_destacado", Messages.get( "tamanoDestacado" ), 3, 20 ) );
		addField( new RelationField( this, "tam_boton", Messages.get( "tamanoBoton" ), 3, 15 ) );

		// Header, body, box, footer and lateral menu colors repeat the same background and
		// foreground pattern with white and black defaults.
		addField( new RelationField( this, "color_fondo_cabecera", Messages.get( "colorDeFondo" ) + " " + Messages.get( "cabecera" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_cabecera", Messages.get( "colorDeFrente" ) + " " + Messages.get( "cabecera" ), 3, 0xFF000000 ) );
		// Image pickers list rows of code table 3. The same table backs imagen_fondo_cuerpo and
		// imagen_favicon.
		addField( new ListField( this, "imagen_fondo_cabecera", Messages.get( "imagenDeFondo" ) + " " + Messages.get( "cabecera" ), RoleHiddenFieldsTable.CodeTable.getTable( 3 ) ) );
		addField( new ListField( this, "imagen_cabecera_1", Messages.get( "imagen" ) + " " + Messages.get( "cabecera" ) + " 1", RoleHiddenFieldsTable.CodeTable.getTable( 3 ) ) );
		addField( new ListField( this, "imagen_cabecera_2", Messages.get( "imagen" ) + " " + Messages.get( "cabecera" ) + " 2", RoleHiddenFieldsTable.CodeTable.getTable( 3 ) ) );

		// Body area colors, positions 37 and 38.
		addField( new RelationField( this, "color_fondo_cuerpo", Messages.get( "colorDeFondo" ) + " " + Messages.get( "cuerpo" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_cuerpo", Messages.get( "colorDeFrente" ) + " " + Messages.get( "cuerpo" ), 3, 0xFF000000 ) );
		// Body background image, paired with id_repeticion_cuerpo further down.
		addField( new ListField( this, "imagen_fondo_cuerpo", Messages.get( "imagenDeFondo" ) + " " + Messages.get( "cuerpo" ), RoleHiddenFieldsTable.CodeTable.getTable( 3 ) ) );

		// Box colors at positions 40 and 41.
		addField( new RelationField( this, "color_fondo_cuadro", Messages.get( "colorDeFondo" ) + " " + Messages.get( "cuadro" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_cuadro", Messages.get( "colorDeFrente" ) + " " + Messages.get( "cuadro" ), 3, 0xFF000000 ) );

		// Footer colors at positions 42 and 43, the last fields before the article filter.
		addField( new RelationField( this, "color_fondo_pie", Messages.get( "colorDeFondo" ) + " " + Messages.get( "pie" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_pie", Messages.get( "colorDeFrente" ) + " " + Messages.get( "pie" ), 3, 0xFF000000 ) );

		// Position 44. addRelations gives it a filter comparing field 0 of code table 40 with the
		// code of table 64. The label is built from the "filtroDe1" pattern with one translated
		// argument.
		addField( new ListField( this, "id_filtro_articulos", Messages.format( "filtroDe1", new String[] { Messages.get( "articulos" ) } ), RoleHiddenFieldsTable.CodeTable.getTable( 40 ) ) );
		// Position 45, filtered in addRelations against the code of table 75.
		addField( new ListField( this, "id_filtro_familias", Messages.format( "filtroDe1", new String[] { Messages.get( "familias" ) } ), RoleHiddenFieldsTable.CodeTable.getTable( 40 ) ) );
		// Current and previous price selectors share the PriceBaseItems list.
		addField( new ListField( this, "id_precio", Messages.get( "precio" ), PriceBaseItems.instance() ) );
		addField( new ListField( this, "id_precio_anterior", Messages.get( "precioAnterior" ), PriceBaseItems.instance() ) );
		// ReferenceField with a BooleanValue default. This one and a few others, such as
		// acceso_con_facebook and familias_desplegadas, pass true; most pass false.
		addField( new ReferenceField( this, "aplicar_tarifa_cliente", Messages.get( "aplicarTarifaDeCliente" ), new BooleanValue( true ) ) );
		// Width and height use argument 4 instead of 3, with defaults 280 and 210.
		addField( new RelationField( this, "ancho_cuadro_articulos", Messages.format( "ancho1", new String[] { Messages.get( "cuadroArticulos" ) } ), 4, 280 ) );
		addField( new RelationField( this, "alto_cuadro_articulos", Messages.format( "alto1", new String[] { Messages.get( "cuadroArticulos" ) } ), 4, 210 ) );
		addField( new ListField( this, "agente", Messages.get( "agente" ), RoleHiddenFieldsTable.CodeTable.getTable( 67 ) ) );
		// Short literal-labelled identifier field of length 15.
		addField( new LookupField( this, "google_analytics", "Id Google Analytics", 15 ) );
		addField( new ListField( this, "vista_articulo", Messages.format( "vistaDe1", new String[] { Messages.get( "articulo" ) } ), VistasArticulo.instance(), new LongValue( 1L ) ) );
		addField( new ListField( this, "id_repeticion_cabecera", Messages.get( "repetirFondoCabecera" ), RepetitionTypes.instance(), new LongValue( 1L ) ) );
		addField( new ListField( this, "id_repeticion_cuerpo", Messages.get( "repetirFondoCuerpo" ), RepetitionTypes.instance(), new LongValue( 1L ) ) );
		addField( new ListField( this, "id_serie", Messages.get( "serie" ), RoleHiddenFieldsTable.CodeTable.getTable( 88 ) ) );
		addField( new ListField( this, "id_existencias", Messages.get( "existencias" ), StockTvItems.instance(), new LongValue( 1L ) ) );
		// The decimal count is read once, at definition time, from the cached value
		// "decimales_cantidades_ventas", so a later change to that value does not reach this field
		// unless the fields are defined again. The cast and the intValue() call throw if the
		// cached value is not a non-null Integer.
		addField( new DecimalField( this, "existencias_minimas", Messages.get( "existenciasMinimas" ), ( ( Integer )ValueCache.getByName( "decimales_cantidades_ventas" ).getValue() ).intValue() ) );
		addField( new LookupField( this, "leyenda3", Messages.get( "leyenda" ) + " 3", 150, true ) );
		// Suggested-articles choice from TipoArticulosSugeridos, with no LongValue argument.
		addField( new ListField( this, "id_articulos_sugeridos", Messages.get( "articulosSugeridos" ), TipoArticulosSugeridos.instance() ) );
		addField( new ListField( this, "id_acceso", Messages.get( "acceso" ), TipoAcceso.instance(), new LongValue( 1L ) ) );
		addField( new ListField( this, "id_publicacion_acceso", Messages.get( "publicacionDeAcceso" ), RoleHiddenFieldsTable.CodeTable.getTable( 174 ) ) );
		// Longest field in the table, at length 500.
		addField( new LookupField( this, "enlace_cabecera_2", Messages.get( "enlace" ) + " " + Messages.get( "imagen" ) + " " + Messages.get( "cabecera" ) + " 2", 500, 1 ) );
		addField( new ReferenceField( this, "shopmania", "Shopmania", new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_envase", Messages.format( "mostrar1", new String[] { Messages.get( "envase" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_texto_marca", Messages.format( "mostrar1", new String[] { Messages.get( "textoMarca" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_modelo", Messages.format( "mostrar1", new String[] { Messages.get( "modelo" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_marca", Messages.format( "mostrar1", new String[] { Messages.get( "marca" ) } ), new BooleanValue( false ) ) );
		addField( new ListField( this, "imagen_favicon", "Favicon", RoleHiddenFieldsTable.CodeTable.getTable( 3 ) ) );
		addField( new ReferenceField( this, "mostrar_serie", Messages.format( "mostrar1", new String[] { Messages.get( "serie" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_fabricante", Messages.format( "mostrar1", new String[] { Messages.get( "fabricante" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_oferta", Messages.format( "mostrar1", new String[] { Messages.get( "oferta" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_recomendado", Messages.format( "mostrar1", new String[] { Messages.get( "recomendado" ) } ), new BooleanValue( false ) ) );
		// The column name is spelled "familias_en_protada", which differs from its label key
		// "familiasEnPortada". Database column names must be used as written here.
		addField( new ReferenceField( this, "familias_en_protada", Messages.get( "familiasEnPortada" ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "aviso_fabricante", Messages.get( "avisoFabricante" ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "acceso_con_facebook", Messages.format( "accesoCon1", new String[] { "Facebook" } ), new BooleanValue( true ) ) );
		// Email server choice from code table 108.
		addField( new ListField( this, "id_servidor_email", Messages.get( "servidorDeEmail" ), RoleHiddenFieldsTable.CodeTable.getTable( 108 ) ) );
		addField( new LookupField( this, "blog", "Blog", 150, 1 ) );
		addField( new ReferenceField( this, "mostrar_precio_con_sin_iva", Messages.format( "mostrar1", new String[] { Messages.get( "precioConSinIva" ) } ), new BooleanValue( false ) ) );
		// Integer setting with default 0, like listado_subfamilias_desde and meses_pedido_rapido.
		addField( new RelationField( this, "clave_imagenes_menu", Messages.get( "claveImagenesMenu" ), 3, 0 ) );
		// Free text fields for CSS and HEAD content, with literal labels.
		addField( new TextField( this, "css", "CSS" ) );
		addField( new ReferenceField( this, "comprobar_fabricante", Messages.get( "comprobarFabricante" ), new BooleanValue( false ) ) );
		addField( new RelationField( this, "listado_subfamilias_desde", Messages.get( "listadoSubfamiliasDesde" ), 3, 0 ) );
		// Defaults to 60.
		addField( new RelationField( this, "articulos_por_pagina", Messages.get( "articulosPorPagina" ), 3, 60 ) );
		addField( new RelationField( this, "color_fondo_menu_lateral", Messages.get( "colorDeFondo" ) + " " + Messages.get( "menuLateral" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_menu_lateral", Messages.get( "colorDeFrente" ) + " " + Messages.get( "menuLateral" ), 3, 0xFF000000 ) );
		addField( new RelationField( this, "color_fondo_submenu_lateral", Messages.get( "colorDeFondo" ) + " " + Messages.get( "submenuLateral" ), 3, 0xFFFFFFFF ) );
		addField( new RelationField( this, "color_frente_submenu_lateral", Messages.get( "colorDeFrente" ) + " " + Messages.get( "submenuLateral" ), 3, 0xFF000000 ) );
		addField( new TextField( this, "head", "HEAD" ) );
		addField( new ReferenceField( this, "crear_incidencia", Messages.format( "crear1", new String[] { Messages.get( "incidencia" ) } ), new BooleanValue( false ) ) );
		addField( new ListField( this, "agente_incidencia", Messages.get( "agenteIncidencia" ), RoleHiddenFieldsTable.CodeTable.getTable( 67 ) ) );
		// The label joins the "tipoDe1" pattern with the translated "pedidos".
		// tipo_incidencia_aviso uses the same code table 81 and ends with "aviso" instead.
		addField( new ListField( this, "tipo_incidencia", Messages.format( "tipoDe1", new String[] { Messages.get( "incidencia" ) } ) + " " + Messages.get( "pedidos" ), RoleHiddenFieldsTable.CodeTable.getTable( 81 ) ) );
		addField( new TextField( this, "mensaje_pedidos", Messages.get( "mensajePedidos" ), true ) );
		addField( new LookupField( this, "descripcion", Messages.get( "descripcion" ), 160 ) );
		addField( new ReferenceField( this, "mostrar_precio_0", Messages.get( "venderPrecio0" ), new BooleanValue( false ) ) );
		// The only LookupField here with a String default, taken from the "antes" message, and
		// limited to length 30.
		addField( new LookupField( this, "texto_anterior", Messages.get( "textoAnterior" ), 30, Messages.get( "antes" ) ) );
		// Invoice format choice from code table 258.
		addField( new ListField( this, "formato_factura", Messages.format( "formatoDe1", new String[] { Messages.get( "factura" ) } ), RoleHiddenFieldsTable.CodeTable.getTable( 258 ) ) );
		addField( new ListField( this, "horario", Messages.get( "horario" ), RoleHiddenFieldsTable.CodeTable.getTable( 238 ) ) );
		addField( new ReferenceField( this, "horario_fabricante", Messages.get( "horarioFabricante" ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "anadir_iva_en_precios", Messages.get( "anadirIvaEnPrecios" ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_articulos_subfamilias", Messages.format( "mostrar1", new String[] { Messages.get( "articulosSubfamilias" ) } ), new BooleanValue( true ) ) );
		addField( new TextField( this, "mensaje_carrito", Messages.get( "mensajeCarrito" ), true ) );
		// Uses 1 and 2 as its numeric arguments, unlike the 3 passed by most other RelationFields.
		addField( new RelationField( this, "decimales_precios", Messages.get( "decimalesEnPreciosDeArticulos" ), 1, 2 ) );
		addField( new ReferenceField( this, "selector_cantidad", Messages.get( "selectorCantidad" ), new BooleanValue( false ) ) );
		// Both label fields list rows of code table 178.
		addField( new ListField( this, "etiqueta1", Messages.get( "etiqueta" ) + " 1", RoleHiddenFieldsTable.CodeTable.getTable( 178 ) ) );
		addField( new ListField( this, "etiqueta2", Messages.get( "etiqueta" ) + " 2", RoleHiddenFieldsTable.CodeTable.getTable( 178 ) ) );
		// Position 107. addRelations filters it against the code of table 173, which is also one
		// of the related tables.
		addField( new ListField( this, "anuncios_activos", Messages.get( "anunciosActivos" ), RoleHiddenFieldsTable.CodeTable.getTable( 40 ) ) );
		addField( new ReferenceField( this, "mostrar_novedad", Messages.format( "mostrar1", new String[] { Messages.get( "novedad" ) } ), new BooleanValue( false ) ) );
		// Both reCAPTCHA keys have length 40, and their labels start with a literal prefix.
		addField( new LookupField( this, "recaptcha_clave_sitio", "reCAPTCHA v2 " + Messages.get( "claveDelSitio" ), 40 ) );
		addField( new LookupField( this, "recaptcha_clave_secreta", "reCAPTCHA v2 " + Messages.get( "claveSecreta" ), 40 ) );
		addField( new ReferenceField( this, "mostrar_medidas", Messages.format( "mostrar1", new String[] { Messages.get( "medidas" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_ref_proveedor", Messages.format( "mostrar1", new String[] { Messages.get( "referenciaProveedor" ) } ), new BooleanValue( false ) ) );
		addField( new TextField( this, "mensaje_contacto", Messages.get( "mensajeContacto" ), true ) );
		addField( new LookupField( this, "linkedin", "Linkedin", 150, 1 ) );
		// Defaults to 99.
		addField( new RelationField( this, "familias_cabecera", Messages.get( "familiasCabecera" ), 3, 99 ) );
		addField( new ReferenceField( this, "filtrar_marca", Messages.format( "filtrar1", new String[] { Messages.get( "marca" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "filtrar_fabricante", Messages.format( "filtrar1", new String[] { Messages.get( "fabricante" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "filtrar_serie", Messages.format( "filtrar1", new String[] { Messages.get( "serie" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "filtrar_familia", Messages.format( "filtrar1", new String[] { Messages.get( "familia" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "familias_desplegadas", Messages.get( "familiasDesplegadas" ), new BooleanValue( true ) ) );
		// Store type from VirtualStoreType, with a LongValue of 1 as the fourth argument.
		addField( new ListField( this, "tipo_tienda", Messages.get( "tipo" ), VirtualStoreType.instance(), new LongValue( 1L ) ) );
		addField( new LookupField( this, "url_externa", Messages.get( "urlExterna" ), 150, 1 ) );
		// clave and clave2 share length 90 and trailing argument 4.
		addField( new LookupField( this, "clave", Messages.get( "clave" ), 90, 4 ) );
		addField( new ReferenceField( this, "familias_catalogo", Messages.get( "familiasCatalogo" ), new BooleanValue( false ) ) );
		addField( new ListField( this, "tipo_incidencia_aviso", Messages.format( "tipoDe1", new String[] { Messages.get( "incidencia" ) } ) + " " + Messages.get( "aviso" ), RoleHiddenFieldsTable.CodeTable.getTable( 81 ) ) );
		addField( new LookupField( this, "whatsapp", "WhatsApp", 150, 1 ) );
		addField( new ReferenceField( this, "buscar_por_referencias_prov", Messages.get( "buscarPorReferenciasProveedores" ), new BooleanValue( false ) ) );
		// opinar and comprar share the OpinionPolicyTypes list but pass different LongValues, 1
		// and 3.
		addField( new ListField( this, "opinar", Messages.get( "opinar" ), OpinionPolicyTypes.instance(), new LongValue( 1L ) ) );
		addField( new ReferenceField( this, "validar", Messages.get( "validarOpiniones" ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "mostrar_codigo_barras", Messages.format( "mostrar1", new String[] { Messages.get( "codigoBarras" ) } ), new BooleanValue( false ) ) );
		addField( new LookupField( this, "clave2", Messages.get( "clave" ) + " 2", 90, 4 ) );
		addField( new ListField( this, "metodo_captacion", Messages.get( "metodoCaptacion" ), RoleHiddenFieldsTable.CodeTable.getTable( 263 ) ) );
		addField( new ReferenceField( this, "navegar_por_marca", Messages.format( "navegarPor1", new String[] { Messages.get( "marca" ) } ), new BooleanValue( false ) ) );
		addField( new ReferenceField( this, "navegar_por_fabricante", Messages.format( "navegarPor1", new String[] { Messages.get( "fabricante" ) } ), new BooleanValue( false ) ) );
		// Position 135, the highest position addRelations uses. It is filtered against the code of
		// table 181.
		addField( new ListField( this, "filtro_marcas", Messages.format( "filtroDe1", new String[] { Messages.get( "marcas" ) } ), RoleHiddenFieldsTable.CodeTable.getTable( 40 ) ) );
		addField( new ReferenceField( this, "validar_altas", Messages.get( "validarAltas" ), new BooleanValue( false ) ) );
		addField( new ListField( this, "comprar", Messages.get( "comprar" ), OpinionPolicyTypes.instance(), new LongValue( 3L ) ) );
		addField( new RelationField( this, "meses_pedido_rapido", Messages.get( "mesesPedidoRapido" ), 3, 0 ) );
		addField( new ListField( this, "vista_cabecera", Messages.format( "vistaDe1", new String[] { Messages.get( "cabecera" ) } ), VistasCabecera.instance(), new LongValue( 1L ) ) );
		// The only six-argument LookupField, taking length 80, argument 8 and the Languages list.
		addField( new LookupField( this, "idiomas", Messages.get( "idiomas" ), 80, 8, Languages.instance() ) );
		// Uses RoleHiddenFieldsTable.CodeTable.getHelper() as its list source rather than a
		// numbered table.
		addField( new ListField( this, "gestiones", Messages.get( "gestiones" ), RoleHiddenFieldsTable.CodeTable.getHelper() ) );
		// Last field, position 141, for a total of 142 fields.
		addField( new ReferenceField( this, "mostrar_clasificaciones", Messages.format( "mostrar1", new String[] { Messages.get( "clasificaciones" ) } ), new BooleanValue( false ) ) );

		// Campos nombre, url principal y email
		getField( 0 ).setShownInList( true );
		// Position 2 is url_principal.
		getField( 2 ).setShownInList( true );
		// Position 7 is email, the contact address, not email2 at position 22.
		getField( 7 ).setShownInList( true );
	}

	/**
	 * Define las relaciones de la tabla de tiendas virtuales
	 */
	@Override
	public void addRelations() {

		// Añade las relaciones de la tabla de tiendas virtuales
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 223 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 223 ).getField( 0 ), false, false, true, Messages.get( "portada" ) ) );
		// Each relation pairs a code table with one of its fields cast to ListField. The cast
		// throws ClassCastException if that field is not a ListField. These first five relations
		// pass the same flags (false, false, true) plus a label.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 280 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 280 ).getField( 0 ), false, false, true, Messages.get( "menuCabecera" ) ) );
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 224 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 224 ).getField( 0 ), false, false, true, Messages.get( "pie" ) ) );
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 225 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 225 ).getField( 0 ), false, false, true, Messages.get( "formasDePago" ) ) );
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 227 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 227 ).getField( 0 ), false, false, true, Messages.get( "formasDeEnvio" ) ) );
		// Differs from the previous five by passing false as its third flag.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 230 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 230 ).getField( 0 ), false, false, false, Messages.get( "busquedas" ) ) );
		// Links table 173 through its field at position 7, with a single flag and no label.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 173 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 173 ).getField( 7 ), false ) );
		// The field position comes from ArticleStoreLink.storeColumn instead of a literal, and the
		// label is passed without flags.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 284 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 284 ).getField( ArticleStoreLink.storeColumn ), Messages.get( "articulos" ) ) );
		// Position taken from CustomerVirtualStoreTable.IDX_ID_TIENDA_VIRTUAL.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 285 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 285 ).getField( CustomerVirtualStoreTable.IDX_ID_TIENDA_VIRTUAL ), Messages.get( "clientes" ) ) );
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 286 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 286 ).getField( 0 ), false ) );
		// Position taken from OpinionTable.IDX_ID_TIENDA.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 298 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 298 ).getField( OpinionTable.IDX_ID_TIENDA ), false ) );
		// Last of the twelve relations, linking table 347 through its field 0.
		addRelation( new FilterColumn( RoleHiddenFieldsTable.CodeTable.getTable( 347 ), ( ListField )RoleHiddenFieldsTable.CodeTable.getTable( 347 ).getField( 0 ), false ) );

		// The base class adds its relations after these twelve. The filter setup below runs after
		// both.
		super.addRelations();

		// Define los filtros del campo de filtro de articulos
		Vector filters = new Vector();
		// A single FilterNode compares field 0 of code table 40, the table field 44 lists, with
		// the code of table 64. A new Vector is built for each field, so no two fields are given
		// the same list object.
		filters.add( new FilterNode( new FilterCondition( RoleHiddenFieldsTable.CodeTable.getTable( 40 ).getField( 0 ) ), new LongValue( RoleHiddenFieldsTable.CodeTable.getTable( 64 ).code ) ) );
		( ( ListField )getField( 44 ) ).setFilters( filters );

		// Define los filtros del campo de filtro de familias
		filters = new Vector();
		// Same condition shape for field 45, id_filtro_familias, but matched against the code of
		// table 75.
		filters.add( new FilterNode( new FilterCondition( RoleHiddenFieldsTable.CodeTable.getTable( 40 ).getField( 0 ) ), new LongValue( RoleHiddenFieldsTable.CodeTable.getTable( 75 ).code ) ) );
		( ( ListField )getField( 45 ) ).setFilters( filters );

		// Define los filtros del campo de anuncios activos
		filters = new Vector();
		// Field 107, anuncios_activos, is matched against the code of table 173.
		filters.add( new FilterNode( new FilterCondition( RoleHiddenFieldsTable.CodeTable.getTable( 40 ).getField( 0 ) ), new LongValue( RoleHiddenFieldsTable.CodeTable.getTable( 173 ).code ) ) );
		( ( ListField )getField( 107 ) ).setFilters( filters );

		// Define los filtros del campo de filtro de marcas
		filters = new Vector();
		// Field 135, filtro_marcas, is matched against the code of table 181.
		filters.add( new FilterNode( new FilterCondition( RoleHiddenFieldsTable.CodeTable.getTable( 40 ).getField( 0 ) ), new LongValue( RoleHiddenFieldsTable.CodeTable.getTable( 181 ).code ) ) );
		( ( ListField )getField( 135 ) ).setFilters( filters );
	}
}
