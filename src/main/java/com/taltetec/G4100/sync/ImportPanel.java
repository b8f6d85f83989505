/*
 * Builds a panel for copying whole tables from a second database session into
 * DatabaseSession.getInstance(). The add button lets the user pick a table and offers related
 * tables (change log, list sources, grouped children). Each pick becomes a row whose hidden first
 * column holds the table's caption, and importedKeys keeps captions unique across rows. The import
 * button runs on a background thread: for each row it finds the table by caption in both sessions,
 * reads all source keys and copies rows in blocks with matching column lists. A delete-all button
 * and a row delete button complete the panel, which getPanel exposes after construction.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Vector;

public class ImportPanel {
	
	WatermarkedPanel panel;
	DataTablePanel2 table;
	/**
	 * Captions of the tables already listed, used to keep one row per table; the delete button
	 * removes entries again.
	 */
	HashSet importedKeys = new HashSet();

	public ImportPanel(final DatabaseSession session) {
		super();
		
		// The passed session is opened at once and is the source of every import this panel runs.
		session.open();
		
		ToolBarPanel toolBar = new ToolBarPanel(0);
		ImageButton deleteAllButton =
			new ImageButton("limpiar.png", ThemeManager.largeSpacing);
		deleteAllButton.setTooltip(Messages.get("borrarTodo"));
		deleteAllButton.addActionListener3(event -> {
					// A return of 0 is taken as confirmation; the deletion then runs on its own
					// thread and closes the dialog when done.
					if (Dialogs.confirmDelicateAction(Messages.get("borrarTodo")) == 0) {
							final ProgressDialog dialog = new ProgressDialog(Messages.get("borrarTodo"), false, false);
							(new Thread(() -> {
							DatabaseSession.getInstance().deleteSelectedData(dialog);
							dialog.close();
							})).start();
					}
		});
		toolBar.addItem(deleteAllButton);
		toolBar.addSeparator();
		ImageButton importButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
		importButton.setTooltip(Messages.get("importar"));
		importButton.addActionListener3(event -> {
			final Vector selectedRows = table.getRows();
			final ProgressDialog dialog = new ProgressDialog(Messages.get("importar"), true, false);
			// The progress total is the number of rows; each table adds its key count through
			// advance, and each copied key takes one sub-step.
			dialog.setProgress(selectedRows.size());
			dialog.showDialog();
			(new Thread(() -> {
			
			// Verbose output and logging are off for the whole run and are turned back on after
			// the last table, before the dialog closes.
			DatabaseSession.getInstance().setVerbose(false);
			DatabaseSession.getInstance().setLogEnabled(false);
			for (final Vector selectedRow : (Vector<Vector>)selectedRows) {
			// Column 0 holds the caption; tables are matched by caption in the source session and
			// in the instance, taking the first match on each side.
			final String name = ((Value)selectedRow.get(0)).asText();
			Section from = null;
			for (final Section table2 : (Vector<Section>)session.sessionHelper.getComponentsCopy())
				if (table2.getCaption().equals(name)) {
					from = table2;
					break;
				}
			Section to = null;
			for (final Section table2 : (Vector<Section>)DatabaseSession.getInstance().sessionHelper.getComponentsCopy())
				if (table2.getCaption().equals(name)) {
					to = table2;
					break;
				}
			// A table missing on either side is skipped, but the dialog still takes its reset step
			// for it.
			if (from != null && to != null) {				
				final Vector conditions = new Vector();
				// conditions (source) and nodes (destination) must list columns in the same order:
				// key, auxiliary field for attachment tables, then the items, so each read row
				// lines up with the insert's columns.
				final Vector nodes = new Vector();					
				conditions.add(new FilterCondition(from.getHelper()));
				nodes.add(to.getHelper());
				if (from instanceof AttachmentBaseTable) {
					conditions.add(new FilterCondition(((AttachmentBaseTable)from).getAuxiliaryField()));
					nodes.add(((AttachmentBaseTable)to).getAuxiliaryField());
				}
				for (final Field field : from.getItems())
					conditions.add(new FilterCondition(field));
				nodes.addAll(to.getItems());
				DatabaseSession.getInstance().closeSession(to);
				// An empty filter list reads every key of the source table.
				Vector keys = session.queryUnsorted(from, new Vector());
				dialog.advance(keys.size());
				// image records are copied one at a time
				int blockSize = 1000;
				if (from instanceof Images)
					blockSize = 1;					
				// Keys are taken from the front of the list, so 2500 keys give blocks of 1000,
				// 1000 and 500.
				while (!keys.isEmpty()) {					
					Vector keys2 = new Vector();
					while (keys2.size() < blockSize && !keys.isEmpty()) {
						keys2.add((LongValue)keys.get(0));
						keys.removeElementAt(0);
					}
					final Vector vector = new Vector();
					vector.add(new FilterNode(
							new FilterCondition(from.getHelper()),
							keys2));
					
					final Vector rows = session.queryOrderedFull(from, conditions, vector, 0, null, null, false);
					// A single row is written with firstRecord and larger blocks with queryAll;
					// with a block size of 1, Images always take the first path.
					if (rows.size() == 1)
						DatabaseSession.getInstance().firstRecord(to, nodes, (Vector)rows.get(0), false);
					else
						DatabaseSession.getInstance().queryAll(to, nodes, rows, false);
					for (final LongValue key : (Vector<LongValue>)keys2)
						dialog.resetSubProgress();
				}
			}
			dialog.reset();
			}
			DatabaseSession.getInstance().setVerbose(true);
			DatabaseSession.getInstance().setLogEnabled(true);
			dialog.close();
			table.setRows(new Vector());
			})).start();				
		
		});
		toolBar.addItem(importButton);
		
		final Vector columnNames = new Vector();
		// Column 0 carries the caption used for matching and is hidden; column 1 is the check
		// column.
		columnNames.add("nombreBD");
		columnNames.add("sel");
		columnNames.add(Messages.get("tabla"));
		columnNames.add(Messages.get("origen"));
		columnNames.add(Messages.get("destino"));
		table = new DataTablePanel2(columnNames, 2);
		table.setCheckColumn(1);
		table.hideColumn(0);
		table.updateColumnWidths();
		
		ToolBarPanel sidebar = new ToolBarPanel(1);
		
		// The picker is preset to Articles each time the add dialog opens.
		final ChoicePickerField form = new ChoicePickerField(false, false, false, true, true);

		ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
		addButton.addActionListener3(event -> {							
						form.setSelected(Articles.getInstance());
						if (Dialogs.confirmPanel(form.getContainer(), Messages.get("agregar")) == 0) {
							Section component = form.getSelected();
							// tables related to the selected one, offered for import as well
							Vector components = new Vector();
							if (component instanceof AttachmentBaseTable && component.visible)
								components.add(new ChangeLog(component));
							for (Field field : component.getItems())
								if (field instanceof ListField && ((ListField)field).getSource() instanceof Section
										&& !components.contains((Section)((ListField)field).getSource()))
									components.add((Section)((ListField)field).getSource());
							for (FilterColumn column : (Vector<FilterColumn>)component.getActions())
								if (column.grouped && !components.contains(column.table))									
									components.add(column.table);
							Vector cboxes = new Vector();
							WatermarkedPanel panel = new WatermarkedPanel();
							GridBagLayout layout = new GridBagLayout();
							panel.setLayout2(layout);
							int row = 0;
							for (Section table : (Vector<Section>)components) {								
								cboxes.add(new CheckBoxPanel(table.getTitle()));
								panel.addChild((ComponentPanel)cboxes.lastElement(),
										new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
												GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
								((CheckBoxPanel)cboxes.lastElement()).setChecked(true);
							}
							// Cancelling this second dialog unchecks every box, so only the chosen
							// table itself is added.
							if (Dialogs.confirmPanel(panel, Messages.get("agregar")) != 0)
								for (CheckBoxPanel field : (Vector<CheckBoxPanel>)cboxes)
									field.setChecked(false);
							
							// The main table gets a row unless its caption is already listed; new
							// rows hold caption, title and two zero counters.
							Vector items = table.getRowsWithoutGroupColumn();
							if (!importedKeys.contains(component.getCaption()))  {								
								Vector row2 = new Vector();
								row2.add(new TextValue(component.getCaption()));
								row2.add(new TextValue(component.getTitle()));
								row2.add(new IntValue(0));
								row2.add(new IntValue(0));
								items.add(row2);								
								importedKeys.add(component.getCaption());
							}
							// cboxes and components share indices, so checkbox i stands for
							// components.get(i).
							for (int i = 0; i < cboxes.size(); i++) {
								if (((CheckBoxPanel)cboxes.get(i)).isChecked() && !importedKeys.contains(((Section)components.get(i)).getCaption())) {
									Vector row2 = new Vector();
									row2.add(new TextValue(((Section)components.get(i)).getCaption()));
									row2.add(new TextValue(((Section)components.get(i)).getTitle()));
									row2.add(new IntValue(0));
									row2.add(new IntValue(0));
									items.add(row2);
									importedKeys.add(((Section)components.get(i)).getCaption());
								}
							}
							table.setRows(items);
						}
		});
		sidebar.addItem(addButton);
		
		ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
		deleteButton.addActionListener3(event -> {
			// For each selected row, the caption is freed in importedKeys and the first row with
			// that caption is removed from the full list, which then replaces the table rows.
			Vector selectedRows = table.getSelectedRows();
			Vector items = table.getRowsWithoutGroupColumn();
			for (Vector selectedRow : (Vector<Vector>)selectedRows) {
				final String name = ((Value)selectedRow.get(0)).asText();
				importedKeys.remove(name);
				for (int i = 0; i < items.size(); i++)
					if (((Value)((Vector)items.get(i)).get(0)).asText().equals(name)) {
						items.removeElementAt(i);
						break;
					}
			}
			table.setRows(items);
		});
		sidebar.addItem(deleteButton);
		
		panel = new WatermarkedPanel();
		panel.setLayout2(new BorderLayout());
		panel.addChild(toolBar, BorderLayout.NORTH);
		panel.addChild(sidebar, BorderLayout.WEST);
		panel.addChild(table, BorderLayout.CENTER);
			
	}
	
	public WatermarkedPanel getPanel() {
		return panel;
	}
	
}
