/*
 * Defines the formatos_almacenados table with forty-two columns. They cover names, parent and
 * child table links, sizes and margins, footer and header placement flags, a background, direct
 * printing with a printer and copy count, four copy legends, paper size and orientation, an annex
 * footer, a PDF link and two background colours. After adding them, defineFields makes three
 * columns read-only, locks most of the layout columns and picks the default item by index.
 * addRelations links table 259 through its field 0, then appends the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

import java.awt.Color;

public class StoredFormats extends AttachmentBaseTable {

	public StoredFormats(final DatabaseSession session) {
		super(session, "formatos_almacenados", Messages.get("formatos"), true, 259L);

		image = "gestor-formatos.png";
		// Of the three tables here, only this one also sets visible to true in its constructor.
		visible = true;
	}

	public static StoredFormats getInstance() {
		// Looks up slot 258 in the session helper; the cast throws ClassCastException if that slot
		// holds a different type.
		return (StoredFormats) DatabaseSession.getInstance().sessionHelper.getTable(258);
	}

	@Override
	public void defineFields() {

		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new LookupField(this, "tabla_padre", Messages.get("tablaPadre"), 50));
		addField(new LookupField(this, "tabla_hija", Messages.get("tablaHija"), 50));
		addField(new LookupField(this, "enlace_hija", Messages.get("enlaceHija"), 200));
		addField(new RelationField(this, "ancho", Messages.get("ancho"), 4));
		addField(new RelationField(this, "alto", Messages.get("alto"), 4));
		addField(new RelationField(this, "margen_sup", Messages.get("margenSuperior"), 4));
		addField(new RelationField(this, "margen_inf", Messages.get("margenInferior"), 4));
		addField(new RelationField(this, "margen_izq", Messages.get("margenIzquierdo"), 4));
		addField(new RelationField(this, "margen_der", Messages.get("margenDerecho"), 4));
		addField(new RelationField(this, "alto_cab_doc", Messages.get("altoCabeceraDocumento"), 4));
		addField(new RelationField(this, "alto_cab_pag", Messages.get("altoCabeceraPagina"), 4));
		addField(new RelationField(this, "alto_lin", Messages.get("altoLineas"), 4));
		addField(new RelationField(this, "alto_pie_pag", Messages.get("altoPiePagina"), 4));
		addField(new RelationField(this, "alto_pie_doc", Messages.get("altoPieDocumento"), 4));
		addField(new RelationField(this, "ancho_lin", Messages.get("anchoLineas"), 4));

		// Image choices come from table 3 of AppContext.tables.
		addField(new ListField(this, "id_imagen", Messages.get("imagen"), AppContext.tables.getTable(3)));

		addField(new ReferenceField(this, "basico", Messages.get("basico"), new BooleanValue(false)));
		addField(new TextField(this, "multi_linea", Messages.get("lineas")));
		addField(new ReferenceField(this, "pie_listado_abajo", Messages.get("ajustarPiePagina"), new BooleanValue(false)));
		addField(new ReferenceField(this, "pie_documento_abajo", Messages.get("ajustarPieDocumento"), new BooleanValue(false)));

		addField(new ReferenceField(this, "cabecera_primera_pagina", Messages.get("cabeceraPrimeraPagina"), new BooleanValue(true)));
		addField(new ReferenceField(this, "pie_ultima_pagina", Messages.get("pieUltimaPagina"), new BooleanValue(true)));

		addField(new TextField(this, "imagen_fondo", Messages.get("fondo")));

		addField(new ReferenceField(this, "impresion_directa", Messages.get("impresionDirecta"), new BooleanValue(false)));
		addField(new LookupField(this, "impresora", Messages.get("impresora"), 50));

		// numero_copias passes 1 as a fifth argument; the paper and annex sizes below pass 0, and
		// the layout sizes above pass none.
		addField(new RelationField(this, "numero_copias", Messages.get("numeroDeCopias"), 4, 1));

		// Each legend label fills the leyendaDeCopia1 pattern with its copy number, 1 to 4, given
		// as text.
		addField(new LookupField(this, "leyenda_copia_1", Messages.format("leyendaDeCopia1", new String[] { "1" }), 50));
		addField(new LookupField(this, "leyenda_copia_2", Messages.format("leyendaDeCopia1", new String[] { "2" }), 50));
		addField(new LookupField(this, "leyenda_copia_3", Messages.format("leyendaDeCopia1", new String[] { "3" }), 50));
		addField(new LookupField(this, "leyenda_copia_4", Messages.format("leyendaDeCopia1", new String[] { "4" }), 50));

		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));

		// The labels fill the ancho1 and alto1 patterns with the papel text.
		addField(new RelationField(this, "ancho_papel", Messages.format("ancho1", new String[] { Messages.get("papel") }), 4, 0));
		addField(new RelationField(this, "alto_papel", Messages.format("alto1", new String[] { Messages.get("papel") }), 4, 0));
		addField(new ReferenceField(this, "apaisado", Messages.get("apaisado"), new BooleanValue(false)));

		// Built by joining the alto text, a space and the lowercased anexo text.
		addField(new RelationField(this, "alto_pie_anexo", Messages.get("alto") + " " + Messages.get("anexo").toLowerCase(), 4, 0));
		addField(new ReferenceField(this, "pie_anexo_abajo", Messages.get("ajustarAlFinalDePagina") + " "
		    + Messages.get("anexo").toLowerCase(), new BooleanValue(false)));

		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 2));

		// This is the only label here that is a literal rather than one taken from Messages.
		addField(new ListField(this, "id_extra_pdf", "PDF", AppContext.tables.getTable(70)));

		// Color(255, 255, 255, 0).getRGB() puts alpha 0 in the top byte and sets all RGB bits,
		// giving 0x00FFFFFF, or 16777215: fully transparent white. The pares column below uses the
		// same value.
		addField(new RelationField(this, "color_impares", Messages.get("colorDeFondo") + ", " + Messages.get("impares"), 10, new Color(255,
		    255, 255, 0).getRGB()));
		addField(new RelationField(this, "color_pares", Messages.get("colorDeFondo") + ", " + Messages.get("pares"), 10, new Color(255,
		    255, 255, 0).getRGB()));

		// Counting the addField calls from zero, indices 0, 1 and 18 are nombre, observaciones and
		// basico. These indices and the locked ones below follow the order of the addField calls,
		// so adding a column anywhere but at the end moves them.
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(18).setReadOnly(true);

		// Indices 2 and 3 are tabla_padre and tabla_hija.
		getField(2).setLocked(true);
		getField(3).setLocked(true);

		// Indices 4 to 7 are enlace_hija, ancho, alto and margen_sup.
		getField(4).setLocked(true);
		getField(5).setLocked(true);
		getField(6).setLocked(true);
		getField(7).setLocked(true);

		// Indices 8 to 15 run from margen_inf to alto_pie_doc.
		getField(8).setLocked(true);
		getField(9).setLocked(true);
		getField(10).setLocked(true);
		getField(11).setLocked(true);
		getField(12).setLocked(true);
		getField(13).setLocked(true);
		getField(14).setLocked(true);
		getField(15).setLocked(true);

		// Index 36 is alto_pie_anexo, locked together with index 16, ancho_lin.
		getField(36).setLocked(true);
		getField(16).setLocked(true);

		// Indices 19 to 22 run from multi_linea to cabecera_primera_pagina.
		getField(19).setLocked(true);
		getField(20).setLocked(true);
		getField(21).setLocked(true);
		getField(22).setLocked(true);

		// Indices 23, 24 and 37 are pie_ultima_pagina, imagen_fondo and pie_anexo_abajo.
		getField(23).setLocked(true);
		getField(24).setLocked(true);
		getField(37).setLocked(true);

		// Indices 40 and 41 are the two colour columns. Left unlocked are id_imagen at 17,
		// printing, copies and legends at 25 to 31, no_activo, the paper columns, prioridad and
		// id_extra_pdf.
		getField(40).setLocked(true);
		getField(41).setLocked(true);

		// Index 32 is no_activo, the same column that ShippingMethods picks as its default item.
		defaultItem = getField(32);
	}

	@Override
	public void addRelations() {
		// Links table 259 through its field 0, passing three boolean flags instead of a label.
		addRelation(new FilterColumn(AppContext.tables.getTable(259), (ListField) AppContext.tables.getTable(259).getField(0), false, true, true));

		super.addRelations();
	}

}
