/*
 * Searches the values of one field as the user types and returns the chosen value. showSearch
 * builds the panel and starts a QueryWatcher2 thread that calls runSearch whenever the text
 * changes, then shows the dialog. After setVisible returns, it sets finished so the watcher stops,
 * and reads the panel's selection.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.SearchListPanel;

import java.util.Vector;

import javax.swing.SwingUtilities;

public class ProductSearch {
	
	DatabaseSession connection;
	Field context;
	boolean finished = false;
	String lastQuery = null;
	SearchListPanel panel;
	BaseDialog dialog;
	/**
	 * Started by showSearch rather than by the constructor, so it never runs before the panel
	 * exists.
	 */
	Thread watcher = new QueryWatcher2(this, "F2");
	
	private ProductSearch(DatabaseSession connection, Field context) {
		this.connection = connection;
		this.context = context;
		panel = new SearchListPanel(this, context.getDisplayName());
		SwingUtilities.invokeLater(() -> panel.searchField.focus());
	}
	
	final void runSearch(String text) {
		String[] splitText = text.split(" ");
		Vector<FilterCondition> columns = new Vector<FilterCondition>();
		columns.add(new FilterCondition(context));
		Vector<FilterNode> filters = new Vector<FilterNode>();
		// Each term is trimmed and blank ones are skipped: "red  box" gives two conditions, and
		// empty text gives none.
		for (String term : splitText) {
			if (term.trim().isEmpty()) {
				continue;
			}
			filters.add(new FilterNode(new FilterCondition(context), new TextValue(term.trim()), 2));
		}
		// Queries the table that owns the field for that single column, passing 200 as the row
		// limit.
		Vector<Vector<Value>> queryResults = connection.queryLimitedDefault(context.getOwner(), columns, filters, 200);
		panel.setItems(queryResults);
	}
	
	public static Value showSearch(DatabaseSession connection, Field context) {
		ProductSearch currentSearch = new ProductSearch(connection, context);
		currentSearch.watcher.start();
		currentSearch.dialog = new BaseDialog();
		currentSearch.dialog.setTitle(Messages.get("buscar"));
		currentSearch.dialog.setContent(currentSearch.panel);
		currentSearch.dialog.setVisible(true);
		currentSearch.finished = true;
		return currentSearch.panel.getSelected();
	}
	
	/**
	 * Only disposes the dialog; showSearch still sets finished after setVisible returns.
	 */
	public void close() {
		dialog.dispose();
	}
}
