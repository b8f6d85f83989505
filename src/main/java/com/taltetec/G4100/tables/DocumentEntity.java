/*
 * Sets up the document table "documentos". defineFields adds 18 fields covering the name, author,
 * dates, type, privacy, stored and signed file names, format, sharing and expiry, then makes some
 * read-only and locks others by index. addRelations adds fixed filter columns from tables 120,
 * 215, 214 and 275 and runs the superclass relations. It then adds one more column for each
 * document union the registry holds.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class DocumentEntity extends AttachmentBaseTable {
	public DocumentEntity(DatabaseSession ParentSession) {
		super(ParentSession, "documentos", Messages.get("documentos"), true, 71L);
		image = "gestion-documental.png";
		displayName = Messages.get("documento");
	}
	public static DocumentEntity getInstance() {
		// Registry number 70 is one below the 71L passed to the superclass, and the cast fails if
		// the registry holds another type there.
		return (DocumentEntity)DatabaseSession.getInstance().sessionHelper.getTable(70);
	}
	@Override
	public void defineFields() {
		// The column is descripcion, but it is labelled with the name message.
		addField(new LookupField(this, "descripcion", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));
		// The author and the reference person (index 7) both pick from registry table 57.
		addField(new ListField(this, "id_persona_autor", Messages.get("autor"), Tables.registry.getTable(57)));
		// Only the creation date passes CalendarDate(true). The modification and expiry dates pass
		// false.
		addField(new ImageField(this, "fecha_creacion", Messages.get("fechaDeCreacion"), new CalendarDate(true)));
		addField(new ImageField(this, "fecha_modificacion", Messages.get("fechaDeUltimaModificacion"), new CalendarDate(false)));
		addField(new ListField(this, "id_tipo_documento", Messages.get("tipo"), Tables.registry.getTable(69)));
		addField(new ListField(this, "id_privacidad", Messages.get("privacidad"), PrivacyTypes.getInstance()));
		addField(new ListField(this, "id_persona_referencia", Messages.get("personaDeReferencia"), Tables.registry.getTable(57)));
		addField(new TextField(this, "comentario", Messages.get("comentario")));
		addField(new TextField(this, "resumen", Messages.get("resumen")));
		addField(new LookupField(this, "nombre_fichero", Messages.get("identificacion"), 150));
		addField(new LookupField(this, "nombre_original", Messages.get("fichero"), 150));
		addField(new LookupField(this, "url_externa", Messages.get("urlExterna"), 150));
		addField(new LookupField(this, "firmado_fichero", Messages.get("identificacion")+" "+Messages.get("firmado"), 150));
		addField(new LookupField(this, "firmado_original", Messages.get("fichero")+" "+Messages.get("firmado"), 150));
		addField(new ListField(this, "id_formato_origen", Messages.get("formato"), Tables.registry.getTable(258)));
		addField(new LookupField(this, "compartir", Messages.get("compartir"), 20));
		addField(new ImageField(this, "fecha_caducidad", Messages.get("fechaDeCaducidad"), new CalendarDate(false)));
		// Counting addField calls from zero, indexes 0, 2, 3, 5 and 11 are descripcion,
		// id_persona_autor, fecha_creacion, id_tipo_documento and nombre_original, and these
		// become read-only.
		getField(0).setReadOnly(true);
		getField(2).setReadOnly(true);
		getField(3).setReadOnly(true);
		getField(5).setReadOnly(true);
		getField(11).setReadOnly(true);
		// Indexes 16, 10 and 13 are compartir, nombre_fichero and firmado_fichero, and these are
		// locked instead. Adding a field above shifts all of these indexes.
		getField(16).setLocked(true);
		getField(10).setLocked(true);
		getField(13).setLocked(true);
	}
	@Override
	public void addRelations() {
		addFilterColumn(new FilterColumn(Tables.registry.getTable(120), (ListField)Tables.registry.getTable(120).getField(1), Messages.get("archivadores")));
		// The field indexes for tables 215 and 214 come from ReadingTable.DOCUMENT_INDEX and
		// Authorizations.documentColumn instead of literals.
		addFilterColumn(new FilterColumn(Tables.registry.getTable(215), (ListField)Tables.registry.getTable(215).getField(ReadingTable.DOCUMENT_INDEX), false));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(214), (ListField)Tables.registry.getTable(214).getField(Authorizations.documentColumn), false));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(275), (ListField)Tables.registry.getTable(275).getField(0), false));
		super.addRelations();
		// One column for each document union, the link of the documents to one attachment
		// table. Field 0 links the filter, and field 1's display
		// name fills the asociadoA1 label.
		for (int i = 0; i<Tables.registry.getDocumentUnions().size(); i++) {
			// Each union is cast to both Section and UnionDocumentos, so every entry must be both
			// or the loop throws ClassCastException. When the list is empty, no union columns are
			// added.
			addFilterColumn(new FilterColumn((Section)Tables.registry.getDocumentUnions().elementAt(i), (ListField)((UnionDocumentos)Tables.registry.getDocumentUnions().elementAt(i)).getField(0), Messages.format("asociadoA1", new String[] { ((UnionDocumentos)Tables.registry.getDocumentUnions().elementAt(i)).getField(1).getDisplayName() } )));
		}
	}
}
