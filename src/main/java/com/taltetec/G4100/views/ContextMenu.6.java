package com.taltetec.G4100.views;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.CatalogBase;
import com.taltetec.G4100.core.tables.ChangeLog;
import com.taltetec.G4100.gui.panels.HelpLabel;
import com.taltetec.G4100.gui.panels.TabbedListPanel;
import com.taltetec.G4100.gui.panels.WatermarkedPanel;
import com.taltetec.G4100.app.pagedmenu.MenuItem;
import com.taltetec.G4100.app.pagedmenu.PagedMenu;
import com.taltetec.G4100.app.picker.PickerField;
import com.taltetec.G4100.app.ui.field.BaseField;
import com.taltetec.G4100.app.ui.field.CodeSearchPanel;
import com.taltetec.G4100.app.ui.field.DateInputPanel;
import com.taltetec.G4100.app.ui.field.RecordSearchPanel;
import com.taltetec.G4100.app.editor.TicketLinesBase;
import com.taltetec.G4100.app.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.search.AccountSearch;
import com.taltetec.G4100.app.search.RecordSearchDialog;
import com.taltetec.G4100.app.search.SearchDialog;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.gui.theme.ThemeManager;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.DateTime;
import com.taltetec.G4100.core.datetime.IntValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.SearchResult;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.TimeOfDay;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.field.CheckField;
import com.taltetec.G4100.core.field.DateField;
import com.taltetec.G4100.core.field.DecimalField;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.ImageField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.field.NumberField;
import com.taltetec.G4100.core.field.ReferenceField;
import com.taltetec.G4100.core.field.RelationField;
import com.taltetec.G4100.core.filter.FilterCondition;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class ContextMenu implements DataSource, CloseGuard{
    
    /** The external controller. */
    AccountChooser controller =null;
    
    /** The mode. */
    public int mode=0;
    
    /** The source. */
    AttachmentBaseTable source;
    
    /** The panel. */
    TabbedListPanel panel;
    
    /** The actions. */
    Vector actions;
    
    /** The selection. */
    Vector selection;

    /** The bindings. */
    protected Vector bindings;
    
    /** The selection2. */
    public SortableTable selection2;
    
    /** The selected record. */
    LongValue selectedRecord;
    
    public void showContextMenu(){
        
        PagedMenu menu = new PagedMenu(false,ThemeManager.MenuLabels.secondary,ThemeManager.MenuLabels.primary);
        Vector actions= new Vector();
        for(int i=0;i<this.actions.size();i++){
           
            // Only stored list fields whose source is an attachment table get a menu item; every
            // other field is left out.
            if(((BaseField)this.actions.elementAt(i)).getBinding().field.isStored()){
                if(((BaseField)this.actions.elementAt(i)).getBinding().field instanceof ListField && ((ListField) ((BaseField)this.actions.elementAt(i)).getBinding().field).getSource() instanceof AttachmentBaseTable){
                    // The last argument is true exactly when this field's picker is open, and
                    // choosing the item then closes that picker instead of opening it.
                    MenuItem action= new MenuItem(((BaseField)this.actions.elementAt(i)).getBinding().field.getDisplayName(),((BaseField)this.actions.elementAt(i)).getBinding().field.getDisplayName(),true,(this.actions.elementAt(i) instanceof RecordSearchPanel && ((RecordSearchPanel)this.actions.elementAt(i)).isPickerActive()) || (this.actions.elementAt(i) instanceof CodeSearchPanel && ((CodeSearchPanel)this.actions.elementAt(i)).hasPicker()));
                    // The loop index is copied into a final local so the lambda can capture it.
                    final int index_temp=i;
                    action.action=(ae)->{
                        if((this.actions.elementAt(index_temp) instanceof RecordSearchPanel && ((RecordSearchPanel)this.actions.elementAt(index_temp)).isPickerActive())
                                || (this.actions.elementAt(index_temp) instanceof CodeSearchPanel && ((CodeSearchPanel)this.actions.elementAt(index_temp)).hasPicker()))
                        { //close tab
                            // recordId holds the tab index of this field's picker. Removing a tab
                            // shifts the later tabs down by one, so every recordId above the
                            // removed one is decremented below.
                            panel.tabs.removeTab(((int)((BaseField)this.actions.elementAt(index_temp)).getComponent().recordId));
                            //readjust recordIDs
                            for(int i1=0;i1<this.actions.size();i1++){
                                // Fields whose picker was never opened have no recordId and are
                                // left alone.
                                if (((BaseField) this.actions.elementAt(i1)).getComponent().recordId != null) {
                                if(((int)((BaseField)this.actions.elementAt(i1)).getComponent().recordId> (int)((BaseField)this.actions.elementAt(index_temp)).getComponent().recordId)){
                                    ((BaseField)this.actions.elementAt(i1)).getComponent().recordId= ((int)((BaseField)this.actions.elementAt(i1)).getComponent().recordId)-1;
                                }
                                }
                            }
                            if(this.actions.elementAt(index_temp) instanceof RecordSearchPanel)
                            ((RecordSearchPanel)this.actions.elementAt(index_temp)).clearPicker();
                            else if(this.actions.elementAt(index_temp) instanceof CodeSearchPanel)
                            ((CodeSearchPanel)this.actions.elementAt(index_temp)).clearPicker();
                            ((BaseField)this.actions.elementAt(index_temp)).setEnabledState(true);
                        }
                        else{
                            // Opening a picker needs access level 4 on the list's source table;
                            // below that the user gets a sound and an error with help topic 4308.
                            if(((AttachmentBaseTable)(((ListField)((BaseField)this.actions.elementAt(index_temp)).getBinding().field).getSource())).getAccessLevel()<4){
                                SpeechUtil.playSound("mal.wav");
                                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),4308);
                                return;
                            }
                            if(this.actions.elementAt(index_temp) instanceof RecordSearchPanel){
                                // The current key is read before the picker opens so the picker
                                // can be positioned on the same record.
                                LongValue line=((RecordSearchPanel)this.actions.elementAt(index_temp)).buildResult().getKey();
                                ((BaseField)this.actions.elementAt(index_temp)).getComponent().recordId=this.panel.tabs.addTab(((BaseField)this.actions.elementAt(index_temp)).getBinding().field.getDisplayName(),((RecordSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).getView());
                                ((RecordSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).select(line);
                            }
                            else if(this.actions.elementAt(index_temp) instanceof CodeSearchPanel){
                                LongValue line=((CodeSearchPanel)this.actions.elementAt(index_temp)).getSelection().getKey();
                                ((BaseField)this.actions.elementAt(index_temp)).getComponent().recordId=this.panel.tabs.addTab(((BaseField)this.actions.elementAt(index_temp)).getBinding().field.getDisplayName(),((CodeSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).getView());
                                ((CodeSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).select(line);
                            }
                            ((BaseField)this.actions.elementAt(index_temp)).setEnabledState(false);
                            panel.showTab(((int)((BaseField)this.actions.elementAt(index_temp)).getComponent().recordId));
                        }
                        
                        // Runs after both closing and opening so the reference items match the new
                        // set of tabs.
                        buildReferenceItems();
                    };
                    actions.add(action);
                }
            }
        }
        menu.setRoot(actions);
        // The menu opens 10 pixels up and left of the pointer over the panel's view.
        menu.show(panel,panel.getView().getMousePosition().x-10,panel.getView().getMousePosition().y-10);
    }
    
    /**
  * Adds the change listener.
  *
  * @param element the element
  */
 public void addChangeListener(TicketLinesBase element){
        bindings.add(element);
    }
    
    /**
 * Gets the panel.
 *
 * @return the panel
 */
public TabbedListPanel getPanel(){
        return this.panel;
    }
    
    /**
 * Open records.
 */
public void openRecords(){
        Vector records=null;
        // Mode 1 lists only the first selected key, and mode 3 lists the current page keys but
        // stops if there are none. Mode 2 never lists, and any other mode passes null records.
        if(mode==1){
            records= new Vector();
            records.add((LongValue)selection.firstElement());
        }
        else if(mode==3){
            records=selection2.getPageKeys();
            if(records.size()==0)return;
        }
        else if(mode==2){
            return;
        }
        MenuActions.showListing(source, records);
    }

    /**
 * Restore data.
 */
public void restoreData(){
        // Restoring needs access level 4 or higher and a source that logs its changes; otherwise
        // this returns without a message.
        if(source.getAccessLevel()<4){
            return;
        }
        if(source.logChanges==false){
            return;
        }
        Vector records=null;
        if(mode==1){
            records= new Vector();
            records.add((LongValue)selection.elementAt(0));
        }
        else if(mode==3){
            records=selection2.getPageKeys();
        }
        // In mode 2, or with an empty page, there are no records, so nothing is restored.
        if(records==null ||records.size()==0){
            return;
        }
        if(Dialogs.confirmDelicateAction(Messages.get("restaurarDatos"))!=0){
            return;
        }
        final ChangeLog log= new ChangeLog(source);
        Vector orders= source.getConditions(true);
        // The first condition from getConditions is dropped and never offered as a restorable
        // field.
        orders.removeElementAt(0);
        PickerField filterPanel=new PickerField(orders,false);
        DateInputPanel datePanel= new DateInputPanel(new FilterCondition(log.getColumn(7)));
        WatermarkedPanel panel= new WatermarkedPanel();
        panel.setContentLayout(new GridBagLayout());
        panel.addContent(filterPanel.getContainer(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        panel.addContent(new HelpLabel(Messages.get("fechaDeValor")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        panel.addContent(datePanel.getInputView(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        int result=Dialogs.confirmPanel(panel, Messages.get("restaurarDatos"));
        if(result!=0){
            return;
        }
        // The restore stops silently when no column was chosen, when the filter has more than one
        // value, or when its single value is not an equality test.
        if(filterPanel.getSelected()==null || filterPanel.getSelected().column==null){
            return;
        }
        // More than one criteria value is not handled, so the restore ends here without a message.
        if(filterPanel.getSelected().criteria.getValues().size()>1){return;}
        if(filterPanel.getSelected().criteria.getValues().size()==1 && filterPanel.getSelected().criteria.isEquality()==false){
            return;
        }
        if(datePanel.isEmpty()){
            return;
        }
        final FilterCondition filter= filterPanel.getSelected();
        // Computed fields are not stored, so there is nothing to write back.
        if(filter.column.isStored()==false){
            Dialogs.showError(Messages.get("esteCampoEsCalculado"));
            return;
        }
        final DateTime date= datePanel.getDate();
        final ProgressDialog progressDialog= new ProgressDialog(Messages.get("restaurarDatos"),false,true);
        progressDialog.open();
        final Vector finalRecords=records;
        new Thread(()->{
            final Field field=filter.column;
            // Exactly one equality value means the chosen field is a linked one and its owner
            // table is restored; no value means the field belongs to the source table.
            if(filter.criteria.getValues().size()==1){
            // look up the logged values of the field for every selected record
            final Vector fields= new Vector();
            fields.add(new FilterCondition(log.getColumn(4)));
            fields.add(new FilterCondition(log.getColumn(2)));
            final Vector filters= new Vector();
            filters.add(new FilterNode(new FilterCondition(log.getColumn(0)),new LongValue(0L)));
            filters.add(new FilterNode(new FilterCondition(log.getColumn(7)),date,3));
            filters.add(new FilterNode(new FilterCondition(log.getColumn(3)),new TextValue(field.getOwner().getLabel()+" - "+field.getDisplayName())));
            filters.add(new FilterNode(new FilterCondition(log.getColumn(1)),new TextValue(field.getOwner().getName())));
            final Vector finalFields= new Vector();
            finalFields.add(field);
            progressDialog.setProgress(finalRecords.size());
            for(final LongValue index:(Vector<LongValue>)finalRecords){
                ((FilterNode)filters.elementAt(0)).value=index;
                // Rows are ordered by log column 7 ascending, so for each target record the
                // earliest matching entry comes first; with limit 0 every matching row is
                // returned.
                Vector rows=(Vector)DatabaseSession.getInstance().queryOrderedFull(log, fields, filters, 0, new FilterCondition(log.getColumn(7)), SortOrder.ASCENDING, false);
                // each target record is written once, from its first matching log entry
                HashSet hash= new HashSet();
                for(Vector row:(Vector<Vector>)rows){
                    try{
                        LongValue value=(LongValue)row.get(1);
                        // Rows with a null target key are skipped, and so are targets already
                        // written from an earlier row. The key in row element 1 comes from log
                        // column 2.
                        if(value.isNull() || hash.contains(value.longValue()))continue;
                        Value val=(Value)row.elementAt(0);
                        // The log stores values as text, so each field type parses the text back
                        // into the value class it is written with. A reference field becomes true
                        // only when the text equals the localized "si" message.
                        if(field instanceof ReferenceField){
                            val= new BooleanValue(val.asText().equals(Messages.get("si")));
                        }
                        else if(field instanceof NumberField){
                            val=FixedPointMath.parseCents(val.asText(), ((NumberField)field).getDecimals());
                        }
                        else if(field instanceof DecimalField){
                            val=FixedPointMath.parseMicros(val.asText(), ((DecimalField)field).getPrecision());
                        }
                        else if(field instanceof RelationField){
                            val=new IntValue(Integer.parseInt(val.asText()));
                        }
                        else if(field instanceof ImageField){
                            val=new CalendarDate(val.asText());
                        }
                        else if(field instanceof CheckField){
                            val=new DateTime(val.asText());
                        }
                        else if(field instanceof DateField){
                            val=new TimeOfDay(val.asText());
                        }
                        else if(field instanceof ListField){
                            val=new LongValue(Long.parseLong(val.asText()));
                        }
                        Vector vs= new Vector();
                        vs.add(val);
                        // The write goes to the field's owner table, keyed by the linked record
                        // from the log, not to the selected record itself.
                        DatabaseSession.getInstance().updateLinks(field.getOwner(), value, finalFields, vs);//set the first available value
                        hash.add(value.longValue());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Progress advances once per selected record. Cancelling is checked between
                // records, so the current record always finishes, and a cancelled run returns
                // without refreshing the view.
                progressDialog.reset();
                if(progressDialog.isCancelled()){
                    progressDialog.close();
                    return;
                }
            }
            }
            else{
                final Vector fields= new Vector();
                fields.add(new FilterCondition(log.getColumn(4)));
                final Vector filters= new Vector();
                filters.add(new FilterNode(new FilterCondition(log.getColumn(0)),new LongValue(0L)));
                filters.add(new FilterNode(new FilterCondition(log.getColumn(7)),date,3));
                filters.add(new FilterNode(new FilterCondition(log.getColumn(3)),new TextValue(field.getDisplayName())));
                // This branch looks up entries by display name alone with an empty owner name,
                // unlike the linked-field branch, which uses the owner label and name.
                filters.add(new FilterNode(new FilterCondition(log.getColumn(1)),new TextValue("")));
                final Vector finalFields= new Vector();
                finalFields.add(field);
                progressDialog.setProgress(finalRecords.size());
                for(final LongValue index:(Vector<LongValue>)finalRecords){
                    ((FilterNode)filters.elementAt(0)).value=index;
                    // With limit 1 only the earliest matching entry is fetched, and it is written
                    // back to the selected record in the source table.
                    Vector rows=(Vector)DatabaseSession.getInstance().queryOrderedFull(log, fields, filters, 1, new FilterCondition(log.getColumn(7)), SortOrder.ASCENDING, false);
                    if(rows.size()>0){
                        try{
                            Value val=(Value)((Vector)rows.elementAt(0)).elementAt(0);
                            if(field instanceof ReferenceField){
                                val= new BooleanValue(val.asText().equals(Messages.get("si")));
                            }
                            else if(field instanceof NumberField){
                                val=FixedPointMath.parseCents(val.asText(), ((NumberField)field).getDecimals());
                            }
                            else if(field instanceof DecimalField){
                                val=FixedPointMath.parseMicros(val.asText(), ((DecimalField)field).getPrecision());
                            }
                            else if(field instanceof RelationField){
                                val=new IntValue(Integer.parseInt(val.asText()));
                            }
                            else if(field instanceof ImageField){
                                val=new CalendarDate(val.asText());
                            }
                            else if(field instanceof CheckField){
                                val=new DateTime(val.asText());
                            }
                            else if(field instanceof DateField){
                                val=new TimeOfDay(val.asText());
                            }
                            else if(field instanceof ListField){
                                val=new LongValue(Long.parseLong(val.asText()));
                            }
                            Vector vs= new Vector();
                            vs.add(val);
                            DatabaseSession.getInstance().updateLinks(source, index, finalFields, vs);
                        }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                progressDialog.reset();
                if(progressDialog.isCancelled()){
                    progressDialog.close();
                    return;
                }
                }
                
            }
            progressDialog.close();
            // The refresh runs on the Swing event thread because this code runs on a worker
            // thread.
            SwingUtilities.invokeLater(()->{
                refresh();
            });
        }).start();
          
        
    }

    /**
 * Choose filter.
 */
public void chooseFilter(){
        Vector filters=new Vector();
        // Controller filters are added only for base tables, so other sources search without them.
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        SearchResult found=AccountSearch.show((CatalogBase)source,filters);
        // A null result means the search was cancelled and nothing is loaded.
        if(found!=null)
        loadRecord(found.getRange());
    }
    
    /**
 * Sets the filter visible.
 *
 * @param value true for visible
 */
public void setFilterVisible(boolean value){
        panel.setFilterVisible(value);
        // References are updated after the layout changes so they follow the panel's new visible
        // parts.
        updateReferences();
    }
    
    /**
 * Sets the totals visible.
 *
 * @param value true for visible
 */
public void setTotalsVisible(boolean value){
    panel.setTotalsVisible(value);
    updateReferences();
    }
    
    /**
 * Show sort dialog.
 */
public void showSortDialog(){
        Vector filters=new Vector();
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        SearchResult found=RecordSearchDialog.show(source,filters);
        if(found!=null)
        loadRecord(found.getRange());
        
    }
    
    /**
 * Show find dialog.
 */
public void showFindDialog(){
        Vector filters=new Vector();
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        SearchResult found=SearchDialog.show(source,filters,false);
        if(found!=null)
        loadRecord(found.getRange());
    }
    
    /**
 * Show find dialog.
 */
public void showFindAllDialog(){
        Vector filters=new Vector();
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        SearchResult found=SearchDialog.show(source,filters,true);
        if(found!=null)
        loadRecord(found.getRange());
    }
   
}
