package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.app.callbacks.PointHandler;
import com.taltetec.G4100.app.handlers.Handler;
import com.taltetec.G4100.app.options.ViewOptions;
import com.taltetec.G4100.app.picker.PickerField;
import com.taltetec.G4100.app.reports.ReportBuilder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.model.datetime.CurrencyValue;
import com.taltetec.G4100.model.datetime.DecimalValue;
import com.taltetec.G4100.model.datetime.IntValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.model.field.CheckField;
import com.taltetec.G4100.model.field.DecimalField;
import com.taltetec.G4100.model.field.Field;
import com.taltetec.G4100.model.field.ImageField;
import com.taltetec.G4100.model.field.JoinField;
import com.taltetec.G4100.model.field.ListField;
import com.taltetec.G4100.model.field.LookupField;
import com.taltetec.G4100.model.field.NumberField;
import com.taltetec.G4100.model.field.RelationField;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.tables.Place;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CalendarView;
import com.taltetec.G4100.ui.panels.DataTablePanel;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.StatusPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.ToolbarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

// This file is one section of the SortableTable class; it covers sorting, display modes and
// column layout. Members declared in other sections and used by the code here:
//   protected boolean canClose()
//   protected void onOpen()
//   private void removeRecords(Vector records)
//   private void applyDefaultSort(boolean sortFirst)
//   private void refreshSorted()
//   public void refreshColumns()
//   public WatermarkedPanel getPanel()
//   setActive(boolean, boolean)
public class SortableTable {

  Handler handler;
  int selectedIndex = -1;
  int pageSize = 1000;
  int rowCount = 0;
  int pageCount;
  Section owner;
  public Vector dataRows;
  public Vector visibleColumns;
  public DataTablePanel grid;
  WatermarkedPanel mainPanel;
  PagingPanel columns;
  public int selectedIndex2 = -1;
  ViewOptions viewOptions;
  Vector columnNames2;
  int layoutMode = 1;
  ToolbarPanel toolbar;
  StatusPanel statusPanel;
  boolean initialized = false;
  Vector records = new Vector<>();
  Section linkedSection;
  public FilterCondition sortColumn = null;
  public SortOrder sortOrder = null;
  public SortOrder secondarySortOrder = null;
  Field selectedField = null;
  ReportBuilder reportBuilder;
  TabbedPanel controller;
  boolean changed = false;
  boolean dirty = false;
  boolean enabled2 = true;
  boolean closed = false;
  boolean busy = false;
  Vector selectedRows = new Vector<>();
  Vector savedColumns;
  CalendarView childPanel = null;
  PointHandler activeFilter = null;
  WatermarkedPanel centerPanel = null;
  DrawingCanvas cellEditor = null;
  Vector childRefs = new Vector<>();
  public FilterCondition anchorField = null;
  public FilterCondition downIcon = null;
  FilterCondition dropSelection = null;
  int mode = 0;
  FilterCondition groupColumn = null;
  Vector columnModel = null;
  Vector fixedRows = null;
  public HashMap cache = null;
  public Vector extraColumns = null;
  
  private void refreshView(){
    this.columns.showPagingStatus(pageSize,rowCount,selectedIndex);
    onOpen();
  }
  
  public String getSummaryHtml(){
    // Only table mode has an HTML summary. Other modes return null.
    if (mode != 0) return null;
    StringBuilder html = new StringBuilder("<p><strong>");
    html.append(columns.getTitle());
    html.append("</strong></p>");
    html.append(grid.toHtml());
    return html.toString();
  }
  
  public JTable getTable(){
    return grid.getTable();
  }

  public void goBack(){
    if (pageCount>1){
      // pageCount - 2 is the zero-based second-to-last page. For example, 3 pages select index 1.
      // The grid steps back in every case.
      selectedIndex = pageCount-2;
      this.refreshView();
    }
    grid.pageBack();
  }
  
  final void applySortDefault(){
    // Without refresh, applySort calls refreshView instead of refreshSorted after a successful
    // sort.
    applySort(false);
  }
  
  private void applySort(boolean refresh){
    ArrayList theOrder = new ArrayList();
    int index = -1;
    for (int i=0;i<visibleColumns.size();i++){
      // There is no break, so if several columns equal sortColumn, the last one is used.
      if (((FilterCondition)visibleColumns.elementAt(i)).equals(sortColumn)) index = i;
    }
    if (index!=-1){
      // Grid column positions at or after selectedIndex2 are one higher than in visibleColumns.
      // For example, with selectedIndex2 = 2, visible index 3 sorts grid column 4.
      if (selectedIndex2!=-1 && index>=selectedIndex2) index++;
      theOrder.add(new RowSorter.SortKey(index,sortOrder));
      grid.getRowSorter().setSortKeys(theOrder);
      grid.getRowSorter().sort();
      if (refresh) this.refreshSorted();
      else this.refreshView();
    } else {
      // When sortColumn matches no visible column, the default sort is applied with the dirty
      // flag, and the sorted view is always refreshed.
      applyDefaultSort(dirty);
      this.refreshSorted();
    }
  }
  
  public void addListener(ActionListener listener) {
    grid.addActionListener(listener);
  }
  
  public void setEditing(boolean value){
    columns.editButton.setEnabled(value);
    if (!value){
      setActive(false, true);
      columns.editButton.setEditable(false);
    }
  }
  
  public void free() {
    closed = true;
    this.updateDisplay();
  }
  
  public void setBusy(boolean value){
    enabled2 = value;
    this.updateDisplay();
  }

  private void updateDisplay() {
    if (closed) columns.setEnabled(false);
    else columns.setEnabled(enabled2 || rowCount>pageSize);
    // The UI refresh is deferred to the event thread, and any failure there is ignored.
    SwingUtilities.invokeLater(()->{
      try {
        getPanel().getPanel().updateUI();
      }catch (Exception e){
      }
    });
  }
  
  public void refreshGrid() {
    grid.refresh();
  }
  
  public Section getOwner(){
    return owner;
  }
  
  public int getSelectedIndex2(){
    // -1 means the controller is unchecked.
    if (controller.isChecked()) return controller.getSelectedTabIndex();
    else return -1;
  }
  
  public void toggleSelection(){
    // canClose runs only while busy is false, and the first call sets busy.
    if (!busy){
      this.canClose();
      busy = true;
    }
    controller.setChecked(!controller.isChecked());
  }
  
  // 0 shows the table, 1 to 4 the schedule view, higher values the map view
  public void setMode(int value, boolean ignoreConditions){
    if (value==0) {
      if (childPanel!=null) childPanel.setEnabled(false);
      if (centerPanel!=null) centerPanel.setEnabled(false);
      grid.setTableVisible(true);
      mode = 0;
      this.removeRecords(records);
    } else if (value<5){
      if (anchorField==null){
        refreshColumns();
        for (FilterCondition field:(Vector<FilterCondition>)visibleColumns){
          // && binds tighter than ||. A column qualifies with no criteria items, or with exactly
          // one whose owner is this table's owner.
          if ((field.column instanceof ImageField || field.column instanceof CheckField) && (field.criteria.getItems().size()==0 || field.criteria.getItems().size()==1 && ((ListField)field.criteria.getItems().firstElement()).getOwner().equals(owner))){
            anchorField = field;
            break;
          }
        }
        // Views 3 and 4 also need an end column. It may be a RelationField but must differ from
        // the anchor.
        if ((value==3 || value==4) && anchorField!=null && dropSelection==null){
          for (FilterCondition field:(Vector<FilterCondition>)visibleColumns){
            if ((field.column instanceof ImageField || field.column instanceof CheckField || field.column instanceof RelationField) && (field.criteria.getItems().size()==0 || field.criteria.getItems().size()==1 && ((ListField)field.criteria.getItems().firstElement()).getOwner().equals(owner)) && !anchorField.equals(field)){
              dropSelection = field;
              break;
            }
          }
        }
      }
      // With no usable start column, or when asked to ignore the found ones, the user picks the
      // columns. Confirming (result 0) re-enters with ignoreConditions false, and any exception
      // falls back to table mode.
      if (anchorField==null || ignoreConditions){
        try {
          if (anchorField==null) columns.configButton.setEditable(true);
          // From here on, `columns` is this local vector and shadows the paging panel field of the
          // same name.
          Vector columns = new Vector();
          columns.add(new ImageField(owner,"","",null));
          columns.add(new CheckField(owner,"","",null));
          PickerField startPicker = new PickerField(owner.buildRowsForFiltered(false, null, columns), false);
          startPicker.setSelected(anchorField);
          columns = new Vector();
          columns.add(new ImageField(owner,"","",null));
          columns.add(new CheckField(owner,"","",null));
          columns.add(new RelationField(owner,"","",1));
          PickerField endPicker = new PickerField(owner.buildRowsForFiltered(false, null, columns), true);
          endPicker.setSelected(dropSelection);
          WatermarkedPanel conditionsPanel = new WatermarkedPanel();
          conditionsPanel.setLayout(new GridBagLayout());
          if (value==3 || value==4){
            conditionsPanel.addComponent(new HelpLabel(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase()),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            conditionsPanel.addComponent(startPicker.getContainer(),new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
            conditionsPanel.addComponent(new HelpLabel(Messages.get("hasta")+" - "+Messages.get("duracion")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
            conditionsPanel.addComponent(endPicker.getContainer(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
          } else {
            conditionsPanel.addComponent(new HelpLabel(Messages.get("fecha")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            conditionsPanel.addComponent(startPicker.getContainer(),new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
          }
          if (Dialogs.confirmPanel(conditionsPanel,Messages.get("cronograma"))==0) {
            anchorField = startPicker.getSelected();
            dropSelection = endPicker.getSelected();
            this.setMode(value,false);
          }
        } catch (Exception ex){
          this.setMode(0,false);
        }
      } else {
        // The grid columns are rebuilt only when leaving table mode. Switching between non-table
        // modes keeps the current layout.
        if (mode==0) {
          refreshColumns();
          clearState();
        }
        mode = value;
        grid.setTableVisible(false);
        childPanel.setEnabled(true);
        if (centerPanel!=null) centerPanel.setEnabled(false);
        this.removeRecords(records);
      }
    } else {
      if (downIcon==null){
        refreshColumns();
        for (FilterCondition field:(Vector<FilterCondition>)visibleColumns){
          // The map view needs a ListField whose source is a Place, under the same criteria rule
          // as the schedule anchor.
          if ((field.column instanceof ListField) && ((ListField)field.column).getSource() instanceof Place && (field.criteria.getItems().size()==0 || field.criteria.getItems().size()==1 && ((ListField)field.criteria.getItems().firstElement()).getOwner().equals(owner))){
            downIcon = field;
            break;
          }
        }
      }
      if (downIcon==null || ignoreConditions){
        try {
          if (downIcon==null) columns.configButton.setEditable(true);
          PopupMenuPanel menu = new PopupMenuPanel();
          // Each menu entry sets downIcon to its field and re-enters the map mode with that
          // choice.
          for (FilterCondition field:(Vector<FilterCondition>)childRefs){
            menu.addChild(new ActionMenuItem(null,field.toLabel(),event->{
              downIcon = field;
              setMode(value,false);
            }));
          }
          menu.showAt(columns.mapButton, 10, 10);
        } catch (Exception ex){
          this.setMode(0,false);
        }
      } else {
        if (mode==0){
          refreshColumns();
          clearState();
        }
        mode = value;
        grid.setTableVisible(false);
        if (childPanel!=null) childPanel.setEnabled(false);
        centerPanel.setEnabled(true);
        this.removeRecords(records);
      }
    }
  }
  
  public int getMode(){
    return mode;
  }
  
  public DrawingCanvas getLayoutModel(){
    return cellEditor;
  }

  public void setFilterSetting(PointHandler setting) {
    if (childPanel!=null) childPanel.setOwner(setting);
  }

  public void setActiveFilter(PointHandler filter) {
    activeFilter = filter;
  }

  final void clearState() {
    // The clone keeps extraColumns from being appended to columnNames2 itself.
    Vector finalVector = (Vector) columnNames2.clone();
    if (extraColumns != null) finalVector.addAll(extraColumns);
    grid.setColumns(finalVector,columnModel,layoutMode);
    grid.clearRows();
    // Frozen columns are reset before the LookupFields of width 4 are frozen again, so repeated
    // calls do not accumulate.
    grid.setFrozenColumns(0);
    for (int i=0;i<visibleColumns.size();i++){
      if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof LookupField && ((LookupField) ((FilterCondition) visibleColumns.elementAt(i)).column).getWidth()==4){
        grid.freezeColumn(i);
      }
    }
    if (fixedRows!=null){
      for (int i=0;i<fixedRows.size();i++){
        if  (((FilterCondition) fixedRows.elementAt(i)).column instanceof LookupField && ((LookupField) ((FilterCondition) fixedRows.elementAt(i)).column).getWidth()==4){
          // A fixedRows position i maps to grid column i-1.
          grid.unfreezeColumn(i-1);
        }
      }
    }
    if (selectedIndex2>-1) {
      grid.selectRow(selectedIndex2);
    }
    Vector horizontalColumns = new Vector();
    // The loop starts at 1, so column 0 is never treated as a numeric column.
    for (int i=1;i<visibleColumns.size();i++){
      if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof RelationField) horizontalColumns.add(i);
      else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof NumberField) horizontalColumns.add(i);
      else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof DecimalField) horizontalColumns.add(i);
      else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof JoinField) horizontalColumns.add(i);
    }
    if (cache!=null) try {
      // Only the first cache entry's values decide which extra columns are numeric. An empty cache
      // throws from next(), which is caught, and then no extra columns are added.
      Map.Entry entry = (Map.Entry)cache.entrySet().iterator().next();
      for (int i=0;i<((Vector)entry.getValue()).size();i++){
        Value value = (Value)((Vector)entry.getValue()).elementAt(i);
        // Extra columns follow the visible ones. For example, with 5 visible columns, value index
        // 2 becomes column 7.
        if (value instanceof IntValue || value instanceof CurrencyValue || value instanceof DecimalValue) horizontalColumns.add(visibleColumns.size()+i);
      }
    } catch (Exception ex){
    }
    Vector verticalColumns = new Vector();
    // The fixedRows scan starts at 2 and stores i-1. For example, fixedRows index 3 becomes
    // vertical column 2.
    if (fixedRows!=null) for (int i=2;i<fixedRows.size();i++){
      if (((FilterCondition) fixedRows.elementAt(i)).column instanceof RelationField) verticalColumns.add(i-1);
      else if (((FilterCondition) fixedRows.elementAt(i)).column instanceof NumberField) verticalColumns.add(i-1);
      else if (((FilterCondition) fixedRows.elementAt(i)).column instanceof DecimalField) verticalColumns.add(i-1);
      else if (((FilterCondition) fixedRows.elementAt(i)).column instanceof JoinField) verticalColumns.add(i-1);
    }
    int anchorIndex = -1;
    // The anchor is the first column from 1 on that is in neither list. The loop continues while i
    // is inside visibleColumns or below fixedRows.size()-1.
    for (int i=1;i<visibleColumns.size()||fixedRows!=null && i<fixedRows.size()-1;i++){
      if (!horizontalColumns.contains(i) && !verticalColumns.contains(i)){
        anchorIndex = i;
        break;
      }
    }
    // Without any numeric column there is no anchor.
    if (horizontalColumns.size()+verticalColumns.size()==0) anchorIndex = -1;
    // When grouping by a column, the horizontal list is passed for both axes.
    if (groupColumn==null) grid.setLayout(anchorIndex, horizontalColumns, verticalColumns);
    else grid.setLayout(anchorIndex, horizontalColumns, horizontalColumns);
  }
}
