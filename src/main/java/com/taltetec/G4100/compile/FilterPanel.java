package com.taltetec.G4100.compile;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.ui.picker.MultiPickerField;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.FilterLines;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ResultTabsPanel;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Main filtering panel containing one or more {@link FieldBinder} field groups.
 */
public class FilterPanel extends Expression {

	ResultTabsPanel filterPanel;
	Section loadFilter;
	boolean enabled=true;
	Vector focusListeners=new Vector();
	
	Section getFilterView;
	Section linkTable;
	Vector collectFilterRows=new Vector();
	Section sourceSchema=null;
	Section filterLinesTable=null;
	Vector hasModifiedGroup=new Vector();
	PointHandler removeCurrentGroup=null;
	AccountChooser filterListener=null;
	/**
	 * Record identifiers of the external filter.
	 */
	Vector extraRecords=null;
	Vector filterGroups=new Vector();
	/**
	 * Keyboard listener passed on to every field group.
	 */
	KeyListener getFilterItems;
	/**
	 * When set, the per-section rows of the shared cache are not added to the filter.
	 */
	boolean exportFilter;
	/**
	 * Whether the duplicates filter is active.
	 */
	boolean addNewGroup=false;
	/**
	 * Whether the quick filter is active.
	 */
	boolean getFirstGroupName=false;
	/**
	 * Records found by the last duplicates search.
	 */
	Vector addGroup=null;
	/**
	 * Fields used by the last duplicates search.
	 */
	Vector lastSelection=new Vector();
	
	MultiPickerField duplicatesState;
	MultiPickerField quickFilterState;
	PopupMenuPanel menu=new PopupMenuPanel();
	CheckMenuItem duplicatesItem;
	CheckMenuItem quickFilterItem;
	
	public FilterPanel(Section section) {
		this(section,true);
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param section Section definition
	 * @param editable Flag passed on to the result tabs panel
	 */
	public FilterPanel(Section section,boolean editable) {
		this(section,editable,null);
	}
	public FilterPanel(Section section,boolean editable,KeyListener getFilterItems) {
		this(section,editable,getFilterItems,false);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param section Section definition
	 * @param editable Flag passed on to the result tabs panel
	 * @param getFilterItems Keyboard callback
	 */
	public FilterPanel(Section section,boolean editable,KeyListener getFilterItems,boolean exportFilter) {
		this.loadFilter=section;
		this.getFilterItems=getFilterItems;
		this.exportFilter=exportFilter;
		
		this.menu.addChild(new ActionMenuItem(null,Messages.get("campos"),e->this.showContextMenu()));
		this.duplicatesItem=new CheckMenuItem(Messages.get("duplicados"),e->{
			this.addNewGroup=!this.addNewGroup;
			this.duplicatesState.getPanel().setVisible2(this.addNewGroup);
		});
		this.menu.addChild(this.duplicatesItem);
		this.quickFilterItem=new CheckMenuItem(Messages.get("filtroRapido"),null);

		this.duplicatesState=new MultiPickerField(loadFilter,Messages.get("duplicados"));
		this.duplicatesState.getPanel().setVisible2(false);
		this.quickFilterState=new MultiPickerField(loadFilter,Messages.get("filtroRapido"));
		this.quickFilterState.getPanel().setVisible2(false);
		
		this.getFilterView=TableView.getInstance();
		// Restricts the table view search to rows bound to this section's code.
		this.collectFilterRows.add(new FilterNode(new FilterCondition(this.getFilterView.getItem(0)),new LongValue(this.loadFilter.code)));
		this.linkTable=VistaTablaLineas.getVistaTablaLineas();
		this.sourceSchema=FilterTable.getInstance();
		// Restricts the stored filter search to filters of this section's code.
		this.hasModifiedGroup.add(new FilterNode(new FilterCondition(this.sourceSchema.getItem(0)),new LongValue(this.loadFilter.code)));
		this.filterLinesTable=FilterLines.getFilterLines();
		
		// The panel must exist before createGroup, which adds each group's view to it. The picker
		// fields are created first because they are passed in here.
		this.filterPanel=new ResultTabsPanel(this,true,editable,this.duplicatesState,this.quickFilterState);
		this.filterPanel.setBorder(new StyledTitledBorder(Messages.format("filtroDe1",new String[] {section.getTableName()})));
		this.createGroup();
		// Toggling the external filter notifies every focus listener as a lost focus, so it takes
		// effect the same way a field change does.
		this.filterPanel.externalFilter.addListener(e->{
			for (FocusListener f:(Vector<FocusListener>)this.focusListeners) f.focusLost(null);
		});
		
		// The additional filter indicator is shown only when the role window cache holds rows for
		// this section.
		if (!exportFilter) {
			Vector windowRows=(Vector)RolePermissions.windowCache.get(this.loadFilter.code);
			if (windowRows!=null&&!windowRows.isEmpty()) this.filterPanel.additionalFilterField.setVisible(true);
		}
	}
	
	/**
	 * The quick filter menu entry is added only here, so it is absent until a listener is set.
	 * Each toggle flips the state and fires the listener with a null event.
	 */
	public void setQuickFilterListener(ActionListener listener) {
		this.quickFilterState.setChangeListener(listener);
		this.menu.addChild(this.quickFilterItem);
		this.quickFilterItem.addListener(e->{
			this.getFirstGroupName=!this.getFirstGroupName;
			this.quickFilterState.getPanel().setVisible2(this.getFirstGroupName);
			listener.actionPerformed(null);
		});
	}
	public Vector getQuickFilterRecords() {
		if (this.getFirstGroupName) return this.quickFilterState.getSelectedItems();
		else return new Vector();
	}
	
	
	/**
	 * Adds a new field group and attaches the current listeners to it.
	 */
	private void createGroup() {
		this.filterGroups.add(new FieldBinder(this.loadFilter,this.getFilterItems,this.exportFilter));
		// filterGroups keeps the same order as the panel's views. Code that indexes it with the
		// selected tab index relies on that.
		this.filterPanel.addView((FieldBinder)this.filterGroups.lastElement());
		// Listeners and the selection callback stored earlier are applied to each new group, so
		// groups created later behave like the existing ones.
		for (FocusListener f:(Vector<FocusListener>)this.focusListeners) ((FieldBinder)this.filterGroups.lastElement()).addFocusListener(f);
		if (this.filterListener!=null) ((FieldBinder)this.filterGroups.lastElement()).setSelection(this.filterListener);
	}
	
	
	/**
	 * Lets the user choose a stored filter and loads it.
	 */
	public void chooseAndLoad() {
		ReferenceValue account=AccountSearch.search(this.sourceSchema,this.hasModifiedGroup,null,DatabaseSession.getInstance(),Messages.format("cargar1",new String[] {Messages.get("filtro")}));
		if (account!=null) this.selectFilter(account.getKey());
	}
	/**
	 * Loads the stored filter with the given identifier.
	 * 
	 * @param identifier Filter identifier
	 */
	public void selectFilter(LongValue identifier) {
		// Fields 1 to 3 of each stored line hold what gatherRows produced. Field 0 links the line
		// to the stored filter.
		Vector selectionCriteria=new Vector<FilterNode>();
		selectionCriteria.add(new FilterCondition(this.filterLinesTable.getItem(1)));
		selectionCriteria.add(new FilterCondition(this.filterLinesTable.getItem(2)));
		selectionCriteria.add(new FilterCondition(this.filterLinesTable.getItem(3)));
		Vector filter=new Vector<FilterNode>();
		filter.add(new FilterNode(new FilterCondition(this.filterLinesTable.getItem(0)),identifier));
		
		// Load the stored lines of the filter
		this.loadRows(DatabaseSession.getInstance().queryFirstSorted(this.filterLinesTable,selectionCriteria,filter,0,new FilterCondition(this.filterLinesTable.getHelper()),SortOrder.ASCENDING));
		
		// Field 2 of the stored filter holds the associated table view. The handler is called only
		// when that field reads back as a reference.
		if (this.removeCurrentGroup!=null) {
			Vector x=new Vector<FilterCondition>();
			x.add(new FilterCondition(this.sourceSchema.getItem(2)));
			Vector y=DatabaseSession.getInstance().queryByAgent(this.sourceSchema,x,identifier);
			if (y!=null&&y.size()>0&&y.firstElement() instanceof ReferenceValue) this.removeCurrentGroup.handle(((ReferenceValue)y.firstElement()).getKey(),null);
		}
		
	}
	/**
	 * Saves the current filter into a record chosen by the user.
	 */
	public void saveFilter() {
		ReferenceValue account=AccountSearch.search(this.sourceSchema,this.hasModifiedGroup,null,DatabaseSession.getInstance(),Messages.format("guardar1",new String[] {Messages.get("filtro")}));
		if (account!=null) {
			// Optionally associate the filter with a table view
			ReferenceValue view=null;
			// A confirm result of 0 means the user accepted linking a table view.
			if (Dialogs.confirmMessage(Messages.get("asociarAUnaVistaTabla"))==0) view=AccountSearch.search((CatalogBase)this.getFilterView,this.collectFilterRows);
			Vector x=new Vector();
			x.add(this.sourceSchema.getItem(2));
			Vector y=new Vector();
			// Without a chosen view, 0 is stored in the link field.
			if (view!=null) y.add(view); else y.add(new LongValue(0L));
			DatabaseSession.getInstance().updateLinks(this.sourceSchema,account.getKey(),x,y);
			
			// Remove the previously stored lines
			Vector criteria=new Vector<FilterNode>();
			criteria.add(new FilterNode(new FilterCondition(this.filterLinesTable.getItem(0)),account.getKey()));
			DatabaseSession.getInstance().removeRecords(this.filterLinesTable,criteria);
			
			// Store the current lines
			Vector fields=new Vector();
			fields.add(this.filterLinesTable.getItem(0));
			fields.add(this.filterLinesTable.getItem(1));
			fields.add(this.filterLinesTable.getItem(2));
			fields.add(this.filterLinesTable.getItem(3));
			Vector rows=this.gatherRows();
			for (Vector row:(Vector<Vector>)rows) {
				Vector values=new Vector();
				// Each stored line is the filter identifier followed by field, value and marker
				// from gatherRows.
				values.add(account.getKey());
				values.add((Value)row.elementAt(0));
				values.add((Value)row.elementAt(1));
				values.add((Value)row.elementAt(2));
				DatabaseSession.getInstance().firstRecord(this.filterLinesTable,fields,values,false);
			}
			
			// Add change log
			ChangeLog changeLog=new ChangeLog(this.sourceSchema);
			fields=new Vector();
			fields.add(changeLog.getItem(0));
			fields.add(changeLog.getItem(3));
			fields.add(changeLog.getItem(6));
			y=new Vector<Value>();
			y.add(account.getKey());
			y.add(new TextValue(Messages.format("fichaDe1Modificada",new String[] {Messages.get("filtro")})));
			y.add(Aplicacion.connectionState);
			DatabaseSession.getInstance().firstRecord(changeLog,fields,y,false);
			
			// Update
			EntryRegistry.load();

			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}
	/**
	 * Lets the user choose a stored filter and deletes it.
	 */
	public void deleteCurrentFilter() {
		ReferenceValue account=AccountSearch.search(this.sourceSchema,this.hasModifiedGroup,null,DatabaseSession.getInstance(),Messages.format("borrar1",new String[] {Messages.get("filtro")}));
		if (account!=null) this.deleteRecord(account.getKey());
	}
	/**
	 * Deletes the stored filter with the given identifier after confirmation.
	 * 
	 * @param identifier Filter identifier
	 */
	public void deleteRecord(LongValue identifier) {
		// Nothing is deleted unless the user confirms with result 0.
		if (Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada"))==0) {
			Vector criteria=new Vector<FilterNode>();
			criteria.add(new FilterNode(new FilterCondition(this.filterLinesTable.getItem(0)),identifier));
			DatabaseSession.getInstance().removeRecords(this.filterLinesTable,criteria);
			DatabaseSession.getInstance().isLinked(this.sourceSchema,identifier);
			EntryRegistry.load();
		}
	}
	/**
	 * Adds a focus listener, only when the instant filter setting is enabled.
	 * 
	 * @param l Focus listener
	 */
	public void addFocusListener(FocusListener l) {
		// When instant filtering is off the listener is dropped, not stored. It is not attached to
		// groups created later either.
		if ((Boolean)ValueCache.getByName("interfaz_filtro_instantaneo").getValue()) {
			this.focusListeners.add(l);
			for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) g.addFocusListener(l);
		}
	}
	/**
	 * Returns the result tabs panel.
	 * 
	 * @return Result tabs panel
	 */
	public ResultTabsPanel getFilterPanel() {
		return this.filterPanel;
	}
	/**
	 * Resets the selected field group.
	 */
	public void resetCurrentGroup() {
		((FieldBinder)this.filterGroups.elementAt(this.filterPanel.getSelectedIndex())).reset();
	}
	/**
	 * Collects the lines to store; the third value is 0 for duplicates,
	 * -1 for the quick filter and the group number otherwise.
	 * 
	 * @return Lines of the filter
	 */
	public Vector gatherRows() {
		// Each line is {field, value, marker}. Duplicate and quick-filter lines carry an empty
		// value text because only the chosen field matters for them.
		Vector result=new Vector();
		
		if (this.addNewGroup) {
			// The loop works on a copy of the selected items.
			Vector selection=(Vector)this.duplicatesState.getSelectedItems().clone();
			for (FilterCondition c:(Vector<FilterCondition>)selection) {
				result.add(new Vector());
				((Vector)result.lastElement()).add(c.toValue());
				((Vector)result.lastElement()).add(new TextValue(""));
				((Vector)result.lastElement()).add(new IntValue(0));
			}
		}
		if (this.getFirstGroupName) {
			Vector selection=(Vector)this.quickFilterState.getSelectedItems().clone();
			for (FilterCondition c:(Vector<FilterCondition>)selection) {
				result.add(new Vector());
				((Vector)result.lastElement()).add(c.toValue());
				((Vector)result.lastElement()).add(new TextValue(""));
				((Vector)result.lastElement()).add(new IntValue(-1));
			}
		}

		// Group markers start at 1, which keeps 0 for duplicates and -1 for the quick filter, the
		// two values loadRows tests for before rebuilding groups.
		for (int i=0;i<this.filterGroups.size();i++) {
			Vector group=((FieldBinder)this.filterGroups.elementAt(i)).toRows();
			for (Vector v:(Vector<Vector>)group) v.add(new IntValue(i+1));
			result.addAll(group);
		}
		return result;
	}
	/**
	 * Rebuilds the panel from stored lines.
	 * 
	 * @param rows Lines as built by {@link #gatherRows()}
	 */
	public void loadRows(Vector rows) {

		this.filterPanel.clearViews();
		// The duplicates state is cleared before reading lines, so it ends up on only when some
		// line carries marker 0.
		this.addNewGroup=false;
		this.lastSelection.clear();
		this.duplicatesState.getSelectedItems().clear();
		for (Vector x:(Vector<Vector>)rows) {
			if (((Integer)((Value)x.elementAt(2)).getValue()).intValue()==0) {
				this.duplicatesState.getSelectedItems().add(new FilterCondition(this.loadFilter,(TextValue)x.elementAt(0)));
				this.addNewGroup=true;
			}
		}
		this.duplicatesState.updateSelection();
		this.duplicatesState.getPanel().setVisible2(this.addNewGroup);
		this.duplicatesItem.setSelected(this.addNewGroup);
		
		this.getFirstGroupName=false;
		this.quickFilterState.getSelectedItems().clear();
		for (Vector x:(Vector<Vector>)rows) {
			if (((Integer)((Value)x.elementAt(2)).getValue()).intValue()==-1) {
				this.quickFilterState.getSelectedItems().add(new FilterCondition(this.loadFilter,(TextValue)x.elementAt(0)));
				this.getFirstGroupName=true;
			}
		}
		this.quickFilterState.updateSelection();
		this.quickFilterState.getPanel().setVisible2(this.getFirstGroupName);
		this.quickFilterItem.setSelected(this.getFirstGroupName);
		
		// Groups are rebuilt from marker 1 up to the highest marker; numbers with no lines are
		// skipped. Markers 1, 2, 4 therefore restore three groups.
		int i=1;
		int max=0;
		for (Vector a:(Vector<Vector>)rows) max=Math.max(max,((Integer)((Value)a.elementAt(2)).getValue()).intValue());
		boolean x;
		this.filterGroups.clear();
		do {
			Vector group=new Vector();
			for (Vector a:(Vector<Vector>)rows) {
				if (((Integer)((Value)a.elementAt(2)).getValue()).intValue()==i) {
					group.add(new Vector());
					((Vector)group.lastElement()).add((Value)a.elementAt(0));
					((Vector)group.lastElement()).add((Value)a.elementAt(1));
				}
			}
			// An empty group creates no view.
			x=(group.size()==0);
			if (!x) {
				this.createGroup();
				((FieldBinder)this.filterGroups.lastElement()).fillFields(group);
			}
			i++;
		} while (i<=max);
		if (this.filterGroups.isEmpty()) this.createGroup();
		this.filterPanel.getComponent().updateUI();
	}
	public Vector getAllRows() {
		return this.getFilteredRows(new FilterList());
	}
	public Vector getFilteredRows(FilterList filters) {
		return this.buildRows(filters,true);
	}
	public Vector getRows(boolean external) {
		return this.buildRows(new FilterList(),external);
	}
	/**
	 * Builds the filter nodes of the panel.
	 * 
	 * @param filters Filter list passed to the groups
	 * @return Filter nodes
	 */
	public Vector buildRows(FilterList filters,boolean external) {
		Vector result=new Vector();
		// A disabled panel contributes no group, external or duplicates conditions. The role
		// window rows still apply unless the panel builds an export filter.
		if (this.enabled) {
			// A node of type 6 holds one node of type 7 per non-empty group
			result.add(new FilterNode(6));
			boolean a=false;
			for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) {
				Vector terms=g.collectMatches(filters,external);
				if (terms.size()>0) {
					((FilterNode)result.lastElement()).children.add(new FilterNode(7));
					((FilterNode)((FilterNode)result.lastElement()).children.lastElement()).children.addAll(terms);
					a=true;
				}
			}
			// The type 6 node is dropped when no group produced terms, so an empty OR node is
			// never returned.
			if (!a) result.removeElementAt(0);
			// The external filter applies only while its option is both shown and selected, and
			// only after identifiers have been loaded.
			if (this.filterPanel.externalFilter.isVisible()&&this.filterPanel.externalFilter.isSelected()&&this.extraRecords!=null) result.add(new FilterNode(new FilterCondition(this.loadFilter.getHelper(),filters),this.extraRecords));
			// Rows cached for this section in the role window cache are always appended unless the
			// panel builds an export filter.
			if (!this.exportFilter) {
				Vector windowRows=(Vector)RolePermissions.windowCache.get(this.loadFilter.code);
				if (windowRows!=null&&!windowRows.isEmpty()) result.addAll(windowRows);
			}
		
			if (this.addNewGroup) {
				Vector selection=(Vector)this.duplicatesState.getSelectedItems().clone();
				// The search only runs again when the selected fields change
				if (!this.lastSelection.equals(selection)) {
					this.lastSelection=selection;
					if (this.lastSelection.size()>0) {
						Vector x=DatabaseSession.getInstance().queryByOperation(this.loadFilter,(Cell2)null,this.lastSelection,new Vector());
						this.addGroup=new Vector();
						Vector y=new Vector();
						y.add(new FilterNode(6));
						for (Vector x2:(Vector<Vector>)x) {
							// Only rows whose last column is greater than 1 are kept. The columns
							// before it follow the order of the selected fields.
							if (((Integer)((Value)x2.lastElement()).getValue()).intValue()>1) {
								FilterNode n=new FilterNode(7);
								boolean b=false;
								for (int i=0;i<this.lastSelection.size();i++) {
									if (((Value)x2.elementAt(i)).isEmpty2()) {
										b=true;
										break;
									}
									n.children.add(new FilterNode((FilterCondition)this.lastSelection.elementAt(i),(Value)x2.elementAt(i)));
								}
								// A combination with any empty value is skipped as a whole, so a
								// partial AND node is never added.
								if (!b) ((FilterNode)y.lastElement()).children.add(n);
							}
						}
						// When no combination qualifies, the record list stays empty and the
						// condition added below then holds no records.
						if (((FilterNode)y.lastElement()).children.size()>0) this.addGroup=DatabaseSession.getInstance().queryUnsorted(this.loadFilter,y);
						this.duplicatesState.showCount(this.addGroup.size());
					}
				}
				// No duplicates condition is added while no field is selected, even with the
				// option on.
				if (this.lastSelection.size()>0) result.add(new FilterNode(new FilterCondition(this.loadFilter.getHelper()),this.addGroup));
			}
		} else if (!exportFilter) {
			Vector windowRows=(Vector)RolePermissions.windowCache.get(this.loadFilter.code);
			if (windowRows!=null&&!windowRows.isEmpty()) result.addAll(windowRows);
		}
		return result;
	}
	/**
	 * Groups the records found by the duplicates search by their values.
	 * 
	 * @return Groups with more than one record, or null when the duplicates filter is inactive
	 */
	public Vector groupDuplicates() {
		// Only after buildRows has run a duplicates search are lastSelection and the record list
		// filled. Otherwise null is returned.
		if (this.addNewGroup&&this.lastSelection.size()>0) {
			HashMap map=new HashMap();
			Vector visualfields=new Vector();
			visualfields.add(new FilterCondition(this.loadFilter.getHelper()));
			visualfields.addAll(this.lastSelection);
			Vector criteria=new Vector();
			criteria.add(new FilterNode(new FilterCondition(this.loadFilter.getHelper()),this.addGroup));
			// Column 0 is the helper column and the selected fields follow it, hence the i+1
			// offset below.
			Vector x=DatabaseSession.getInstance().queryFromStart(this.loadFilter,visualfields,criteria);
			for (Vector y:(Vector<Vector>)x) {
				boolean b=false;
				StringBuilder s=new StringBuilder();
				for (int i=0;i<this.lastSelection.size();i++) {
					if (((Value)y.elementAt(i+1)).isEmpty2()) {
						b=true;
						break;
					}
					// The key joins the value texts with "#", so values "A" and "1" give "A#1#".
					// Rows sharing a key fall into the same group.
					s.append(((Value)y.elementAt(i+1)).asText()).append("#");
				}
				if (!b) {
					if (!map.containsKey(s.toString())) map.put(s.toString(),new Vector());
					((Vector)map.get(s.toString())).add(y.elementAt(0));
				}
			}
			Vector result=new Vector();
			// Only keys shared by two or more records form a group.
			for (Vector z:(Collection<Vector>)map.values()) {
				if (z.size()>1) result.add(z);
			}
			return result;
		}
		
		return null;
	}
	public boolean anyGroupHasText() {
		for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) {
			if (g.hasText()) return true;
		}
		return false;
	}
	
	
	/**
	 * Applies a set of filter nodes to the panel.
	 * <p>
	 * This method first clears any existing groups, then checks for an
	 * external filter (record-id filter via {@link IdField}). If found,
	 * its record identifiers are kept and the external filter option is shown
	 * and selected.
	 * <p>
	 * If the nodes start with a node of type 6, each child is restored
	 * as a separate group. Otherwise, the nodes are restored as a single group.
	 * 
	 * @param rows vector of filter nodes to apply
	 */
	public void applyFilterRows(Vector rows) {
		this.filterPanel.clearViews();
		this.filterGroups.clear();
		
		for (FilterNode r:(Vector<FilterNode>)rows) {
			// Check whether an external filter is present
			if (r.expression!=null&&r.expression.column instanceof IdField) {
				// Read the comma separated record identifiers
				this.extraRecords=new Vector();
				// Identifiers are split on commas and trimmed. Any part that does not parse as a
				// long is skipped, so "3, x,5" keeps 3 and 5.
				for (String s:r.value.asText().split(",")) {
					try {
						this.extraRecords.add(new LongValue(Long.parseLong(s.trim())));
					} catch (Exception e) {
						// Ignore conversion errors
					}
				}
				
				// Execute external criteria if additional ones are present
				if (r.expression.criteria.getConditions().size()>0) {
					Vector y=new Vector();
					y.add(r);
					this.extraRecords=DatabaseSession.getInstance().queryUnsorted(this.loadFilter,y);
					r.expression=new FilterCondition(this.loadFilter.getHelper());
				}
				
				// Finalize
				this.filterPanel.externalFilter.getMenuItem().setText(Messages.format("filtroExterno1Elementos",new String[] {String.valueOf(this.extraRecords.size())}));
				this.filterPanel.externalFilter.setVisible(true);
				this.filterPanel.externalFilter.setSelected(true);
				this.filterPanel.getComponent().updateUI();
			}
		}
		
		// With a leading type 6 node each of its children becomes one group. The nodes after it
		// are copied into every group so that all groups keep them.
		if (rows.size()>0&&((FilterNode)rows.firstElement()).type==6) {
			// The nodes are copied before the first one is dropped, so the caller's vector and the
			// child loop below still see the original nodes.
			Vector y=FilterNode.copyAll(rows);
			y.removeElementAt(0);
			for (FilterNode r:(Vector<FilterNode>)((FilterNode)rows.firstElement()).children) {
				this.createGroup();
				((FieldBinder)this.filterGroups.lastElement()).reload(r.children);
				((FieldBinder)this.filterGroups.lastElement()).addEntries(y);
			}
		} else {
			this.createGroup();
			((FieldBinder)this.filterGroups.lastElement()).reload(rows);
		}
		this.filterPanel.getComponent().updateUI();
	}
	public void updateFirstGroup(Vector rows) {
		if (this.filterGroups.size()>0) ((FieldBinder)this.filterGroups.firstElement()).addEntries(rows);
	}
	public void removeGroup() {
		this.removeGroupAt(true);
	}
	/**
	 * Removes the selected group, or clears it when it is the only one,
	 * and turns the duplicates filter off.
	 */
	public void removeGroupAt(boolean b) {
		// The last remaining group is never removed, only refreshed, so at least one group stays
		// in place.
		if (this.filterGroups.size()>1) {
			int i=this.filterPanel.getSelectedIndex();
			this.filterPanel.removeView(i);
			this.filterGroups.removeElementAt(i);
			this.filterPanel.getComponent().updateUI();
		} else ((FieldBinder)this.filterGroups.firstElement()).refresh();
		
		// Removing a group always turns the duplicates filter off and clears its selected fields.
		if (this.addNewGroup) {
			this.addNewGroup=false;
			this.duplicatesState.getPanel().setVisible2(this.addNewGroup);
			this.duplicatesItem.setSelected(this.addNewGroup);
			this.duplicatesState.getSelectedItems().clear();
			this.duplicatesState.updateSelection();
		}
		// When the flag is set, listeners are told the filter changed through a null focus-lost
		// event.
		if (b)for (int j=0;j<this.focusListeners.size();j++) ((FocusListener)this.focusListeners.elementAt(j)).focusLost(null);
	} 

	
	/**
	 * Shows the panel menu next to the mouse position.
	 */
	public void showMenu() {
		Point p=this.filterPanel.getComponent().getMousePosition();
		// The menu opens 10 pixels right of and below the mouse.
		this.menu.showAt(this.filterPanel,p.x+10,p.y+10);
	}
	
	
	/**
	 * Shows the field menu of the selected group next to the mouse position.
	 */
	public void showContextMenu() {
		Point p=this.filterPanel.getComponent().getMousePosition();
		((FieldBinder)this.filterGroups.elementAt(this.filterPanel.getSelectedIndex())).model2.showAt(this.filterPanel,p.x+10,p.y+10);
	}
	public void setEnabled(boolean b) {
		this.enabled=b;
		// The toggle is set only when it differs from the new state.
		if (this.filterPanel.filterToggle.isSelected()!=b) this.filterPanel.filterToggle.setSelected(b);
		if (b) this.filterPanel.setDisabledText((String)null);
		else this.filterPanel.setDisabledText(Messages.get("desactivado"));
	}
	
	
	/**
	 * Builds a description of all filter groups; empty when the panel is disabled.
	 * 
	 * @return Filter description
	 */
	public String describeFilters() {
		StringBuilder htmlContent=new StringBuilder();
		if (this.enabled) {
			for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) htmlContent.append(g.toHtml());
		}
		return htmlContent.toString();
	}
	
	
	/**
	 * Collects filter items from all groups.
	 * 
	 * @return Vector of filter items
	 */
	public Vector collectFilterItems() {
		Vector filterItems=new Vector();
		if (this.enabled) {
			for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) filterItems.addAll(g.describeFilters());
		}
		return filterItems;
	}
	
	
	/**
	 * Sets the handler that receives the table view linked to a loaded filter.
	 * 
	 * @param l PointHandler that receives selection callbacks
	 */
	public void setResultListener(PointHandler l) {
		this.removeCurrentGroup=l;
	}
	
	
	/**
	 * Sets a listener for filter selection events.
	 * 
	 * @param l AccountChooser that receives selection callbacks
	 */
	public void setFilterListener(AccountChooser l) {
		this.filterListener=l;
		// Setting null only clears the stored listener. Groups that already exist keep their
		// previous one.
		if (l!=null)for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) g.setSelection(l);
	}
	
	
	/**
	 * Opens a listing for the current filter.
	 */
	public void openListing() {
		MenuActions.showListing(this.loadFilter,this.getAllRows());
	}
	
	
	/**
	 * Adds a new empty group and selects it in the result panel.
	 */
	public void addGroupAndSelect() {
		this.createGroup();
		// The new group is the last one, so its view sits at index size-1.
		this.filterPanel.tabbedPane.setSelectedIndex(this.filterGroups.size()-1);
		filterPanel.getComponent().updateUI();
	}
	
	/**
	 * The stored-filter lines of the panel, as gatherRows builds them; the name the search dialog
	 * uses when it keeps the last query of a table.
	 */
	public Vector exportRows() {
		return gatherRows();
	}

	/**
	 * The single-condition filter nodes of every group (those with a condition, not the group
	 * nodes), for the search dialog's hand-over to the source search.
	 */
	public Vector getConditions() {
		Vector result=new Vector();
		if (this.enabled) {
			for (FieldBinder g:(Vector<FieldBinder>)this.filterGroups) {
				for (FilterNode n:(Vector<FilterNode>)g.collectMatches(new FilterList(),true)) {
					if (n.expression!=null) result.add(n);
				}
			}
		}
		return result;
	}

	/**
	 * Puts the keyboard focus in the free-text box of the selected group.
	 */
	public void activate() {
		((FieldBinder)this.filterGroups.elementAt(Math.max(0,this.filterPanel.getSelectedIndex()))).activate();
	}

	public String firstGroupText() {
		return ((FieldBinder)this.filterGroups.firstElement()).input.getText();
	}

	/**
	 * The panel to place in a window: the filter groups with their result tabs.
	 */
	public ResultTabsPanel getFilterView() {
		return getFilterPanel();
	}

	/**
	 * The filter nodes the panel sets now (groups, external records, duplicates and the role's
	 * window rows), for loading the records.
	 */
	public Vector getCurrentFilter() {
		return getAllRows();
	}

	/**
	 * The filter nodes the panel sets now; the name the record views use for getCurrentFilter when
	 * they load or relink records.
	 */
	public Vector getFilterRows() {
		return getAllRows();
	}

	/**
	 * The [label, value] pairs that describe the filter, for the headings of printed listings.
	 */
	public Vector getFilterItems() {
		return collectFilterItems();
	}

	/*
	 * The panel's members under the names its users call them by.
	 */

	/** The filter nodes the panel sets now, as getAllRows. */
	public Vector getFilters() {
		return getAllRows();
	}

	/** The filter nodes the panel sets now, as getAllRows. */
	public Vector getFilter() {
		return getAllRows();
	}

	/** The filter nodes the panel sets now, as getAllRows. */
	public Vector getSelectedRows() {
		return getAllRows();
	}

	/** The filter nodes the panel sets now, for the distribution report, as getAllRows. */
	public Vector collectFilterRows() {
		return getAllRows();
	}

	/** The filter nodes seen from the table the given path leads from, as getFilteredRows. */
	public Vector buildFilters(FilterList filters) {
		return getFilteredRows(filters);
	}

	/** The filter nodes seen from the table the given path leads from, as getFilteredRows. */
	public Vector toFilterNodes(FilterList filters) {
		return getFilteredRows(filters);
	}

	/** Shows the given filter nodes in the panel, as applyFilterRows. */
	public void setFilters(Vector rows) {
		applyFilterRows(rows);
	}

	/** Shows the given starting filter nodes in the panel, as applyFilterRows; the name the control windows use. */
	public void setFixedFilters(Vector rows) {
		applyFilterRows(rows);
	}

	/** Shows the given filter nodes in the panel, as applyFilterRows. */
	public void setFilterRows(Vector rows) {
		applyFilterRows(rows);
	}

	/** Adds filter nodes to the first group, as updateFirstGroup. */
	public void addFilters(Vector rows) {
		updateFirstGroup(rows);
	}

	/** Rebuilds the panel from stored lines, as loadRows. */
	public void load(Vector rows) {
		loadRows(rows);
	}

	/** Rebuilds the panel from the stored lines of a favourite filter, as loadRows. */
	public void select(Vector rows) {
		loadRows(rows);
	}

	/** Deletes the stored filter with the given identifier after confirmation, as deleteRecord. */
	public void remove(LongValue identifier) {
		deleteRecord(identifier);
	}

	/** Clears the filter (removes the selected group, or empties the last one), as removeGroup. */
	public void removeCurrentGroup() {
		removeGroup();
	}

	/** The description of all groups as HTML, as describeFilters. */
	public String toHtml() {
		return describeFilters();
	}

	/** The description of all groups as HTML, as describeFilters. */
	public String getFilterHtml() {
		return describeFilters();
	}

	/** The description of all groups as HTML, as describeFilters. */
	public String getFilterSummary() {
		return describeFilters();
	}

	/** The [label, value] pairs that describe the filter, as collectFilterItems. */
	public Vector describe() {
		return collectFilterItems();
	}

	/** The [label, value] pairs that describe the filter, as collectFilterItems. */
	public Vector getKeys() {
		return collectFilterItems();
	}

	/** The records found by the duplicates search, grouped by value, as groupDuplicates. */
	public Vector getDuplicates() {
		return groupDuplicates();
	}

	/**
	 * Whether the duplicates filter or the quick filter is on: their records do not stand as
	 * conditions a caller can extend.
	 */
	public boolean hasModifiedGroup() {
		return this.addNewGroup||this.getFirstGroupName;
	}

	/** The name of the table the panel filters. */
	public String getName() {
		return this.loadFilter.getTableName();
	}

	/** Sets the window's record picker, as setFilterListener. */
	public void setChooser(AccountChooser chooser) {
		setFilterListener(chooser);
	}

	/** The result tabs panel, as getFilterPanel. */
	public ResultTabsPanel getPanel() {
		return getFilterPanel();
	}

	/** The result tabs panel, as getFilterPanel. */
	public ResultTabsPanel getComponent() {
		return getFilterPanel();
	}

	/** The result tabs panel, as getFilterPanel. */
	public ResultTabsPanel getContainer() {
		return getFilterPanel();
	}

	/** The result tabs panel, as getFilterPanel. */
	public ResultTabsPanel getTitledPanel() {
		return getFilterPanel();
	}

	/** Puts the keyboard focus in the selected group, as activate. */
	public void requestFocus() {
		activate();
	}

	/**
	 * Tells the listener (with a null event) each time the filter changes, the way the focus
	 * listeners are told.
	 */
	public void addActionListener(ActionListener listener) {
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listener.actionPerformed(null);
			}
		});
	}
}
