/*
 * Builds a panel for marking rows of the internal tables as favorites, per agent and globally. A
 * left menu lists each table; choosing one fills the right table with its rows plus two flag
 * columns read from the favorites table. Double-clicking a row opens a dialog with two checkboxes,
 * and each change deletes or inserts a favorites row for the current agent's key or key 0, after
 * which the same menu action reruns to reload the view. table.tag holds the index of the shown
 * table, and nodes holds the menu items in the same order so that index also picks the reload
 * action.
 */
package com.taltetec.G4100.ui.items;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.tables.InternalTableCatalog;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

public class ItemsPanel implements CloseGuard {

	/**
	 * Menu items in the order of the table list; the double-click handler finds the reload action
	 * by the table.tag index.
	 */
	Vector nodes = new Vector(); 
	WatermarkedPanel mainPanel;
	DataTablePanel2 table;
	
	VerticalMenuPanel tree;
	ColoredLabel searchField;
	
	public ItemsPanel() {
		Vector tables = InternalTableCatalog.getInstance().getTables();
		// Root has id 0 and each table item id 10 plus its index.
		MenuItem root = new MenuItem(0, Messages.get("tabla"), null, null, null, null, null);
		for (int i=0; i<tables.size(); i++) {
			// Fixed copy of i, since the lambda cannot capture the changing loop variable.
			final int index = i; 
			// The action reads table and searchField, which are assigned further down the
			// constructor, so it must not run before they are set.
			MenuItem newItem = new MenuItem(10+i, ((TablaBase)tables.elementAt(i)).getName() , root, ((TablaBase)tables.elementAt(i)).getIcon(), null, e -> {
				Vector condicionesWhere = new Vector(); 
				// Conditions on column 0 for the table code and on column 2 for the agent key;
				// column 1 is read back as the row id.
				condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(0)),
							new TextValue(((TablaBase)tables.elementAt(index)).getTableCode())));
				condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)),
						Aplicacion.connectionState.getAgentKey()));
				Vector cols = new Vector();
				cols.add(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(1)));
				Vector agentFavoritesIds = DatabaseSession.getInstance().select(FavoriteTable.getFavoriteTable(), cols, condicionesWhere);
				Vector agentFavoritesIdsCol = new Vector();
				for (Vector row : (Vector<Vector>)agentFavoritesIds) {
					// Ids come back as Integer and are wrapped as LongValue, the form later
					// compared with each item's key.
					agentFavoritesIdsCol.add(new LongValue(((Integer)((Value)row.firstElement()).getValue()).intValue()));
				}
				// Agent 0 holds the global favorites
				((FilterNode)condicionesWhere.lastElement()).value = new LongValue(0);
				// Same columns and conditions, but the agent condition now holds 0, so this reads
				// the global favorites.
				Vector favoritesIds = DatabaseSession.getInstance().select(FavoriteTable.getFavoriteTable(), cols, condicionesWhere);
				Vector favoritesIdsCol = new Vector();
				for (Vector row : (Vector<Vector>)favoritesIds) {
					favoritesIdsCol.add(new LongValue(((Integer)((Value)row.firstElement()).getValue()).intValue()));
				}
				// Two tag lists matched by index with the colour lists: agent favorites get a
				// green background, global favorites a blue one.
				Vector selectedRowsTags = new Vector();
				selectedRowsTags.add(agentFavoritesIdsCol);
				selectedRowsTags.add(favoritesIdsCol);
				Vector rowsTagsFontColors = new Vector();
				rowsTagsFontColors.add(Color.DARK_GRAY);
				rowsTagsFontColors.add(Color.DARK_GRAY);
				Vector rowsTagsBgColors = new Vector();
				rowsTagsBgColors.add(new Color(180,230,180));
				rowsTagsBgColors.add(new Color(180,180,230));
				// Five titles without an extra column, six with one; the double-click handler
				// relies on this count to find the flags.
				Vector cols1 = new Vector();
				cols1.add("Id");
				cols1.add(Messages.get("codigo"));
				cols1.add(Messages.get("nombre"));
				if (((TablaBase)tables.elementAt(index)).getExtraColumnTitle() != null) {
					cols1.add(((TablaBase)tables.elementAt(index)).getExtraColumnTitle());
				} 
				cols1.add(Messages.get("agente"));
				cols1.add(Messages.get("global"));
				table.setColumns(cols1, 2);
				table.setKeyColumn(0);
				// Searches with empty text; every returned item becomes one row.
				Vector items = ((TablaBase)tables.elementAt(index)).search(new TextValue(""));
				Vector rows = new Vector();
				// Each row holds key, range, tag, the optional extra value, then the agent and
				// global flags, matching cols1.
				for (int j=0; j<items.size(); j++) {
					rows.add(new Vector());
					((Vector)rows.lastElement()).add(((ReferenceValue)items.elementAt(j)).getKey());
					((Vector)rows.lastElement()).add(((ReferenceValue)items.elementAt(j)).getRange());
					((Vector)rows.lastElement()).add(((ReferenceValue)items.elementAt(j)).getTag());
					if (((TablaBase)tables.elementAt(index)).getExtraColumnTitle() != null) {
						((Vector)rows.lastElement()).add(((TablaBase)tables.elementAt(index)).getExtraColumnValue(((ReferenceValue)items.elementAt(j)).getKey()));
					} 
					((Vector)rows.lastElement()).add(new BooleanValue(agentFavoritesIdsCol.contains(((ReferenceValue)items.elementAt(j)).getKey())));
					((Vector)rows.lastElement()).add(new BooleanValue(favoritesIdsCol.contains(((ReferenceValue)items.elementAt(j)).getKey())));
				}
				table.setRows(rows);
				table.setRowTags(selectedRowsTags, rowsTagsFontColors, rowsTagsBgColors);
				// Marks which table is shown; the double-click handler needs it set and uses it as
				// index into tables and nodes.
				table.tag = index;
				searchField.setLabelText(((TablaBase)tables.elementAt(index)).getName());
			}, null);
			nodes.add(newItem);
			root.addChild(newItem);
		}
		
		tree = new VerticalMenuPanel(ThemeManager.dialogMaxWidth, null);
		tree.setMenu(root, false);
		
		mainPanel = new WatermarkedPanel();
		mainPanel.setLayout2(new BorderLayout());
		mainPanel.addChild(tree, "West");
		
		Vector columnNames = new Vector();
		columnNames.add("Id");
		columnNames.add(Messages.get("codigo"));
		columnNames.add(Messages.get("nombre"));
		// Starts with only three columns until a table is chosen from the menu.
		table = new DataTablePanel2(columnNames, 2);
		table.setKeyColumn(0);
		
		WatermarkedPanel cont = new WatermarkedPanel();
		cont.setLayout2(new BorderLayout());
		cont.addChild(table, "Center");
		searchField = new ColoredLabel("");
		cont.addChild(searchField, "North");
		mainPanel.addChild(cont, "Center");
		
		table.addDoubleClickListener(new DoubleClickCellListener() {
			@Override
			public void dobleClick(int row, int col) {
				Vector row1 = table.getSelectedRowValues();
				if (row1 != null && table.tag != null) {
					// The favorite flags move one column right when the table has an extra column
					int k = 3;
					// With an extra column the row has 6 values and the flags sit at 4 and 5;
					// otherwise 5 values with flags at 3 and 4.
					if (row1.size() == 6) {
						k++;
					}
					boolean isAgentFavorite = ((Boolean)(((Value)row1.elementAt(k)).getValue())).booleanValue();
					boolean isFavorite = ((Boolean)(((Value)row1.elementAt(k+1)).getValue())).booleanValue();
					CheckBoxPanel cb1 = new CheckBoxPanel(Messages.get("agente"));
					cb1.setChecked(isAgentFavorite);
					CheckBoxPanel cb2 = new CheckBoxPanel(Messages.get("global"));
					cb2.setChecked(isFavorite);
					WatermarkedPanel cont = new WatermarkedPanel();
					cont.setLayout2(new GridBagLayout());
					cont.addChild(cb1, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));		
					cont.addChild(cb2, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					// Nothing is written unless the dialog returns 0.
					if (Dialogs.confirmMessageIn(cont, Messages.get("favoritos")) == 0) {
						// Each checkbox is compared with the flag shown, so only changed flags
						// touch the database: clearing deletes the matching favorites row, setting
						// inserts one.
						if (isAgentFavorite != cb1.isChecked()) {
							if (isAgentFavorite) {
								Vector condicionesWhere = new Vector();
								condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(0)),
										new TextValue(((TablaBase)tables.elementAt(((Integer)table.tag).intValue())).getTableCode())));
								condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)),
										Aplicacion.connectionState.getAgentKey()));
								condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(1)),
										new IntValue(((Long)((Value)row1.elementAt(0)).getValue()).intValue())));
								DatabaseSession.getInstance().delete(FavoriteTable.getFavoriteTable(), condicionesWhere);
							} else {
								Vector cols = new Vector();
								cols.add(FavoriteTable.getFavoriteTable().getColumn(0));
								cols.add(FavoriteTable.getFavoriteTable().getColumn(2));
								cols.add(FavoriteTable.getFavoriteTable().getColumn(1));
								Vector vals = new Vector();
								vals.add(new TextValue(((TablaBase)tables.elementAt(((Integer)table.tag).intValue())).getTableCode()));
								vals.add(Aplicacion.connectionState.getAgentKey());
								vals.add(new IntValue(((Long)((Value)row1.elementAt(0)).getValue()).intValue()));
								DatabaseSession.getInstance().insert(FavoriteTable.getFavoriteTable(), cols, vals, false);
							}
						}
						// Same handling for the global flag, using agent key 0 in place of the
						// current agent.
						if (isFavorite != cb2.isChecked()) {
							if (isFavorite) {
								Vector condicionesWhere = new Vector();
								condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(0)),
										new TextValue(((TablaBase)tables.elementAt(((Integer)table.tag).intValue())).getTableCode())));
								condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)),
										new LongValue(0)));
								condicionesWhere.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(1)),
										new IntValue(((Long)((Value)row1.elementAt(0)).getValue()).intValue())));
								DatabaseSession.getInstance().delete(FavoriteTable.getFavoriteTable(), condicionesWhere);
							} else {
								Vector cols = new Vector();
								cols.add(FavoriteTable.getFavoriteTable().getColumn(0));
								cols.add(FavoriteTable.getFavoriteTable().getColumn(2));
								cols.add(FavoriteTable.getFavoriteTable().getColumn(1));
								Vector vals = new Vector();
								vals.add(new TextValue(((TablaBase)tables.elementAt(((Integer)table.tag).intValue())).getTableCode()));
								vals.add(new LongValue(0));
								vals.add(new IntValue(((Long)((Value)row1.elementAt(0)).getValue()).intValue()));
								DatabaseSession.getInstance().insert(FavoriteTable.getFavoriteTable(), cols, vals, false);
							}
						}
						// Reload the current table so the flags are refreshed
						((MenuItem)nodes.elementAt(((Integer)table.tag).intValue())).action.actionPerformed(null);
					}
				}
			}
		});
		
	}
	
	public WatermarkedPanel getPanel() {
		return mainPanel;
	}
	
	@Override
	public boolean permitirCerrar(boolean forced) {
		// Stops the menu panel and always allows closing.
		tree.stop();
		return true;
	}
	

}
