/*
 * Lets a user import rows read from source files into a chosen table, after mapping each source
 * column to a target field. A constructor picks the target in one of three ways: a list field plus
 * the key of its parent record, a Section, or a saved import. It then loops until loadRows yields
 * rows, and resetColumns builds the per-column vectors headers, selections, sourceFields and
 * starred, plus a grid of converted cells with the same shape as rows. Column edits rewrite rows
 * and call recomputeColumn to rebuild the affected cells, followed by pushHeaders and refreshView.
 * loadImageCells runs validateRows on a worker thread, which sorts rows into new, repeated,
 * conflicting and invalid; sortMode shows that summary and calls importRows. saveImport stores the
 * settings and column mapping that the LongValue constructor reads back.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.tables.SavedImportColumn;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel;
import com.taltetec.G4100.ui.panels.ImageResizePanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.util.CalculationResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Every editing method keeps rows and cells at the same row count, and keeps headers, selections,
 * sourceFields and starred at the same column count, since each column operation inserts into or
 * removes from all of them at the same index.
 */
public class GenericImporter {
	DataTablePanel view;
	ImageResizePanel config;
	
	/**
	 * Rows removed since the last loadRows; error lines report i + removedCount + 1, so after the
	 * header row is dropped, cell row 0 is reported as row 2.
	 */
	int removedCount = 0;
	/**
	 * Raw source rows, each a Vector of Value from config.getSourceFiles() with leadingValues
	 * prepended; edits replace these values and then reconvert them into cells.
	 */
	Vector rows;
	Vector cells; // rows converted to the target field types
	Vector headers; // " ", "Indice marca", etc.
	Vector selections; // chosen source per column, null when unassigned
	Vector sourceFields; // target field per column, null when unassigned
	
	/**
	 * Menu of target fields built from the selected table's rows; its handler tableScroll reads
	 * scrollTarget to decide which column the chosen field applies to.
	 */
	SelectionMenu table;
	/**
	 * Summary items of the target, treated as mandatory by validateRows: in new-item mode 1 each
	 * must be mapped, and reference cells mapped to them need a key of at least 1.
	 */
	Vector fields;
	/**
	 * One Boolean per column; the starred columns are part of the key that matches source rows to
	 * existing records in validateRows.
	 */
	Vector starred;
	
	/**
	 * Set when the importer was loaded from, or saved as, a saved import; while null, saveImport
	 * asks for a name and creates a new record.
	 */
	LongValue importId = null;
	TextValue importName = null;
	/**
	 * Shared by validateRows and importRows, each of which replaces it with its own dialog.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Filled by validateRows with row indices into cells; repeatedKeys runs parallel to
	 * repeatedRows and holds the helper key of the existing record each repeated row matched.
	 */
	Vector newRows = new Vector();
	Vector repeatedRows = new Vector();
	Vector repeatedKeys = new Vector();
	Vector conflictRows = new Vector();
	
	Vector invalidRows = new Vector();
	/**
	 * Column that the next pick in the field menu maps; -1 makes the pick add a new fixed-value
	 * column instead.
	 */
	int scrollTarget = 0;

	/**
	 * Filter conditions for the leading columns that loadRows prepends; the list-field constructor
	 * maps column i to element i.
	 */
	Vector sourceChain = null;
	/**
	 * Values inserted at the front of every row by loadRows, element i at position i.
	 */
	Vector leadingValues = null;

	// caches keyed by the cell text:
	// fileCache holds the downloaded file, imageCache the stored image key
	HashMap fileCache = new HashMap();
	/**
	 * Both maps are keyed by the cell text, so each distinct text is downloaded once (a failed
	 * download is cached as null and not retried) and stored as an image once.
	 */
	HashMap imageCache = new HashMap();
	
	/**
	 * Import into the list field source, under the record identified by parentKey. Leading columns
	 * that carry the parent identification are prepended to every row and mapped first, so the
	 * imported rows attach to that parent.
	 */
	public GenericImporter(ListField source, LongValue parentKey) {
		config = new ImageResizePanel();
		config.loadConfig(source);
		
		sourceChain = new Vector();

		// With a TablaBase source, a single leading column holds the parent key as a number.
		if (source.getSource() instanceof TablaBase) {
			sourceChain.add(new FilterCondition(source));
			leadingValues = new Vector();
			leadingValues.add(new NumericValue(parentKey.getValue5().longValue()));
		} else {
			// Otherwise levelValues gathers, for the table and each ancestor reached through
			// getTablaColumn, the auxiliary field together with the filter path from the parent
			// record; sourceChain gathers the matching conditions on the imported table's side.
			AttachmentBaseTable table = (AttachmentBaseTable) source.getSource();
	   		FilterList criteria = new FilterList();
			Vector levelValues = new Vector();
			levelValues.add(new FilterCondition(table.getAuxiliaryField()));
   			FilterCondition prevLevel = new FilterCondition(source);
   			sourceChain.add(prevLevel);
   			// walk up the parent tables, collecting the filter of each level
   			while (table instanceof BaseTable) {
   				AttachmentBaseTable prevFrame = (AttachmentBaseTable) ((BaseTable) table).getTablaColumn().getSource();
   				criteria = criteria.copy();
   				criteria.addCriterion(((BaseTable) table).getTablaColumn(), true);
   				levelValues.add(new FilterCondition(prevFrame.getAuxiliaryField(), criteria));

   				criteria = prevLevel.criteria.copy();
   				criteria.addCriterion((ListField) prevLevel.column, true);
   				prevLevel = new FilterCondition(((BaseTable) table).getTablaColumn(), criteria);
   				sourceChain.add(prevLevel);
   				table = prevFrame;
   			}
   		
   			// One query returns the values of every level's auxiliary field for parentKey, and
   			// these become the leading cells.
   			leadingValues = DatabaseSession.getInstance().queryByAgent(((FilterCondition) levelValues.firstElement()).column.getOwner(), levelValues, parentKey);
		}

		// Each accepted parameter dialog gets one attempt at loading; when the user cancels, the
		// constructor ends without opening a view.
		while (confirmParameters()) {
			if (loadRows()) {
				view = new DataTablePanel(this);
				resetColumns();

				// Leading column i gets sourceChain element i, in the same order as loadRows
				// inserted the values.
				for (int i = 0; i < sourceChain.size(); i++) {
					setColumnSource((FilterCondition) sourceChain.elementAt(i), i);
				}

				MainDesktopFrame.createFrame(view, Messages.get("importadorGenerico"), "importar.png");
				return;
			}
		}
	}
	
	/**
	 * Import into a table chosen directly. When the first row reads as a header, it is removed and
	 * its columns are mapped by name.
	 */
	public GenericImporter(Section table) {
		config = new ImageResizePanel();
		config.setSelection(table);
		
		while (confirmParameters()) {
			if (loadRows()) {
				view = new DataTablePanel(this);
				resetColumns();

				// if the first row names every column, use it as header and map the columns
				Vector headerRow = (Vector) rows.firstElement();
				boolean allFound = true;
				Vector sources = new Vector();
				for (Iterator iterator = headerRow.iterator(); iterator.hasNext();) {
					Value cell = (Value) iterator.next();
					
					// Each header cell must resolve to a field of the selected table, as described
					// at findSourceColumn.
					FilterCondition candidate = findSourceColumn(config.getSelection(), cell.asText());
					
					if (candidate != null) {
						sources.add(candidate);
					} else {
						allFound = false;
						// One unknown header name cancels all header mapping, so the first row is
						// kept as data and no column is mapped.
						break;
					}
				}
				if (allFound) {
					// Going through removeRow counts the header in removedCount, so error line
					// numbers still match the file.
					removeRow(0);
					
					for (int i = 0; i < sources.size(); i++) {
						setColumnSource((FilterCondition) sources.elementAt(i), i);
					}
				}

				MainDesktopFrame.createFrame(view, Messages.get("importadorGenerico"), "importar.png");
				return;
			}
		}
	}
	
	/**
	 * Resolves header text to a condition on table. The text "cod" on an attachment table gives
	 * its auxiliary field; otherwise an exact label match wins. Failing both, text of the form
	 * "Label-rest" recurses into the source of the list field with that label and appends that
	 * list field to the returned path. For example, "Provincia-cod" resolves "cod" in the list's
	 * source table and then appends the list field Provincia. Returns null when nothing matches.
	 */
	private FilterCondition findSourceColumn(Section table, String fieldName) {
		if (fieldName.equals("cod") && (table instanceof AttachmentBaseTable)) {
			return new FilterCondition(((AttachmentBaseTable) table).getAuxiliaryField());
		}
		for (Iterator iterator = table.getItems().iterator(); iterator.hasNext();) {
			Field candidate = (Field) iterator.next();
			
			if (fieldName.equals(candidate.getLabel())) {
				return new FilterCondition(candidate);
			}
		}
		for (Iterator iterator = table.getItems().iterator(); iterator.hasNext();) {
			Field candidate = (Field) iterator.next();
			
			// Only the first list field whose label prefixes the text is tried; if its nested
			// lookup fails, the result is null without trying other fields.
			if (candidate instanceof ListField && ((ListField) candidate).getSource() instanceof Section && fieldName.startsWith(candidate.getLabel() + "-")) {
				FilterCondition ret = findSourceColumn((Section) ((ListField) candidate).getSource(), fieldName.substring(candidate.getLabel().length() + 1));
				
				if (ret == null) {
					return null;
				} else {
					// The three criteria vectors run in parallel, so each gets an entry; the
					// outermost list field ends up last, which setColumnSource takes as the target
					// field.
					ret.criteria.getConditions().add((ListField) candidate);
					ret.criteria.getNegations().add(true);
					ret.criteria.getSubConditions().add(new Vector());
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Reopens a saved import. The saved record's five fields give its name, source folder, target
	 * caption and the two modes, and its column records then restore each mapping and star.
	 */
	public GenericImporter(LongValue importId) {
		Vector fields = new Vector();
		fields.add(new FilterCondition(SavedImportTable.getInstance().getField(0)));
		fields.add(new FilterCondition(SavedImportTable.getInstance().getField(1)));
		fields.add(new FilterCondition(SavedImportTable.getInstance().getField(2)));
		fields.add(new FilterCondition(SavedImportTable.getInstance().getField(3)));
		fields.add(new FilterCondition(SavedImportTable.getInstance().getField(4)));
		Vector loaded = DatabaseSession.getInstance().queryByAgent(SavedImportTable.getInstance(), fields, importId);
		
		config = new ImageResizePanel();
		// When the record is not found, config keeps its defaults and importId stays null, so a
		// later save creates a new record.
		if (loaded != null) {
			importName = (TextValue) loaded.elementAt(0);
			this.importId = importId;
		
			config.restoreSettings(((Value) loaded.elementAt(1)).asText(), ((Value) loaded.elementAt(2)).asText(), ((IntValue) loaded.elementAt(3)).getInteger().intValue(), ((IntValue) loaded.elementAt(4)).getInteger().intValue());
		}

		// Loading is tried first with the restored settings, and the parameter dialog appears only
		// when loading fails; a cancel there returns without a view.
		while (!loadRows()) {
			if (!confirmParameters()) {
				return;
			}
		}
		
		view = new DataTablePanel(this);
		resetColumns();

		Vector columns = new Vector();
		columns.add(new FilterCondition(SavedImportColumn.getInstance().getField(1)));
		columns.add(new FilterCondition(SavedImportColumn.getInstance().getField(2)));
		columns.add(new FilterCondition(SavedImportColumn.getInstance().getField(3)));
		
		Vector argument = new Vector();
		// Selects the column records whose field 0 equals this import's id.
		argument.add(new FilterNode(new FilterCondition(SavedImportColumn.getInstance().getField(0)), importId));

		Vector result = DatabaseSession.getInstance().queryFromStart(SavedImportColumn.getInstance(), columns, argument);
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {
			Vector row = (Vector) iterator.next();
			
			int col = ((IntValue) row.elementAt(0)).getInteger().intValue();
			// Rebuilds the condition from its stored text against the current target; row element
			// 0 is the column index, element 2 the star flag.
			setColumnSource(new FilterCondition(config.getSelection(), (TextValue) row.elementAt(1)), col);
			// Marking happens after setColumnSource, because setColumnSource clears the star of
			// the column it maps.
			boolean starred = ((Boolean) ((Value) row.elementAt(2)).getValue());
			if (starred) {
				toggleMarker(col);
			}
		}

		MainDesktopFrame.createFrame(view, Messages.get("importadorGenerico"), "importar.png");
	}

	/**
	 * Reloads rows from the configured source and prepends leadingValues. Returns false for a null
	 * or empty result, which makes every caller show the parameter dialog again.
	 */
	private boolean loadRows() {
		removedCount = 0;
		rows = config.getSourceFiles();
		if (leadingValues != null && rows != null) {
			for (int i = 0; i < leadingValues.size(); i++) {
				for (Iterator iter = rows.iterator(); iter.hasNext();) {
					Vector subRow = (Vector) iter.next();
					// The same Value instance goes into every row; column edits put new TextValues
					// in place instead of changing shared values.
					subRow.insertElementAt((Value) leadingValues.elementAt(i), i);
				}
			}
		}
		
		return (rows != null && rows.size() != 0);
	}
	
	/**
	 * 0 from the confirmation dialog means the user accepted the parameters.
	 */
	public boolean confirmParameters() {
		return (Dialogs.confirmPanel(config, Messages.get("parametros")) == 0);
	}

	/**
	 * Rebuilds all column state for the current rows and target. The column count comes from row
	 * 0, while each row of cells is sized by its own row. Mappings, stars and headers all start
	 * empty.
	 */
	private void resetColumns() {
		cells = new Vector();
		headers = new Vector();
		selections = new Vector();
		sourceFields = new Vector();
		starred = new Vector();
		// The field menu is rebuilt here because its items depend on the selected target.
		table = new SelectionMenu(config.getSelection().getRows(), new tableScroll(this), false);
		fields = config.getSelection().getSummaryItems();

		for (int i = 0; i < rows.size(); i++) {
			cells.add(new Vector());

			for (int j = 0; j < ((Vector) rows.elementAt(i)).size(); j++) {
				if (i == 0) {
					headers.add(" ");
					selections.add(null);
					sourceFields.add(null);
					starred.add(false);
				}
				((Vector) cells.elementAt(i)).add(null);
			}
		}

		// With no column mapped yet, each recompute copies the raw values into cells.
		if (rows.size() > 0) {
			for (int col = 0; col < ((Vector) rows.elementAt(0)).size(); col++) {
				updateColumn(col);
			}
		}

		pushHeaders();
		refreshView();
	}
	
	/**
	 * Reopens the parameter dialog on a loaded import. A new source folder reloads rows, and a
	 * failed load restores the old rows and asks again. A new target resets all mappings. The same
	 * target with new data keeps the mappings, trimmed or padded to the new row width. Cancelling
	 * leaves everything as it was.
	 */
	public void refreshSource() {
		String old1 = config.getSourceFolder();
		Section old2 = config.getSelection();
		Vector oldRows = rows;
		int oldRemovedCount = removedCount;
		
		while (confirmParameters()) {
			boolean refresh = false;
			if (!old1.equals(config.getSourceFolder())) {
				refresh = true;
				if (!loadRows()) {
					rows = oldRows;
					removedCount = oldRemovedCount;
					continue;
				}
			}
			
			if (!old2.equals(config.getSelection())) {
				resetColumns();
			} else {
				if (refresh) {
					// Widths come from the first row: for example, 5 old columns and a 3-column
					// file drop the mappings of the last two columns, while a 7-column file adds
					// two unmapped ones.
					while (headers.size() > ((Vector) rows.firstElement()).size()) {
						headers.removeElementAt(headers.size() - 1);
						selections.removeElementAt(selections.size() - 1);
						sourceFields.removeElementAt(sourceFields.size() - 1);
						starred.removeElementAt(starred.size() - 1);
					}

					while (headers.size() < ((Vector) rows.firstElement()).size()) {
						headers.add(" ");
						selections.add(null);
						sourceFields.add(null);
						starred.add(false);
					}
					
					cells = new Vector();
					for (int i = 0; i < rows.size(); i++) {
						cells.add(new Vector());

						for (int j = 0; j < ((Vector) rows.elementAt(i)).size(); j++) {
							((Vector) cells.elementAt(i)).add(null);
						}
					}
					
					// Reconverts every column from the new rows with the mappings kept.
					for (int col = 0; col < ((Vector) rows.elementAt(0)).size(); col++) {
						updateColumn(col);
					}

					pushHeaders();
					refreshView();
				}
			}
			break;
		}
	}
	
	/**
	 * Removes the row from rows and cells together, so their indices stay aligned, and counts it
	 * for error numbering.
	 */
	public void removeRow(int row) {
		removedCount++;
		rows.removeElementAt(row);
		cells.removeElementAt(row);
		refreshView();
	}
	
	/**
	 * Every cell of the column is replaced by trimmed text, so typed values such as numbers become
	 * text before reconversion.
	 */
	public void trimColumn(int col) {
		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			Vector row = (Vector) iter.next();
			row.setElementAt(new TextValue(((Value) row.elementAt(col)).getValue().toString().trim()), col);
		}

		updateColumn(col);
		pushHeaders();
		refreshView();
	}
	
	/**
	 * Find and replace over one column. With the regex box checked, String.replaceAll treats the
	 * find text as a pattern and "$n" in the replacement as a group reference; otherwise every
	 * literal occurrence is replaced.
	 */
	public void replaceInColumn(int col) {
		TextFieldPanel find = new TextFieldPanel(20);

		RefreshTask form = new RefreshTask(this, find);
		form.setLayout2(new GridBagLayout());
		TextFieldPanel replace = new TextFieldPanel(20);
		CheckBoxPanel isRegex = new CheckBoxPanel(Messages.get("expresionRegular"));

		form.addChild(new HelpLabel(Messages.get("buscar")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		form.addChild(find, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		form.addChild(isRegex, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		
		form.addChild(new HelpLabel(Messages.get("reemplazar")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		form.addChild(replace, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		
		if (Dialogs.confirmPanel(form, Messages.get("reemplazar")) == 0) {
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				Vector row = (Vector) iter.next();
				if (isRegex.isChecked()) {
					row.setElementAt(new TextValue(((Value) row.elementAt(col)).getValue().toString().replaceAll(find.getText5(), replace.getText5())), col);
				} else {
					row.setElementAt(new TextValue(((Value) row.elementAt(col)).getValue().toString().replace(find.getText5(), replace.getText5())), col);
				}
			}

			updateColumn(col);
			pushHeaders();
			refreshView();
		}
	}

	/**
	 * Moves the column down one row: values a, b, c become "", a, b, so the last value is lost.
	 */
	public void shiftColumn(int col) {
		Value prev = new TextValue("");

		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			Vector row = (Vector) iter.next();
			Value current = (Value) row.get(col);
			row.setElementAt(prev, col);
			prev = current;
		}
		
		updateColumn(col);
		pushHeaders();
		refreshView();
	}

	/**
	 * Fills each empty cell with the last non-empty text above it; for example "x", "", "y", ""
	 * becomes x, x, y, y, and empty cells before the first value become "".
	 */
	public void fillEmptyCells(int col) {
		String lastText = "";

		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			Vector row = (Vector) iter.next();

			if (((Value) row.elementAt(col)).asText().isEmpty()) {
				row.setElementAt(new TextValue(lastText), col);
			} else {
				lastText = ((Value) row.elementAt(col)).asText();
			}
		}
		
		updateColumn(col);
		pushHeaders();
		refreshView();
	}
	
	
	/**
	 * Opens the field menu for column col; the pick comes back through tableScroll.handle.
	 */
	public void scrollTo(int col) {
		scrollTarget = col;
		table.show(view, 300, 20);
	}
	
	public void clearColumn(int col) {
		setColumnSource(null, col);
	}

	/**
	 * A target of -1 makes the next menu pick add a fixed-value column.
	 */
	public void resetScroll() {
		scrollTarget = -1;
		table.show(view, 300, 20);
	}
	
	/**
	 * Adds a constant column for a target field. Nothing happens when the condition is already
	 * mapped. The user enters one value in an editor built for the field, and that value is
	 * appended to every row as text. validateRows calls this for a mandatory field that has no
	 * column.
	 */
	private void addColumn(FilterCondition column) {
		if (selections.indexOf(column) > -1) {
			return;
		}
		
		BasePanel value = ElementFactory.createElement(column, null);
		FirstItemTask panel = new FirstItemTask(this, value);
		// Only the first label and control of the generated editor are shown.
		panel.addChild((ComponentPanel) value.getLabels().firstElement());
		panel.addChild((ComponentPanel) value.getComponents().firstElement());

		if (Dialogs.confirmPanel(panel, Messages.get("valor")) == 0) {
			// The value is stored as text, so recomputeColumn converts it like any cell read from
			// the file.
			for (int i = 0; i < rows.size(); i++) {
				((Vector) rows.elementAt(i)).add(new TextValue(((BaseField) value.getControls().firstElement()).getValue().asText()));
				((Vector) cells.elementAt(i)).add(null);
			}

			selections.add(null);
			sourceFields.add(null);
			starred.add(false);
			headers.add(column.toLabel());
			setColumnSource(column, (selections.size() - 1));
		}
	}
	
	/**
	 * Inserts an unmapped text copy of column col right after it; the mappings of later columns
	 * shift right with their data because the same index is inserted into every parallel vector.
	 */
	public void duplicateColumn(int col) {
		for (int row = 0; row < rows.size(); row++) {
			((Vector) rows.elementAt(row)).insertElementAt(new TextValue(((Value) ((Vector) rows.elementAt(row)).elementAt(col)).asText()), col + 1);
			((Vector) cells.elementAt(row)).insertElementAt(null, col + 1);
		}
		selections.insertElementAt(null, col + 1);
		sourceFields.insertElementAt(null, col + 1);
		starred.insertElementAt(false, col + 1);
		headers.insertElementAt("", col + 1);

		updateColumn(col + 1);
		pushHeaders();
		refreshView();
	}
	
	/**
	 * Merges two columns chosen by 1-based number, with the first preset to the current column.
	 * The merged text replaces the first column and the second column is removed.
	 */
	public void mergeColumns(int col) {
		IntegerField column1 = new IntegerField(3);
		column1.setValue2(new IntValue(col + 1));
		column1.onActivate();
		IntegerField column2 = new IntegerField(3);

		CompleteTask param = new CompleteTask(this, column1);
		param.setLayout2(new GridBagLayout());
		param.addChild(new HelpLabel(Messages.get("columna") + " 1"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		param.addChild(column1.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		param.addChild(new HelpLabel(Messages.get("columna") + " 2"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		param.addChild(column2.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// ask again until both column numbers are in range
		int result;
		// Repeats the dialog while the user accepts with a number outside 1 to headers.size(); a
		// cancel ends the loop with result != 0.
		while ((result = Dialogs.confirmPanel(param, Messages.get("operacion"))) == 0 && (column1.readNumber().getInteger().intValue() <= 0 || column2.readNumber().getInteger().intValue() <= 0 || column1.readNumber().getInteger().intValue() > headers.size() || column2.readNumber().getInteger().intValue() > headers.size())) {
		}

		if (result == 0) {
			int c1 = column1.readNumber().getInteger().intValue() - 1;
			int c2 = column2.readNumber().getInteger().intValue() - 1;

			for (int row = 0; row < rows.size(); row++) {
				String c1Value = ((Value) ((Vector) rows.elementAt(row)).elementAt(c1)).asText();
				String c2Value = ((Value) ((Vector) rows.elementAt(row)).elementAt(c2)).asText();
				
				// Blank or zero text counts as missing: two missing values give "", one missing
				// value leaves the other trimmed, and otherwise both are joined with a space, so
				// "12" and "B" give "12 B" while "0" and "B" give "B".
				if (isBlankOrZero(c1Value) && isBlankOrZero(c2Value)) {
					((Vector) rows.elementAt(row)).setElementAt(new TextValue(""), c1);
				} else if (isBlankOrZero(c1Value)) {
					((Vector) rows.elementAt(row)).setElementAt(new TextValue(c2Value.trim()), c1);
				} else if (isBlankOrZero(c2Value)) {
					((Vector) rows.elementAt(row)).setElementAt(new TextValue(c1Value.trim()), c1);
				} else {
					((Vector) rows.elementAt(row)).setElementAt(new TextValue((c1Value + " " + c2Value).trim()), c1);
				}
			}

			// The second column, unless it is the first one, is removed from every parallel
			// vector once the merged text is written.
			if (c2 != c1) {
				for (int row = 0; row < rows.size(); row++) {
					((Vector) rows.elementAt(row)).removeElementAt(c2);
					((Vector) cells.elementAt(row)).removeElementAt(c2);
				}
				selections.removeElementAt(c2);
				sourceFields.removeElementAt(c2);
				starred.removeElementAt(c2);
				headers.removeElementAt(c2);
				// Removing a column before c1 shifts c1 left, so for example c1 = 3 and c2 = 1
				// leave the merged column at index 2.
				if (c2 < c1) {
					c1--;
				}
			}

			updateColumn(c1);
			pushHeaders();
			refreshView();
		}
	}

	/**
	 * "0.00" counts as zero; text that Double.parseDouble rejects, such as "abc" or "1,5", counts
	 * as a value.
	 */
	private boolean isBlankOrZero(String str) {
		if (str.trim().isEmpty()) {
			return true;

		} else {
			try {
				if (Double.parseDouble(str) == 0) {
					return true;
				}
			} catch(Exception e) {
				// if it's not a number, ignore
			}
			
			return false;
		}
	}
	
	/**
	 * Applies an arithmetic suffix, "* -1" by default, to every cell. Commas become points and
	 * empty cells become 0, so "1,5" is evaluated as "1.5 * -1" by FixedPointMath.evalText.
	 */
	public void multiplyColumn(int col) {
		TextFieldPanel factor = new TextFieldPanel(20);
		factor.setText7("* -1");
		factor.selectAll2();

		ReloadTask form = new ReloadTask(this, factor);
		form.setLayout2(new GridBagLayout());

		form.addChild(new HelpLabel(Messages.get("operacion")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		form.addChild(factor, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		
		if (Dialogs.confirmPanel(form, Messages.get("operacion")) == 0) {
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				Vector row = (Vector) iter.next();
				String value = ((Value) row.elementAt(col)).getValue().toString().trim().replace(",", ".");
				if (value.isEmpty()) {
					value = "0";
				}
				row.setElementAt(new TextValue(FixedPointMath.evalText(value + " " + factor.getText5())), col);
			}

			updateColumn(col);
			pushHeaders();
			refreshView();
		}
	}
	
	/**
	 * Maps column col to a condition, or clears it when column is null. The target field is the
	 * condition's own column when it has no path, else the last path element, the field of the
	 * target table through which the path enters. A condition already mapped to another column is
	 * rejected with no change.
	 */
	private void setColumnSource(FilterCondition column, int col) {
		Field formerField = (Field) sourceFields.elementAt(col);
		Field newField = null;

		if (column == null) {
			selections.setElementAt(null, col);
			sourceFields.setElementAt(null, col);
			starred.setElementAt(false, col);
			headers.setElementAt(" ", col);

		} else {
			if (column.criteria.getConditions().size() == 0) {
				newField = column.column;
			} else {
				newField = (Field) column.criteria.getConditions().lastElement();
			}

			if (selections.indexOf(column) > -1) {
				return;
			}

			selections.setElementAt(column, col);
			sourceFields.setElementAt(newField, col);
			if (config.getSelection() instanceof AttachmentBaseTable) {
				// The auxiliary field, and for a BaseTable the parent column, are key columns, so
				// they always get the " *" mark without a starred flag.
				if (column.equals(new FilterCondition(((AttachmentBaseTable) config.getSelection()).getAuxiliaryField())) || ((config.getSelection() instanceof BaseTable) && (newField.equals((((BaseTable) config.getSelection()).getTablaColumn()))))) {
					headers.setElementAt(column.toLabel() + " *", col);
				} else {
					headers.setElementAt(column.toLabel(), col);
				}
			} else {
				headers.setElementAt(column.toLabel(), col);
			}
		}

		// Every remap clears the star; callers that restore a star, such as the saved-import
		// constructor, toggle it afterwards.
		starred.setElementAt(false, col);
		// The previous field is recomputed in case other columns still map to it, because lookups
		// on attachment tables combine all columns mapped to the same field.
		if (formerField != null && !formerField.equals(newField)) {
			recomputeColumn(formerField);
		}
		// When the mapping is cleared, newField is null and the raw values of all unmapped columns
		// are copied back into cells.
		recomputeColumn(newField);
		pushHeaders();
		refreshView();
	}
	
	/**
	 * Flips the star of a mapped column and updates its header. Unmapped columns, the auxiliary
	 * field and the parent column are left alone, since they already belong to the key.
	 */
	public void toggleMarker(int col) {
		FilterCondition selection = (FilterCondition) selections.elementAt(col);

		if (selection != null) {
			Field field = (Field) sourceFields.elementAt(col);

			if (!((config.getSelection() instanceof AttachmentBaseTable) && (selection.equals(new FilterCondition(((AttachmentBaseTable) config.getSelection()).getAuxiliaryField())) || (((config.getSelection() instanceof BaseTable) && field.equals(((BaseTable) config.getSelection()).getTablaColumn()))))))  {
				starred.setElementAt(!((Boolean) starred.elementAt(col)), col);

				headers.setElementAt(selection.toLabel() + (((Boolean) starred.elementAt(col)).booleanValue() ? " *" : ""), col);
				pushHeaders();
				refreshView();
			}
		}
	}

	private void updateColumn(int col) {
		recomputeColumn((Field) sourceFields.elementAt(col));
	}
	
	/**
	 * Converts the cells of the column or columns mapped to field. Nothing happens when no column
	 * maps to it. A null field copies the raw values of every unmapped column. A plain field
	 * converts only the first column mapped to it. A list field resolves cells against its source.
	 */
	private void recomputeColumn(Field field) {
		if (!sourceFields.contains(field)) {
			return;
		}
		
		if (field == null) {
			for (int i = 0; i < sourceFields.size(); i++) {
				if (((Field) sourceFields.elementAt(i)) == null) {
					for (int j = 0; j < rows.size(); j++) {
						((Vector) cells.elementAt(j)).setElementAt((Value) ((Vector) rows.elementAt(j)).elementAt(i), i);
					}
				}
			}
			
		} else if (!(field instanceof ListField)) {
			int col = sourceFields.indexOf(field);

			for (int i = 0; i < rows.size(); i++) {
				Value newValue = null;
				
				if (field instanceof CodeField) {
					// Code fields with a mask keep the leading digits formatted by the mask;
					// otherwise the leading number is used, as parseLeadingLong reads it.
					String cleanInput = ((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText();
					
					if (((CodeField) field).hasCodes) {
						newValue = new NumericValue(formatWithPattern(cleanInput, (CodeField) field));
					} else {
						newValue = new NumericValue(parseLeadingLong(cleanInput));
					}

				} else if (field instanceof LookupField || field instanceof TextField) {
					newValue = (Value) ((Vector) rows.elementAt(i)).elementAt(col);
					
				} else {
					String cleanInput = ((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText();

					if (field instanceof ReferenceField) {
						// True for "1" and the listed words for yes, ignoring case, and for the
						// localized yes message; any other text gives false.
						boolean value = (cleanInput.equals("1") || cleanInput.toLowerCase().equals("si") || cleanInput.toLowerCase().equals("sí") || cleanInput.toLowerCase().equals("true") || cleanInput.toLowerCase().equals("verdadero") || cleanInput.toLowerCase().equals(Messages.get("si")));
						newValue = new BooleanValue(value);

					} else if (field instanceof RelationField) {
						try {
							// Text that is not an integer gives 0.
							newValue = new IntValue(Integer.parseInt(cleanInput.trim()));
						} catch(Exception e) {
							newValue = new IntValue(0);
						}

					} else if (field instanceof NumberField) {
						try {
							// Parsed as cents: "3,5" becomes 3.5, then 350 cents, at the field's
							// decimals; text that does not parse becomes 0.
							newValue = FixedPointMath.fromCents(Math.round(Double.parseDouble(cleanInput.replace(",", ".").trim()) * 100), ((NumberField) field).getDecimals());
						} catch(Exception e) {
							newValue = FixedPointMath.fromCents(0, ((NumberField) field).getDecimals());
						}

					} else if (field instanceof DecimalField) {
						try {
							// Parsed as millionths: "0,25" becomes 250000 at the field's
							// precision; text that does not parse becomes 0.
							newValue = FixedPointMath.fromMicros(Math.round(Double.parseDouble(cleanInput.replace(",", ".").trim()) * 1000000), ((DecimalField) field).getPrecision());
						} catch(Exception e) {
							newValue = FixedPointMath.fromMicros(0, ((DecimalField) field).getPrecision());
						}

					} else if (field instanceof ImageField) {
						newValue = new CalendarDate(cleanInput);
						
					} else if (field instanceof DateField) {
						newValue = new TimeOfDay(cleanInput);
						
					} else if (field instanceof CheckField) {
						newValue = new DateTime(cleanInput);
					}
				}

				((Vector) cells.elementAt(i)).setElementAt(newValue, col);
			}
			
		} else {
			// A field type not matched by any branch above leaves its cells null.
			CatalogBase source = ((ListField) field).getSource();

			// The cell is tried first as a code; when the entry at that code has empty text, the
			// entries 1 to size2() are scanned for the first one whose normalized text matches,
			// and a cell matching none gets key 0 with empty text.
			if (source instanceof TablaBase) {
				int col = sourceFields.indexOf(field);
	
				for (int i = 0; i < rows.size(); i++) {
					ReferenceValue newValue = null;

					// look up by code first, then by normalized text
					long code = parseLeadingLong(((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText());
					if (((TablaBase) source).valueAt(new LongValue(code)).getText().length() == 0) {
						for (int j = 0; j < ((TablaBase) source).size2(); j++) {
							if (normalizeText(((TablaBase) source).valueAt(new LongValue(j + 1)).asText()).equals(normalizeText(((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText().toString()))) {
								newValue = new ReferenceValue(new LongValue(j + 1), new NumericValue(j+1), new TextValue(((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText().toString()));
								break;
							}
						}
						if (newValue == null) {
							newValue = new ReferenceValue(new LongValue(0), new NumericValue(0), new TextValue(""));
						}
					} else {
						newValue = new ReferenceValue(new LongValue(code), new NumericValue(code), ((TablaBase) source).valueAt(new LongValue(code)));
					}
					
					((Vector) cells.elementAt(i)).setElementAt(newValue, col);
				}
				
			} else if (source instanceof AttachmentBaseTable) {
				// key: the values of every column mapped to this field, joined by "@@"
				HashMap lookups = new HashMap();
				
				// All rows are resolved with one query; its top node gets one child group of
				// conditions per distinct key.
				Vector filter = new Vector();
				filter.add(new FilterNode(6));
		
				Vector columns = new Vector();
				columns.add(new FilterCondition(((AttachmentBaseTable) source).getHelper()));
				columns.add(new FilterCondition(((AttachmentBaseTable) source).getAuxiliaryField()));
				columns.add(new FilterCondition(((AttachmentBaseTable) source).getSelectedItem()));
				
				for (int i = 0; i < rows.size(); i++) {
					StringBuilder key = new StringBuilder();
					Vector conditions = new Vector();
					
					// Every column mapped to this field adds one key part and one condition, in
					// column order, so several source columns can together identify one record.
					for (int j = 0; j < sourceFields.size(); j++) {
						FilterCondition selection = (FilterCondition) selections.elementAt(j);
						if (field.equals(sourceFields.elementAt(j))) {
							FilterCondition copy = selection.copy();
							// When the chosen column is itself a list into another attachment
							// table, the condition moves to that table's auxiliary field and the
							// list becomes a further path step.
							if (copy.column instanceof ListField && (((ListField) copy.column).getSource() instanceof AttachmentBaseTable)) {
								copy.criteria.addCriterion(((ListField) copy.column), true);
								copy.field = copy.name = copy.column = ((AttachmentBaseTable) ((ListField) copy.column).getSource()).getAuxiliaryField();
							}
							// The last path step is the field of the target table itself; it is
							// dropped so the condition applies to rows of the source table.
							if (copy.criteria.getConditions().size() > 0) {
								copy.criteria.getConditions().removeElementAt(copy.criteria.getConditions().size() - 1);
								copy.criteria.getNegations().removeElementAt(copy.criteria.getNegations().size() - 1);
								copy.criteria.getSubConditions().removeElementAt(copy.criteria.getSubConditions().size() - 1);
							}
							
							String cleanInput = normalizeText(((Value) ((Vector) rows.elementAt(i)).elementAt(j)).asText());
							// Codes are brought into the same form as in the key-building pass
							// further down, so both passes produce equal keys for the same row.
							if (copy.column instanceof CodeField || copy.column instanceof ListField) {
								if (copy.column instanceof CodeField && ((CodeField) copy.column).hasCodes) {
									cleanInput = formatWithPattern(cleanInput, ((CodeField) copy.column));
								} else if ((copy.column instanceof ListField) && (((ListField) copy.column).getSource() instanceof AttachmentBaseTable) && (((AttachmentBaseTable) ((ListField) copy.column).getSource()).getAuxiliaryField().hasCodes)) {
									cleanInput = formatWithPattern(cleanInput, ((AttachmentBaseTable) ((ListField) copy.column).getSource()).getAuxiliaryField());
								} else {
									cleanInput = String.valueOf(parseLeadingLong(cleanInput));
								}
							}
							
							key.append(cleanInput).append("@@");
							if (copy.column instanceof ReferenceField) {
								conditions.add(new FilterNode(copy, new BooleanValue(cleanInput)));
								
							} else if (copy.column instanceof ImageField) {
								conditions.add(new FilterNode(copy, new CalendarDate(cleanInput)));
								
							} else {
								conditions.add(new FilterNode(copy, new TextValue(cleanInput)));
							}
							
							// Only the first row adds the key columns to the query, so each result
							// row returns helper, auxiliary field and selected item, then the key
							// columns in this order.
							if (i == 0) {
								columns.add(copy);
							}
						}
					}

					// Rows sharing a key add one condition group; the null entry marks the key as
					// asked but not yet answered.
					if (!lookups.containsKey(key.toString())) {
						((FilterNode) filter.lastElement()).children.add(new FilterNode(7));
						((FilterNode) ((FilterNode) filter.lastElement()).children.lastElement()).children.addAll(conditions);
						lookups.put(key.toString(), null);
					}
				}

				Vector result = DatabaseSession.getInstance().queryFromStart((Section) source, columns, filter);
				
				for (Iterator j = result.iterator(); j.hasNext();) {
					Vector row = (Vector) j.next();

					ReferenceValue newValue = new ReferenceValue((LongValue) row.elementAt(0), ((NumericValue) row.elementAt(1)), (TextValue) row.elementAt(2));

					StringBuilder key = new StringBuilder();
					// Result columns from index 3 are the key columns; reference values contribute
					// their getRange() text, normalized as in the row keys.
					for (int l = 3; l < row.size(); l++) {
						Value item = (Value) row.elementAt(l);
						if (item instanceof ReferenceValue) {
							item = ((ReferenceValue) item).getRange();
						}
						key.append(normalizeText(item.asText())).append("@@");
					}
					
					// a key matched by more than one record is marked as erroneous
					if (lookups.get(key.toString()) == null) {
						lookups.put(key.toString(), newValue);
					} else {
						lookups.put(key.toString(), new ReferenceValue(new LongValue(0), new NumericValue(0), new TextValue(Messages.get("erroneo"))));
					}
				}

				// Every column mapped to the field gets the same resolved reference. A key that
				// matched nothing gets key 0 with the "noEncontrado" message, and a key matched
				// more than once gets key 0 with the "erroneo" message.
				for (int i = 0; i < rows.size(); i++) {
					StringBuilder key = new StringBuilder();

					for (int j = 0; j < sourceFields.size(); j++) {
						if (field.equals(sourceFields.elementAt(j))) {
							FilterCondition selection = (FilterCondition) selections.elementAt(j);
							String cleanInput = normalizeText(((Value) ((Vector) rows.elementAt(i)).elementAt(j)).asText());

							if (selection.column instanceof CodeField || selection.column instanceof ListField) {
								if (selection.column instanceof CodeField && ((CodeField) selection.column).hasCodes) {
									cleanInput = formatWithPattern(cleanInput, ((CodeField) selection.column));
								} else if ((selection.column instanceof ListField) && (((ListField) selection.column).getSource() instanceof AttachmentBaseTable) && (((AttachmentBaseTable) ((ListField) selection.column).getSource()).getAuxiliaryField().hasCodes)) {
									cleanInput = formatWithPattern(cleanInput, ((AttachmentBaseTable) ((ListField) selection.column).getSource()).getAuxiliaryField());
								} else {
									cleanInput = String.valueOf(parseLeadingLong(cleanInput));
								}
							}

							key.append(cleanInput).append("@@");
						}
					}

					if (lookups.get(key.toString()) != null) {
						for (int j = 0; j < sourceFields.size(); j++) {
							if (field.equals(sourceFields.elementAt(j))) {
								((Vector) cells.elementAt(i)).setElementAt((Value) lookups.get(key.toString()), j);
							}
						}
					} else {
						for (int j = 0; j < sourceFields.size(); j++) {
							if (field.equals(sourceFields.elementAt(j))) {
								((Vector) cells.elementAt(i)).setElementAt(new ReferenceValue(new LongValue(0), new NumericValue(0), new TextValue(Messages.get("noEncontrado"))), j);
							}
						}
					}
				}

			} else if (source instanceof Images) {
				// Image cells hold the source text as a LabelValue; refreshView downloads a
				// preview and loadImageCell stores the image when rows are written.
				int col = sourceFields.indexOf(field);

				for (int i = 0; i < rows.size(); i++) {
					((Vector) cells.elementAt(i)).setElementAt(new LabelValue(((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText()), col);
				}

			} else if (source instanceof Section) {
				// Distinct leading codes are checked with one query on the helper field, and any
				// code the table does not return becomes 0.
				int col = sourceFields.indexOf(field);
				
				HashSet lookups = new HashSet();
				Vector search = new Vector();
				
				for (int i = 0; i < rows.size(); i++) {
					long code = parseLeadingLong(((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText());
					// The long is boxed, so the set compares code values.
					if (!lookups.contains(code)) {
						lookups.add(code);
						search.add(new LongValue(code));
					}
				}
	
				// keep only the codes that exist in the table
				lookups.clear();
				Vector filter = new Vector();
				filter.add(new FilterNode(new FilterCondition(((Section) source).getHelper()), search));
				
				Vector result = DatabaseSession.getInstance().queryUnsorted((Section) source, filter);
				for (Iterator j = result.iterator(); j.hasNext();) {
					LongValue code = (LongValue) j.next();
					lookups.add(code.getValue5());
				}
	
				for (int i = 0; i < rows.size(); i++) {
					long code = parseLeadingLong(((Value) ((Vector) rows.elementAt(i)).elementAt(col)).asText());
	
					LongValue newValue;
					if (lookups.contains(code)) {
						newValue = new LongValue(code);
					} else {
						newValue = new LongValue(0);
					}
					
					((Vector) cells.elementAt(i)).setElementAt(newValue, col);
				}
			} else {
				// Any other source type gives key 0 in every row.
				int col = sourceFields.indexOf(field);

				for (int i = 0; i < rows.size(); i++) {
					((Vector) cells.elementAt(i)).setElementAt(new LongValue(0), col);
				}
			}
		}
	}

	/**
	 * Reads the leading number of a cell. Text inside a leading "[...]" is used alone, dots and
	 * commas are removed as separators, and reading stops at the first non-digit. So "[1.234] Foo"
	 * gives 1234, "3,5" gives 35, "12-4" gives 12, and text with no leading digit gives 0.
	 */
	private long parseLeadingLong(String str) {
		String cleanInput = str.trim();
		if (cleanInput.startsWith("[") && cleanInput.indexOf("]") > 0) {
			cleanInput = cleanInput.substring(1, cleanInput.indexOf("]"));
		}
		cleanInput = cleanInput.replace(".", "").replace(",", "");

		String filtered = "";
		for (char c : cleanInput.toCharArray()) {
			if (c >= '0' && c <= '9') {
				filtered += c;
			} else {
				break;
			}
		}
		cleanInput = filtered;
		
		long toInt = 0;
		try {
			toInt = Long.parseLong(cleanInput);
		} catch (Exception e) {
		}

		return toInt;
	}
	
	/**
	 * Lower-cases, strips acute accents and the diaeresis from vowels, and trims, so keys match
	 * regardless of case and these accents; other characters are kept.
	 */
	private String normalizeText(String str) {
		return (str.toLowerCase().replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u").replace("ü", "u").trim());
	}
	
	/**
	 * Like parseLeadingLong but keeps the digits as text and leaves separators in place: "[0012]"
	 * keeps "0012" with its zeros, while "1.234" stops at the point and keeps "1"; the digits are
	 * then formatted with the field's mask.
	 */
	private String formatWithPattern(String str, CodeField codeField) {
		String cleanInput = str.trim();
		if (cleanInput.startsWith("[") && cleanInput.indexOf("]") > 0) {
			cleanInput = cleanInput.substring(1, cleanInput.indexOf("]"));
		}
		
		String filtered = "";
		for (char c : cleanInput.toCharArray()) {
			if (c >= '0' && c <= '9') {
				filtered += c;
			} else {
				break;
			}
		}
		cleanInput = filtered;

		cleanInput = MaskFormatter2.formatWithMask(cleanInput, codeField);
		return cleanInput;
	}
	
	/**
	 * The view is null until a constructor creates it, so calls made before that do nothing.
	 */
	private void pushHeaders() {
		if (view != null) {
			view.table.setColumns(headers, -1);
		}
	}
	
	/**
	 * Shows at most the first 300 rows of cells and passes the total count separately. Each image
	 * cell without preview data has its file downloaded once per text and shrunk to a preview of
	 * at most 100 by 100.
	 */
	private void refreshView() {
		if (view != null) {
			// only the first 300 rows are shown, with image previews
			Vector visible = new Vector();
			for (int i = 0; i < cells.size() && i < 300; i++) {
				visible.add((Vector) cells.elementAt(i));
				for (Object object : (Vector) visible.elementAt(i)) {
					if (object instanceof LabelValue && ((LabelValue) object).data == null) {
						File temp = null;
						if (fileCache.containsKey(((LabelValue) object).text)) {
							temp = (File) fileCache.get(((LabelValue) object).text);
						} else {
							temp = HttpConnector.downloadFile(((LabelValue) object).text);
							fileCache.put(((LabelValue) object).text, temp);
						}

						if (temp != null) {
							ImageValue document = FileDialogs.parseDocument(temp);
							if (document != null) {
								((LabelValue) object).data = ImageResizer.resizeImageWithDialog(document, 100, 100, true, null, 2, false);
								
								if (((LabelValue) object).data != null) {
									((LabelValue) object).key = new LongValue(1);
								}
							}
						}
					}
				}
			}
			view.setRowsWithTotal(visible, cells.size());
			view.getPanel().updateUI();
		}
	}

	/**
	 * Checks the mapping and sorts the rows in a worker thread, then passes the summary text and
	 * up to 400 error lines to handler. Each error line holds the file-relative row number, a
	 * message and the raw row values. The handler is called on the worker thread.
	 */
	private void validateRows(PointHandler handler) {
		progressDialog = new ProgressDialog(Messages.get("comprobandoDatos"), false, true);
		progressDialog.setProgress(0);
		progressDialog.showDialog();
		
		(new Thread(() -> {
			newRows = new Vector();
			repeatedRows = new Vector();
			repeatedKeys = new Vector();
			conflictRows = new Vector();
			invalidRows = new Vector();
			
			Vector starExtra = new Vector();
			Vector starCols = new Vector();
			Vector starredColumns = new Vector();
			Vector columns = new Vector();
			
			boolean isEmpty = true;
			for (Iterator iter = sourceFields.iterator(); iter.hasNext();) {
				if (iter.next() != null) {
					isEmpty = false;
					break;
				}
			}
			// Nothing is mapped, so validation stops with an error.
			if (isEmpty) {
				progressDialog.close();
				Dialogs.showError(Messages.get("asignarColumna"));
				return;
			}

			// In new-item mode 1 the first unmapped mandatory field stops validation; the user may
			// add a fixed-value column for it and must then start again.
			if (config.getNewItemMode() == 1) {
				for (Iterator iter = fields.iterator(); iter.hasNext();) {
					Field field = (Field) iter.next();

					if (!sourceFields.contains(field)) {
						progressDialog.close();
	
						if (Dialogs.confirmMessage(Messages.format("elCampo1EsObligatorioDeseaAsignarleUnValorFijo", new String[] {field.getDisplayName()})) == 0) {
							addColumn(new FilterCondition(field));
						}
						return;
					}
				}
			}
			
			Vector errors = new Vector();
			
			// A mapped auxiliary field becomes the identifier part of the key, and starExtra
			// records its column index.
			if (config.getSelection() instanceof AttachmentBaseTable) {
				FilterCondition identifier = new FilterCondition(((AttachmentBaseTable) config.getSelection()).getAuxiliaryField());
				if (selections.contains(identifier)) {
					columns.add(identifier);
					starExtra.add(Integer.valueOf(selections.indexOf(identifier)));

					// Without a code mask the code must parse as a positive long; a converted 0,
					// or text that does not parse, marks the row invalid.
					if (!((CodeField) identifier.column).hasCodes) {
						for (int i = 0; i < cells.size(); i++) {
							try {
								if (Long.parseLong(((NumericValue) ((Vector) cells.elementAt(i)).elementAt(((Integer) starExtra.lastElement()).intValue())).getText()) <= 0) {
									invalidRows.add(Integer.valueOf(i));
									
									if (errors.size() < 400) {
										errors.add(new Vector());
										((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
										((Vector) errors.lastElement()).add(new TextValue(Messages.get("codigoNoValido")));
										((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
									}
								}
							} catch (Exception e) {
								invalidRows.add(Integer.valueOf(i));
								
								if (errors.size() < 400) {
									errors.add(new Vector());
									((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
									((Vector) errors.lastElement()).add(new TextValue(Messages.get("codigoNoValido")));
									((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
								}
							}
						}
					}
				}
			}

			// The next check may add up to 400 more lines; the sort by row number and the trim to
			// 400 then keep the earliest rows across both checks.
			int maxErrorRows = 400 + errors.size();

			for (int i = 0; i < selections.size(); i++) {
				if (((Boolean) starred.elementAt(i)).booleanValue()) {
					starredColumns.add(new FilterCondition((Field) sourceFields.elementAt(i)));
					starCols.add(Integer.valueOf(i));
				}
			}
			
			// mandatory reference fields must point to an existing record
			for (int f = 0; f < sourceFields.size(); f++) {
				// A reference mapped to a mandatory field with a key below 1, meaning the lookup
				// found nothing or found several records, makes the row invalid, once per row.
				if (fields.contains(sourceFields.elementAt(f))) {
					for (int i = 0; i < cells.size(); i++) {
						if (((Vector) cells.elementAt(i)).elementAt(f) instanceof ReferenceValue && ((ReferenceValue) ((Vector) cells.elementAt(i)).elementAt(f)).getKey().getValue5() < 1) {
							if (!invalidRows.contains(i)) {
								invalidRows.add(Integer.valueOf(i));
								
								if (errors.size() < maxErrorRows) {
									errors.add(new Vector());
									((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
									((Vector) errors.lastElement()).add(new TextValue(Messages.format("falta1", new String[] {((Field) sourceFields.elementAt(f)).getDisplayName()})));
									((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
								}
							}
						}
					}
				}
			}

			errors.sort(Comparator.comparing(x -> (Comparable) ((Vector) x).elementAt(0)));
			while (errors.size() > 400) {
				errors.removeElementAt(errors.size() - 1);
			}
			int maxErrorRows2 = 400 + errors.size();
			
			if (starredColumns.size() > 0 || columns.size() > 0) {
				// Result columns are helper, then identifier and parent column (only when the
				// identifier is mapped), then starred fields. The code part joins the raw code
				// values and the full key adds the normalized starred values, for example
				// "15@@3@@ana@@".
				Vector columns2 = new Vector();
				columns2.add(new FilterCondition(config.getSelection().getHelper()));
				columns2.addAll(columns); // identifier column, part of the lookup key

				if (columns.size() > 0 && (config.getSelection() instanceof BaseTable)) {
					int f = sourceFields.indexOf(((BaseTable) config.getSelection()).getTablaColumn());
					if (f > -1) {
						columns2.add(new FilterCondition((Field) sourceFields.elementAt(f)));
					}
				}
				
				columns2.addAll(starredColumns); // starred columns, their values must be unique

				HashMap lookups = new HashMap();
				HashSet fileCodes = new HashSet();
				// Reads every record of the target table to build the two maps.
				Vector result2 = DatabaseSession.getInstance().queryOrderedFull(config.getSelection(), columns2, new Vector(), 0, null, null, false);
				for (Iterator j = result2.iterator(); j.hasNext();) {
					Vector row2 = (Vector) j.next();
					LongValue helper = (LongValue) row2.elementAt(0);

					StringBuilder internal = new StringBuilder();
					for (int l = 1; l < row2.size() - starredColumns.size(); l++) {
						internal.append(((Value) row2.elementAt(l)).asText()).append("@@");
					}
					// fileCodes holds the code parts already used in the table; it stays empty
					// when there is no identifier, because the code part is then empty.
					if (!fileCodes.contains(internal.toString()) && internal.length() > 0) {
						fileCodes.add(internal.toString());
					}

					for (int l = row2.size() - starredColumns.size(); l < row2.size(); l++) {
						internal.append(normalizeText(((Value) row2.elementAt(l)).asText())).append("@@");
					}
					// A key held by one record maps to its helper; a key held by several records
					// maps to 0.
					if (lookups.get(internal.toString()) == null) {
						lookups.put(internal.toString(), helper);
					} else {
						lookups.put(internal.toString(), new LongValue(0));
					}
				}
				
				HashSet encountered = new HashSet();
				// A key matching one record makes the first row repeated and any later row for the
				// same record a conflict. A key held by several records is a conflict. An
				// unmatched key already seen in this file is a conflict, and so is an unmatched
				// key whose code part is taken. Any other row is new and its code part is
				// reserved.
				for (int i = 0; i < cells.size(); i++) {
					if (!invalidRows.contains(i)) {
						StringBuilder fileNumber = new StringBuilder();

						if (columns.size() > 0) {
							for (int j = 0; j < columns.size(); j++) {
								fileNumber.append(((Value) ((Vector) cells.elementAt(i)).elementAt(((Integer) starExtra.elementAt(j)).intValue())).asText()).append("@@");
							}
							
							if (config.getSelection() instanceof BaseTable) {
								int f = sourceFields.indexOf(((BaseTable) config.getSelection()).getTablaColumn());
								if (f > -1) {
									// A resolved parent reference contributes its key, so it
									// compares with the stored parent value.
									if (((Vector) cells.elementAt(i)).elementAt(f) instanceof ReferenceValue) {
										fileNumber.append((((ReferenceValue) ((Vector) cells.elementAt(i)).elementAt(f)).getKey()).asText()).append("@@");
									} else {
										fileNumber.append(((Value) ((Vector) cells.elementAt(i)).elementAt(f)).asText()).append("@@");
									}
								}
							}
						}
						
						StringBuilder internal = new StringBuilder(fileNumber.toString());

						for (int j = 0; j < starredColumns.size(); j++) {
							Value newValue = (Value) (((Vector) cells.elementAt(i)).elementAt(((Integer) starCols.elementAt(j)).intValue()));
							// Starred references are compared by their key, not their text.
							if (newValue instanceof ReferenceValue) {
								newValue = ((ReferenceValue) newValue).getKey();
							}
							internal.append(normalizeText(newValue.asText())).append("@@");
						}
						
						if (lookups.get(internal.toString()) != null) {
							if (((LongValue) lookups.get(internal.toString())).getValue5() > 0) {
								if (repeatedKeys.contains(lookups.get(internal.toString()))) {
									conflictRows.add(Integer.valueOf(i));
									
									if (errors.size() < maxErrorRows2) {
										errors.add(new Vector());
										((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
										((Vector) errors.lastElement()).add(new TextValue(Messages.get("repetidoEnOrigen")));
										((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
									}
								} else {
									repeatedRows.add(Integer.valueOf(i));
									repeatedKeys.add((LongValue) lookups.get(internal.toString()));
								}
							} else {
								conflictRows.add(Integer.valueOf(i));
								
								if (errors.size() < maxErrorRows2) {
									errors.add(new Vector());
									((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
									((Vector) errors.lastElement()).add(new TextValue(Messages.get("repetidoEnDestino")));
									((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
								}
							}
						} else {
							if (encountered.contains(internal.toString())) {
								conflictRows.add(Integer.valueOf(i));
								
								if (errors.size() < maxErrorRows2) {
									errors.add(new Vector());
									((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
									((Vector) errors.lastElement()).add(new TextValue(Messages.get("repetidoEnOrigen")));
									((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
								}
							} else {
								if (fileCodes.contains(fileNumber.toString())) {
									conflictRows.add(Integer.valueOf(i));
									
									if (errors.size() < maxErrorRows2) {
										errors.add(new Vector());
										((Vector) errors.lastElement()).add(new IntValue(i + removedCount + 1));
										((Vector) errors.lastElement()).add(new TextValue(Messages.get("codigoRepetido")));
										((Vector) errors.lastElement()).addAll((Vector) rows.elementAt(i));
									}
								} else {
									encountered.add(internal.toString());
									if (!fileNumber.toString().isEmpty()) {
										fileCodes.add(fileNumber.toString());
									}
									newRows.add(Integer.valueOf(i));
								}
							}
						}
					}
				}
				
			} else {
				// Without key columns no row can be repeated, so every valid row is new.
				for (int i = 0; i < cells.size(); i++) {
					if (!invalidRows.contains(i)) {
						newRows.add(Integer.valueOf(i));
					}
				}
			}
			
			errors.sort(Comparator.comparing(x -> (Comparable) ((Vector) x).elementAt(0)));
			while (errors.size() > 400) {
				errors.removeElementAt(errors.size() - 1);
			}
	
			// One line for new rows by new-item mode, one for repeated rows by duplicate mode 0 to
			// 3 and any other value, plus counts of conflicting and invalid rows when there are
			// any.
			String information = "";
			if (config.getNewItemMode() == 0) {
				information += Messages.format("registrosNuevosSeranIgnorados", new String[] {String.valueOf(newRows.size())});
			} else {
				information += Messages.format("registrosNuevosSeranInsertados", new String[] {String.valueOf(newRows.size())});
			}
			information += "\n";
			
			if (config.getDuplicateMode() == 0) {
				information += Messages.format("registrosRepetidosSeranIgnorados", new String[] {String.valueOf(repeatedRows.size())});
			} else if (config.getDuplicateMode() == 1) {
				information += Messages.format("registrosRepetidosSeranInsertados", new String[] {String.valueOf(repeatedRows.size())});
			} else if (config.getDuplicateMode() == 2) {
				information += Messages.format("registrosRepetidosSeranModificados", new String[] {String.valueOf(repeatedRows.size())});
			} else if (config.getDuplicateMode() == 3) {
				information += Messages.format("registrosRepetidosSeranSustituidos", new String[] {String.valueOf(repeatedRows.size())});
			} else {
				information += Messages.format("registrosRepetidosSeranCompletados", new String[] {String.valueOf(repeatedRows.size())});
			}
	
			if (conflictRows.size() > 0) {
				information += "\n" + Messages.format("registrosConConflictosSeranIgnorados", new String[] {String.valueOf(conflictRows.size())});
			}
			if (invalidRows.size() > 0) {
				information += "\n" + Messages.format("registrosSinCamposObligatoriosSeranIgnorados", new String[] {String.valueOf(invalidRows.size())});
			}
			
			// Only the dialog is closed on the event thread; the handler runs next on this worker
			// thread.
			SwingUtilities.invokeLater(() -> {
				progressDialog.close();
			});
			
			handler.handle(new CalculationResult(information, errors), null);
		})).start();
	}
	
	/**
	 * Starts the import: validation with sortMode, which shows the summary and imports on
	 * acceptance.
	 */
	public void loadImageCells() {
		validateRows(new sortMode(this));
	}
	
	/**
	 * Stores the image named by an image cell and sets its key. The downloaded file is shared with
	 * the previews through fileCache. The file is optionally resized with the configured size,
	 * mode and format, then inserted into Images. The new key is cached per text, so identical
	 * texts are stored once; a file that does not parse gets key 0.
	 */
	private void loadImageCell(Value cell) {
		if (cell instanceof LabelValue) {
			File temp = null;
			if (fileCache.containsKey(((LabelValue) cell).text)) {
				temp = (File) fileCache.get(((LabelValue) cell).text);
			} else {
				temp = HttpConnector.downloadFile(((LabelValue) cell).text);
				fileCache.put(((LabelValue) cell).text, temp);
			}

			if (temp != null) {
				if (!imageCache.containsKey(((LabelValue) cell).text)) {
					ImageValue document = FileDialogs.parseDocument(temp);
					if (document != null && config.resizeCheck.isChecked()) {
						int w = config.maxWidth.readNumber().getInteger();
						int h = config.maxHeight.readNumber().getInteger();
						int mode;
						// Mode follows the radio buttons: crop gives 0, pad gives 1, anything else
						// gives 2.
						if (config.cropRadio.isChecked()) {
							mode = 0;
						} else if (config.padRadio.isChecked()) {
							mode = 1;
						} else {
							mode = 2;
						}
						
						String format = null;
						// A later checked format overrides an earlier one; with none checked the
						// format stays null.
						if (config.pngRadio.isChecked()) {
							format = "png";
						}
						if (config.jpgRadio.isChecked()) {
							format = "jpg";
						}
						if (config.gifRadio.isChecked()) {
							format = "gif";
						}
						if (config.webpRadio.isChecked()) {
							format = "webp";
						}

						document = ImageResizer.resizeImageWithDialog(document, w, h, true, format, mode, config.noEnlargeCheck.isChecked());
					}

					LongValue newKey = new LongValue(0);
					if (document != null) {
						Vector fields = new Vector();
						Vector values = new Vector();
						fields.add(Images.getInstance().getField(0));
						values.add(document);
						// The key returned by firstRecord for the inserted image.
						newKey = DatabaseSession.getInstance().firstRecord(Images.getInstance(), fields, values, true);
					}

					imageCache.put(((LabelValue) cell).text, newKey);
				}
				
				((LabelValue) cell).key = (LongValue) imageCache.get(((LabelValue) cell).text);
			}
		}
	}

	/**
	 * Saves the current settings and column mapping. A new import asks for a name in a one-field
	 * editor; an existing one asks to overwrite by name. The record stores source folder, target
	 * caption and both modes; an update deletes the old column records first. One column record
	 * per mapped column holds import id, column index, condition value and star flag, the layout
	 * the LongValue constructor reads back.
	 */
	public void saveImport() {
		int result;
		Value origin = null;
		if (importId == null) {
			Vector<Vector> content = new Vector<Vector>();
			content.add(new Vector());
			content.firstElement().add(new ActionRow(new FilterCondition(SavedImportTable.getInstance().getField(0))));

			result = Dialogs.confirmPanel(new ResultGridPanel(content), Messages.get("guardar"));
			
			// The name is read whether or not the dialog was accepted; it is only used when result
			// is 0.
			origin = ((BaseField) ((BasePanel) content.firstElement().firstElement()).getControls().firstElement()).getValue();
		} else {
			result = Dialogs.confirmMessage(Messages.format("deseasModificarLaImportacion1", new String[] {importName.getText()}));
		}
		
		if (result == 0) {
			Vector fields = new Vector();
			Vector values = new Vector();

			if (importId == null) {
				fields.add(SavedImportTable.getInstance().getField(0));
				values.add(origin);
			}

			fields.add(SavedImportTable.getInstance().getField(1));
			values.add(new TextValue(config.getSourceFolder()));
			
			fields.add(SavedImportTable.getInstance().getField(2));
			values.add(new TextValue(config.getSelection().getCaption()));

			fields.add(SavedImportTable.getInstance().getField(3));
			values.add(new IntValue(config.getNewItemMode()));
			
			fields.add(SavedImportTable.getInstance().getField(4));
			values.add(new IntValue(config.getDuplicateMode()));

			if (importId == null) {
				// The new record's key becomes importId, so later saves update this record.
				importId = DatabaseSession.getInstance().firstRecord(SavedImportTable.getInstance(), fields, values, true);
				importName = (TextValue) origin;
			} else {
				DatabaseSession.getInstance().updateLinks(SavedImportTable.getInstance(), importId, fields, values);

				Vector argument = new Vector();
				argument.add(new FilterNode(new FilterCondition(SavedImportColumn.getInstance().getField(0)), importId));
				DatabaseSession.getInstance().removeRecords(SavedImportColumn.getInstance(), argument);
			}

			Vector columns = new Vector();
			columns.add(SavedImportColumn.getInstance().getField(0));
			columns.add(SavedImportColumn.getInstance().getField(1));
			columns.add(SavedImportColumn.getInstance().getField(2));
			columns.add(SavedImportColumn.getInstance().getField(3));

			for (int i = 0; i < selections.size(); i++) {
				FilterCondition selection = (FilterCondition) selections.elementAt(i);
				if (selection != null) {
					Vector line = new Vector();
					line.add(importId);
					line.add(new IntValue(i));
					line.add(selection.toValue());
					line.add(new BooleanValue(((Boolean) starred.elementAt(i)).booleanValue()));
					DatabaseSession.getInstance().firstRecord(SavedImportColumn.getInstance(), columns, line, false);
				}
			}

			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}

	/**
	 * Listener of the target-field menu (table): maps the chosen field to the column the menu was
	 * opened on (scrollTo), or, when it was opened with resetScroll, to a new fixed-value column.
	 */
	static class tableScroll extends PointHandler {
		final GenericImporter owner;

		tableScroll(GenericImporter owner) {
			this.owner = owner;
		}

		@Override
		public void handle(Object value, Point point) {
			// The menu passes a FilterItem; its condition is the field that was picked.
			FilterCondition column = ((FilterItem) value).condition;
			if (owner.scrollTarget > -1) {
				owner.setColumnSource(column, owner.scrollTarget);
			} else {
				owner.addColumn(column);
			}
		}
	}

	/**
	 * Writes the rows that validateRows sorted out. New rows are inserted unless getNewItemMode is
	 * 0. Each repeated row is matched to the record stored at the same position of repeatedKeys
	 * and, by getDuplicateMode, ignored (0), inserted as a new record (1), written over the record
	 * with its non-empty values (2), written over the record with all its values (3), or used to
	 * fill only the record's empty fields (any other mode). Conflicting and invalid rows are never
	 * written. Runs on the calling thread; image cells are stored first by loadImageCell.
	 */
	void importRows() {
		Section target = config.getSelection();
		Vector columns = new Vector();
		Vector targetFields = new Vector();
		// Each target field is written once, from the first column mapped to it; columns sharing
		// an attachment-table field all hold the same resolved reference.
		for (int j = 0; j < sourceFields.size(); j++) {
			if (sourceFields.elementAt(j) != null && !targetFields.contains(sourceFields.elementAt(j))) {
				columns.add(Integer.valueOf(j));
				targetFields.add(sourceFields.elementAt(j));
			}
		}
		int duplicateMode = config.getDuplicateMode();
		Vector insertRows = new Vector();
		if (config.getNewItemMode() != 0) {
			insertRows.addAll(newRows);
		}
		if (duplicateMode == 1) {
			insertRows.addAll(repeatedRows);
		}

		progressDialog = new ProgressDialog(Messages.get("importando"), false, true);
		// The total counts inserted rows plus, for duplicate modes above 1, the repeated rows to
		// update.
		progressDialog.setProgress(insertRows.size() + (duplicateMode > 1 ? repeatedRows.size() : 0));
		progressDialog.showDialog();

		// Current values of the repeated records, by key, for the modes that read them.
		HashMap existing = new HashMap();
		// Only the fill-empty mode compares against current values; existing row element f + 1
		// lines up with targetFields element f because element 0 is the helper.
		if (duplicateMode > 3 && repeatedRows.size() > 0) {
			Vector queryColumns = new Vector();
			queryColumns.add(new FilterCondition(target.getHelper()));
			for (Iterator iter = targetFields.iterator(); iter.hasNext();) {
				queryColumns.add(new FilterCondition((Field) iter.next()));
			}
			for (Iterator iter = DatabaseSession.getInstance().queryOrderedFull(target, queryColumns, new Vector(), 0, null, null, false).iterator(); iter.hasNext();) {
				Vector row = (Vector) iter.next();
				existing.put(((LongValue) row.elementAt(0)).getValue5(), row);
			}
		}

		try {
			Vector batch = new Vector();
			// A cancel is checked before each row; rows already written stay written.
			for (int r = 0; r < insertRows.size(); r++) {
				if (progressDialog.isCancelled()) {
					break;
				}
				// rowValues stores image cells first, so they are written with their image key.
				batch.add(rowValues(((Integer) insertRows.elementAt(r)).intValue(), columns));
				// Rows go to the database in batches of 500, as the other importers write them.
				if (batch.size() == 500 || r == insertRows.size() - 1) {
					DatabaseSession.getInstance().queryAll(target, targetFields, batch, true);
					batch = new Vector();
				}
				progressDialog.step();
			}

			for (int r = 0; duplicateMode > 1 && r < repeatedRows.size() && !progressDialog.isCancelled(); r++) {
				Vector values = rowValues(((Integer) repeatedRows.elementAt(r)).intValue(), columns);
				LongValue key = (LongValue) repeatedKeys.elementAt(r);
				Vector current = (Vector) existing.get(key.getValue5());
				Vector writeFields = new Vector();
				Vector writeValues = new Vector();
				for (int f = 0; f < targetFields.size(); f++) {
					Value value = (Value) values.elementAt(f);
					boolean write;
					if (duplicateMode == 2) {
						write = !value.isEmpty2();
					} else if (duplicateMode == 3) {
						write = true;
					} else {
						// Fill mode writes a non-empty value only where the record's current value
						// is missing or empty; a record not found in existing gets all its
						// non-empty values.
						write = !value.isEmpty2() && (current == null || current.elementAt(f + 1) == null || ((Value) current.elementAt(f + 1)).isEmpty2());
					}
					if (write) {
						writeFields.add(targetFields.elementAt(f));
						writeValues.add(value);
					}
				}
				if (writeFields.size() > 0) {
					DatabaseSession.getInstance().updateLinks(target, key, writeFields, writeValues);
				}
				progressDialog.step();
			}
			// Waits on the session before the progress dialog is closed and success is reported.
			DatabaseSession.getInstance().waitUntilIdle();
		} finally {
			progressDialog.close();
		}
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}

	/**
	 * The values of row i in the given column order, with image cells stored first so that they
	 * carry the key of their image.
	 */
	private Vector rowValues(int i, Vector columns) {
		Vector values = new Vector();
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			Value cell = (Value) ((Vector) cells.elementAt(i)).elementAt(((Integer) iter.next()).intValue());
			// Cells that are not LabelValue are passed through unchanged.
			loadImageCell(cell);
			values.add(cell);
		}
		return values;
	}

	/**
	 * Handler of validateRows for the import step: shows what the import will do, with the
	 * error lines, and writes the rows once the user accepts.
	 */
	static class sortMode extends PointHandler {
		final GenericImporter owner;

		sortMode(GenericImporter owner) {
			this.owner = owner;
		}

		@Override
		public void handle(Object value, Point point) {
			// The first part of the result is the summary text and the second the error lines;
			// each line shows only its row number and message, not the raw values.
			CalculationResult result = (CalculationResult) value;
			StringBuilder text = new StringBuilder((String) result.getFirst());
			for (Iterator iter = ((Vector) result.getSecond()).iterator(); iter.hasNext();) {
				Vector error = (Vector) iter.next();
				text.append("\n").append(Messages.get("fila")).append(" ").append(((Value) error.elementAt(0)).asText()).append(": ").append(((Value) error.elementAt(1)).asText());
			}
			// Accepting imports at once on the thread that called handle, which for validateRows
			// is its worker thread.
			if (Dialogs.confirmText(text.toString(), Messages.get("importar")) == 0) {
				owner.importRows();
			}
		}
	}
}
