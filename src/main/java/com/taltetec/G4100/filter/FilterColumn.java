package com.taltetec.G4100.filter;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Section;

public class FilterColumn {

	public Section table;
	public ListField key;
	public boolean visible = false;
	public boolean sortable = false;
	public boolean grouped = false;
	public String title;
	public ListField parentColumn;  //columna padre opcional
	/** The same field as key, under the name the menus read it by; set with key. */
	public ListField relation;
	/*
	 * The same values under the names the record window and telemarketing menus read them by, set
	 * with them in the constructor: section is table, field is key, hidden is visible (set, the
	 * related table gets no tab), excluded is sortable (set, it gets no menu entry), embedded is
	 * grouped (its rows are edited inside the record) and embeddedField is parentColumn.
	 */
	public Section section;
	public ListField field, embeddedField;
	public boolean hidden, excluded, embedded;

	public FilterColumn(Section table, ListField key) {
		// Default title "tableName (key display name)".
		this(table, key, false, false, false, table.getTableName() + " (" + key.getDisplayName() + ")");
	}

	public FilterColumn(Section table, ListField key, boolean show) {
		// With show false, the title is just the table name.
		this(table, key, false, false, false, table.getTableName() + (show  ? " (" + key.getDisplayName() + ")" : ""));
	}

	public FilterColumn(Section table, ListField key, String sentence) {
		this(table, key, false, false, false, sentence);
	}

	public FilterColumn(Section table, ListField key, boolean visible, boolean sortable, boolean grouped) {
		this(table, key, visible, sortable, grouped, table.getTableName() + " (" + key.getDisplayName() + ")");
	}

	public FilterColumn(Section table, ListField key, boolean visible, boolean sortable, boolean grouped, String sentence) {
		this(table, key, visible, sortable, grouped, sentence, null);
	}

	/**
	 * The shorter constructors pass false for visible, sortable and grouped, and null for
	 * parentColumn. The title is stored as given.
	 */
	public FilterColumn(Section table, ListField key, boolean visible, boolean sortable, boolean grouped, String sentence, ListField parentColumn) {
		this.table = table;
		this.key = key;
		this.relation = key;
		this.visible = visible;
		this.grouped = grouped;
		this.sortable = sortable;
		title = sentence;
		this.parentColumn = parentColumn;
		section = table;
		field = key;
		hidden = visible;
		excluded = sortable;
		embedded = grouped;
		embeddedField = parentColumn;
	}

}
