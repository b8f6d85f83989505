/*
 * Describes the stored elements of a format. Each row belongs to a saved format through the
 * id_formato_guardado list, and holds zone, X/Y/Z position, size, colours, type codes, text,
 * alignment, font, stroke and rounding values. A set of boolean flags, all defaulting to false,
 * sits alongside a numeric-format list fed by NumericFormatItems. The constructor hides the
 * section and marks it checked. defineFields must add the fields in this exact order, because
 * selectedIndex at the end points at one of them by position.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class ElementosFormatosAlmacenados extends Section {
	public ElementosFormatosAlmacenados(DatabaseSession sesion) {
		super(sesion, "elementos_formatos_almacenados", Messages.get("elementos")
				+ " - " + Messages.get("formatos"), false, 260L);

		// Both assignments come after super, so they override the values Section set during
		// construction.
		this.visible = false;
		this.checked = true;
	}

	public static ElementosFormatosAlmacenados getInstance() {
		return (ElementosFormatosAlmacenados) DatabaseSession.getInstance().sessionHelper.getById(259);
	}

	@Override
	public void defineFields() {
		// Ties each element to its parent saved format, with choices drawn from the section with
		// id 258.
		ListField campoId = new ListField(this, "id_formato_guardado",
				Messages.get("formato"), RoleHiddenFieldsTable.CodeTable.getById(258));
		addItem(campoId);

		// The trailing integer passed to each RelationField is kept as written. Coordinates and
		// size use 4, colours 10, and the type-like codes 2.
		RelationField campoZona = new RelationField(this, "zona", Messages.get("zona"), 3);
		addItem(campoZona);

		// coordenada X
		RelationField campoX = new RelationField(this, "x", "X", 4);
		addItem(campoX);

		// coordenada Y
		RelationField campoY = new RelationField(this, "y", "Y", 4);
		addItem(campoY);

		// coordenada Z
		RelationField campoZ = new RelationField(this, "z", "Z", 4);
		addItem(campoZ);

		RelationField campoAncho = new RelationField(this, "ancho", Messages.get("ancho"), 4);
		addItem(campoAncho);

		RelationField campoAlto = new RelationField(this, "alto", Messages.get("alto"), 4);
		addItem(campoAlto);

		RelationField campoColorFrente = new RelationField(this, "color_frente",
				Messages.get("colorDeFrente"), 10);
		addItem(campoColorFrente);

		RelationField campoColorFondo = new RelationField(this, "color_fondo",
				Messages.get("colorDeFondo"), 10);
		addItem(campoColorFondo);

		RelationField campoTipo = new RelationField(this, "tipo", Messages.get("tipo"), 2);
		addItem(campoTipo);

		// texto
		TextField campoTexto = new TextField(this, "texto", Messages.get("texto"));
		addItem(campoTexto);

		RelationField campoAlineacion = new RelationField(this, "alineacion",
				Messages.get("alineacion"), 2);
		addItem(campoAlineacion);

		LookupField campoFuente = new LookupField(this, "fuente", Messages.get("fuente"), 50);
		addItem(campoFuente);

		RelationField campoGrosor = new RelationField(this, "grosor", Messages.get("grosor"), 2);
		addItem(campoGrosor);

		RelationField campoRedondeo = new RelationField(this, "redondeo", Messages.get("redondeo"), 2);
		addItem(campoRedondeo);

		// sub_tipo reuses the "tipo" label with " 2" appended, so the two type columns can be told
		// apart on screen.
		RelationField campoTipo2 = new RelationField(this, "sub_tipo", Messages.get("tipo") + " 2", 2);
		addItem(campoTipo2);

		// Every ReferenceField here starts from BooleanValue(false), so a new element has all of
		// these options switched off.
		ReferenceField campoOmitirCeros = new ReferenceField(this, "omitir_ceros", Messages.get("omitirCeros"),
				new BooleanValue(false));
		addItem(campoOmitirCeros);

		ReferenceField campoPermitirExpansion = new ReferenceField(this, "permitir_expansion",
				Messages.get("permitirExpansion"), new BooleanValue(false));
		addItem(campoPermitirExpansion);

		ReferenceField campoSaltoLinea = new ReferenceField(this, "salto_de_linea", Messages.get("saltoDeLinea"),
				new BooleanValue(false));
		addItem(campoSaltoLinea);

		ReferenceField campoVacio = new ReferenceField(this, "no_imprimir_si_vacio", Messages.get("noImprimirSiVacio"),
				new BooleanValue(false));
		addItem(campoVacio);

		ReferenceField campoConvertirEnLiteral = new ReferenceField(this, "convertir_en_literal",
				Messages.get("convertirEnLiteral"),	new BooleanValue(false));
		addItem(campoConvertirEnLiteral);

		ReferenceField campoNoRepetirEnLinea = new ReferenceField(this, "no_repetir_en_linea",
				Messages.get("noRepetirEnLinea"), new BooleanValue(false));
		addItem(campoNoRepetirEnLinea);

		// Unlike the other lists, this one takes its choices from NumericFormatItems.getInstance()
		// rather than from a CodeTable section.
		ListField campoTipoNumero = new ListField(this, "formato_numerico", Messages.get("formatoNumerico"),
				NumericFormatItems.getInstance());
		addItem(campoTipoNumero);

		// The label is built by formatting the "rodearCon1" message with the literal "##" as its
		// single argument.
		ReferenceField campoRodearCon = new ReferenceField(this, "rodear_con", Messages.format("rodearCon1", new String[]{"##"}),
				new BooleanValue(false));
		addItem(campoRodearCon);

		ReferenceField campoHorizontal = new ReferenceField(this, "horizontal",
				Messages.get("horizontal"), new BooleanValue(false));
		addItem(campoHorizontal);

		ReferenceField campoQuitarCodigo = new ReferenceField(this, "quitar_codigo",
				Messages.get("quitarCodigo"), new BooleanValue(false));
		addItem(campoQuitarCodigo);

		// Counting addItem calls from 0 gives id_formato_guardado, zona, x, y, z, ancho, alto,
		// color_frente, color_fondo, tipo, texto, so index 10 is the texto field. Inserting a
		// field earlier would silently move this.
		selectedIndex = 10;
	}
}
