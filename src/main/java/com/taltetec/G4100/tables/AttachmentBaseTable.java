package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Base for tables carrying an auxiliary code field and shared attachment filter actions.
 */
public abstract class AttachmentBaseTable extends Section {

	protected CodeField auxiliaryField;
	protected boolean optional;
	/**
	 * Display options the table definitions set for the record windows: a summary panel, a detail
	 * and summary view, a marker column, a tree of codes, a filter panel, an interest record and
	 * report buttons. Off unless a table turns them on.
	 */
	public boolean summaryPanel, hasDetail, hasSummary, flagged, hierarchical, filterPanel, intRegistro, hasReports;
	/** Options the table definitions turn off: saving each change at once, and keeping the selected row. */
	public boolean autoCommit = true, selectedRow = true;
	/**
	 * The table's 1-based place in the registry's three wrapper lists (incidents, documents,
	 * documentation), which the wrappers' codes (1000, 2000, 3000 plus it) are built from. The
	 * registry sets it, under both names the wrappers read, before it builds them.
	 */
	public int offset, groupSubtotals;
	/** Whether its record window edits records; off, the window opens read-only (favourites shown on entry). */
	public boolean editable = true;
	/** Whether its record window offers a new record (the toolbar's new button). */
	public boolean allowNew = true;
	/**
	 * How the record windows of its child tables (BaseTable) pick their parent record from this
	 * table: 0 with the parent chooser, 1 fixed on the one they open on (chooser and parent menu
	 * item disabled).
	 */
	public int selectionMode;
	/** The relation (a list field chain to PersonaTable) whose person receives this table's documents by e-mail; null asks the user. */
	protected FilterCondition emailRelation;

	public AttachmentBaseTable(DatabaseSession session, String tableName, String tableTitle, boolean isTransverse, long functionCode) {
		// Delegates with a null auxiliaryId, so the CodeField is built with a null id.
		this(session,tableName,tableTitle,isTransverse,null,functionCode);
	}

	public AttachmentBaseTable(DatabaseSession session, String tableName, String tableTitle, boolean isTransverse, String auxiliaryId, long functionCode) {
		super(session,tableName,tableTitle,isTransverse,functionCode);
		// Starts false; subclasses may change it through the protected field.
		optional=false;
		auxiliaryField=new CodeField(this,auxiliaryId);
	}
	
	public CodeField getAuxiliaryField() {
		return auxiliaryField;
	}
	
	/** getAuxiliaryField() (the record's code) under the names callers use for it. */
	public CodeField getCodeField() {
		return getAuxiliaryField();
	}

	public CodeField codeField() {
		return getAuxiliaryField();
	}

	public CodeField primaryColumn() {
		return getAuxiliaryField();
	}

	public CodeField getCodeColumn() {
		return getAuxiliaryField();
	}

	/** The code field is the record's number (a document's or a lot's), under the names callers use for it. */
	public CodeField getNumberField() {
		return getAuxiliaryField();
	}

	public CodeField getNumberColumn() {
		return getAuxiliaryField();
	}

	@Override
	public void addRelations(){
		// Base relations come first, so these three actions follow them.
		super.addRelations();
		// Item 1 of each union table must be a ListField, or the cast throws.
		addAction(new FilterColumn(UnionIncidencias.findFor(this),(ListField)UnionIncidencias.findFor(this).getItem(1),Messages.get("incidenciasAsociadas")));
		addAction(new FilterColumn(UnionDocumentos.findUnionDocumentos(this),(ListField)UnionDocumentos.findUnionDocumentos(this).getItem(1),Messages.get("documentosAsociados")));
		addAction(new FilterColumn(UnionDocumentacion.findUnionDocumentacion(this),(ListField)UnionDocumentacion.findUnionDocumentacion(this).getItem(1),Messages.get("documentacion")));
	}
	
	public boolean isOptional() {
		return optional;
	}

	/** allowNew, which the record window hands its toolbar. */
	public boolean getOptions() {
		return allowNew;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public FilterCondition getEmailRelation() {
		return emailRelation;
	}
	

	/** getAuxiliaryField() (the record's code, a document's number) under the names the record window, loaders and tax senders use. */
	public CodeField getCounterColumn() {
		return getAuxiliaryField();
	}

	public CodeField numberField() {
		return getAuxiliaryField();
	}

	public CodeField getDetailField() {
		return getAuxiliaryField();
	}

	/** getAuxiliaryField() under the name the stock count builds its code token field (which casts its column to CodeField) on. */
	public CodeField getSource() {
		return getAuxiliaryField();
	}

	/** Sets offset (and its other name groupSubtotals): see there. */
	public void setOffset(int offset) {
		this.offset = groupSubtotals = offset;
	}

	/** softDelete() (the table has the "borrado" column) under the names the record window tests it by. */
	public boolean isSoftDelete() {
		return softDelete();
	}

	public boolean hasDeletedFlag() {
		return softDelete();
	}

	/**
	 * The field that names the record a row belongs to. A table with a parent (BaseTable) answers
	 * its parent link; any other attachment table's records belong to themselves, so it answers
	 * its id: the record window stores it as a signed document's reference (as a document's
	 * customer or a collection's person).
	 */
	public Field getOwnerField() {
		return getHelper();
	}

	/**
	 * Whether the table's records carry data recalculated from them (isExpanded(), the tables the
	 * data check refreshes): after a merge only such a table has its merged record refreshed.
	 */
	public boolean hasAttachments() {
		return isExpanded();
	}
}
