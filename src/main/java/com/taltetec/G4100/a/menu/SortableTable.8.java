package com.taltetec.G4100.a.menu;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.elements.ElementFactory;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.selection.SelectionMenu;
import com.taltetec.G4100.app.sound.SpeechUtil;
import com.taltetec.G4100.app.view.ViewSettings;
import com.taltetec.G4100.core.expr.FilterNode;
import com.taltetec.G4100.core.fields.CodeField;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.fields.LookupField;
import com.taltetec.G4100.core.fields.TextField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.CalendarView;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.util.Vector;
import javax.swing.SortOrder;

public class SortableTable {

// fields

	DatabaseSession engine;
	int selectedIndex = -1;
	int rowCount = 0;
	int pageCount;
	Section section;
	public Vector rowData;
	public Vector visibleColumns;
	public DataTablePanel2 grid;
	WatermarkedPanel dataModel;
	PagingPanel columns;
	public int selectedIndex2 = -1;
	SelectionMenu columnModel;
	Vector columnNames2;
	int pageNumber = 1;
	DoubleClickCellListener handler;
	boolean loaded = false;
	Vector records = new Vector();
	Vector cache2;
	Vector fallbackRows = null;
	boolean dirty2 = false;
	boolean closed = false;
	Vector changeListeners = new Vector();
    ReferenceValue currentResult = null;
    Vector defaultCodes;
    CalendarView childPanel = null;
    ViewSettings viewSettings = null;
    public FilterCondition anchorField = null;

// mode

    int mode = 0;
    public CalendarDate currentValue = new CalendarDate(true);
    FilterCondition fixedFilter = null;

// code

	public void moveNext() {
		// modo 0: paginado; otros modos: avance de fecha
		if (mode == 0) {
        	// A selectedIndex of -2 jumps straight to the last page, pageCount - 2, rather than
        	// stepping forward.
        	if (selectedIndex == -2) {
				selectedIndex = pageCount - 2;
                refreshView();
            } else {
            	// Pages are indexed so that the last one is pageCount - 2; with pageCount 5, the
            	// index stops at 3 and further calls do nothing.
            	if (selectedIndex < pageCount - 2) {
					selectedIndex++;
	                refreshView();
                }
            }
        } else {
        	// Modes 5 and above ignore this call; modes 1, 2 and 4 step by a month, a week and a
        	// day.
        	if (mode < 5) {
				if (mode == 1) {
    	            currentValue = currentValue.plusMonths(1);
                } else if (mode == 2) {
        	        currentValue = currentValue.plusDays(7);
	            } else if (mode == 4) {
                	currentValue = currentValue.plusDays(1);
    	        }
				if (mode != 3) {
					removeRecords(records);
                } else {
					// Mode 3 advances by however many days the calendar panel shows and redraws
					// that panel, instead of reloading the records.
					currentValue = currentValue.plusDays(childPanel.getVisibleDays());
                    childPanel.refresh();
                }
            }
        }
	}

	public void findValue() {
    	if (mode == 0) {
			// In paging mode this jumps to the last page and skips the refresh when already there.
			if (selectedIndex != pageCount - 2) {
		    	selectedIndex = pageCount - 2;
                refreshView();
            }
        } else {
        	// Nothing is searched when there are no rows; an empty result only plays a sound.
        	if (mode < 5 && rowCount > 0) {
	    		Vector criteria = new Vector();
		    	criteria.add(anchorField);
			    // The list is cloned so the extra date condition added below does not stay in
			    // fallbackRows for later queries.
			    Vector rows = (Vector)fallbackRows.clone();
    			rows.add(new FilterNode(anchorField, new CalendarDate("01-01-1900"), 3));
	    		// Sorting the anchor column in descending order puts its greatest value in the
	    		// first row, which becomes the new current date.
	    		Vector found = engine.querySorted(section, criteria, rows, 1, (FilterCondition)criteria.firstElement(), SortOrder.DESCENDING, false);
		    	if (found.size() > 0) {
                	// The anchor cell may hold a date or another value, so other values are
                	// converted to a date through their text.
                	if (((Vector)found.firstElement()).firstElement() instanceof CalendarDate) {
	    	            currentValue = (CalendarDate)((Vector)found.firstElement()).firstElement();
                    } else {
                        currentValue = new CalendarDate(((Value)((Vector)found.firstElement()).firstElement()).asString());
    	            }
					removeRecords(records);
			    } else {
					SpeechUtil.playSound("mal.wav");
                }                
        	}
    	}
	}
    
    public void applyToSelection() {
		Vector pageKeys;
    	// With a selection column, only the selected records are used, and an empty selection
    	// stops here with a message; otherwise every row is used.
    	if (selectedIndex2 > -1) {
    		pageKeys = getPageKeys();
	    	if (pageKeys.size() == 0) {
            	Dialogs.showInfo(Messages.get("noHayNingunaFichaSeleccionada"));
            	return; 
        	}
    	} else {
			pageKeys = getAllRows();
        }
		ComboField combo = new ComboField();
        Vector attachments = new Vector();
        // Item 0 is the section itself; items 1 and up are the attachment columns, in
        // visibleColumns order.
        attachments.add(section.getTitle());
        for (int t = 1; t < visibleColumns.size(); t++) {
	    	if (((FilterCondition)visibleColumns.elementAt(t)).column instanceof ListField &&
				((ListField)((FilterCondition)visibleColumns.elementAt(t)).column).getTargetTable() instanceof AttachmentBaseTable) {
		        // From selectedIndex2 onward, the header list holds one extra column, so the name
		        // is read one position further on.
		        if (selectedIndex2 != -1 && t >= selectedIndex2) {
					attachments.add((String)columnNames2.elementAt(t + 1));
		        } else {
                    attachments.add((String)columnNames2.elementAt(t));
        		}
	    	}
        }
		combo.addItems(attachments);
        if (Dialogs.confirmPanel(combo, Messages.get("campo")) == 0) {
	    	if (combo.getSelectedIndex3() != 0) {
                FilterCondition filter = null;
                int u = 1;
                // This loop must use the same test as the one that filled the combo, because u
                // counts only matching columns so it lines up with the chosen item.
                for (int t = 1; t < visibleColumns.size(); t++) {
			    	if (((FilterCondition)visibleColumns.elementAt(t)).column instanceof ListField &&
						((ListField)((FilterCondition)visibleColumns.elementAt(t)).column).getTargetTable() instanceof AttachmentBaseTable) {
				        if (combo.getSelectedIndex3() == u) {
    	                    filter = (FilterCondition)visibleColumns.elementAt(t);
                            break;
        	            }
            	        u++;
	    			}
        		}
                if (filter != null) {
					Vector columns = new Vector();
	    	        columns.add(filter);
					Vector criteria = new Vector();
                    criteria.add(new FilterNode(new FilterCondition(section.getKeyColumn()), pageKeys));
    		        Vector criteria2 = new Vector();
					// Targets that are BaseTable are matched on their numeric keys; other
					// attachment tables are matched on their names.
					if ((((ListField)filter.column).getTargetTable()) instanceof BaseTable) {
    	    			Vector rows = DatabaseSession.getInstance().queryOrderedLimited(section, columns, criteria, 0, null, null, false);
		    			Vector longs = new Vector();
		    			for (int t = 0; t < rows.size(); t++) {
        			    	longs.add((LongValue)((Vector)rows.elementAt(t)).elementAt(0));
		    			}
                        criteria2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)((ListField)filter.column).getTargetTable()).getKeyColumn()), longs));
                    } else {
						Vector rows = DatabaseSession.getInstance().queryOrderedLimited(section, columns, criteria, 0, null, null, true);
		    			StringBuilder sb = new StringBuilder();
	    				for (int t = 0; t < rows.size(); t++) {
	    	            	sb.append(((ReferenceValue)((Vector)rows.elementAt(t)).elementAt(0)).getKey().asString()).append(", ");
	    				}
                		// Drops the trailing ", "; for keys 7 and 9, "7, 9, " becomes "7, 9".
                		if (sb.length() > 0) {
		                	sb = new StringBuilder(sb.substring(0, sb.length() - 2));
		                }
                        criteria2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)((ListField)filter.column).getTargetTable()).getNameColumn()),
                                        new TextValue(sb.toString()), 5));
                    }
                    MenuActions.openFiltered((AttachmentBaseTable)((ListField)filter.column).getTargetTable(), criteria2, ((ListField)filter.column).getTargetTable() instanceof BaseTable);
    			}
            } else {
            	// Attachment sections that are not BaseTable are reopened filtered by name; all
            	// others are filtered by key.
            	if (section instanceof AttachmentBaseTable && !(section instanceof BaseTable)) {
					Vector columns = new Vector();
    		        columns.add(new FilterCondition(((AttachmentBaseTable)section).getNameColumn()));
		    		Vector criteria = new Vector();
			    	criteria.add(new FilterNode(new FilterCondition(section.getKeyColumn()), pageKeys));
                	Vector rows = DatabaseSession.getInstance().queryFromStart(section, columns, criteria);
                    StringBuilder names = new StringBuilder();
                   	for (Vector row : (Vector<Vector>) rows) {
                        names.append(((Value)row.firstElement()).asString()).append(", ");
                    }
                    Vector criteria2 = new Vector();
                	criteria2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)section).getNameColumn()),
                                    new TextValue(names.toString()), 5));
					MenuActions.openFiltered(section, criteria2, false);
    	        } else {
            		Vector criteria = new Vector();
		    		criteria.add(new FilterNode(new FilterCondition(section.getKeyColumn()), pageKeys));
        			MenuActions.openFiltered(section, criteria, true);
        		}
	    	}
		}
	}
    
// load

	public void setActive(boolean b, boolean removeFilters) {
		// Only the current session changes the filter state.
		if (engine.equals(DatabaseSession.getInstance())) {
			loaded = b;
			if (b) {
		    	Vector columns = new Vector();
    			Vector types = new Vector();
	    		// With a fixed filter, no column is offered, and filters are enabled with empty
	    		// lists.
	    		if (fixedFilter == null) {
		    		// Column 0 is never offered as a filter.
		    		for (int t = 1; t < visibleColumns.size(); t++) {
			            // columnas que admiten filtro
			        	if (((FilterCondition)visibleColumns.elementAt(t)).column != null &&											   
	        			    (currentResult == null ||
	                         (!(((FilterCondition)visibleColumns.elementAt(t)).column instanceof LookupField) ||
	                          !((LookupField)((FilterCondition)visibleColumns.elementAt(t)).column).multiple) &&
	                         (!(((FilterCondition)visibleColumns.elementAt(t)).column instanceof TextField) ||
	                          !((TextField)((FilterCondition)visibleColumns.elementAt(t)).column).trimmed)) &&
					        ((FilterCondition)visibleColumns.elementAt(t)).column.isEditable() &&
                            ((FilterCondition)visibleColumns.elementAt(t)).criteria.copy().size() == 0 &&
							!(((FilterCondition)visibleColumns.elementAt(t)).column instanceof CodeField) &&
                            !cache2.contains(visibleColumns.elementAt(t)) &&
                            (!(section instanceof BaseTable) || ((FilterCondition)visibleColumns.elementAt(t)).column != ((BaseTable)section).getOwnerField())) {
					        // The grid index moves one to the right when a selection column is
					        // shown.
					        columns.add(t + (selectedIndex2 > -1 ? 1 : 0));
    						types.add(ElementFactory.createElementSimple((FilterCondition)visibleColumns.elementAt(t)).getElements().firstElement());
        					if (((FilterCondition)visibleColumns.elementAt(t)).column instanceof ListField &&
					            ((ListField)((FilterCondition)visibleColumns.elementAt(t)).column).getKind() > 0) {
                                // List fields whose kind is above 0 pass the test but are taken
                                // out again, so they never get a filter.
                                columns.removeElementAt(columns.size() - 1);
	    						types.removeElementAt(types.size() - 1);                            
		                    }
			            }
			        }
	    		}
	    		grid.enableFilters(columns, types);
			} else {
	    		grid.disableFilters();
			}
            // Clearing the filters happens whether they were just enabled or disabled.
            if (removeFilters) {
	    	    grid.clearFilters();
    	    }
		} else {
	    	// otra sesión de base de datos: solo se bloquea la edición
    		columns.setEditable(false);
    	}
	}

}
