/*
 * Table model over main rows plus the rows of expanded groups, with the mapping from table row to
 * row data handled by controller.rowPoint. The row count adds every expanded row to the main rows,
 * and getValueAt resolves each row to a main row or a group row, showing any unresolvable cell as
 * empty text. Column headers combine names and header texts, optionally shortened to initials.
 * Only main-row cells in editable columns accept edits; the registered validators check each
 * change and any rejection undoes it, and the moveOnEnter flag can move editing to the next row.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

class DataTableModel extends AbstractTableModel
{
 DataTablePanel2 controller;	
    
 Vector columnNames;
 Vector columnHeaders;
 Vector<Vector> rows=new Vector();
 /**
  * One vector per group, each holding that group's rows; null while nothing is expanded.
  */
 Vector<Vector<Vector>> expandedRows=null;
 
 /**
  * Model column indices that accept edits, compared as Integer values; null makes every cell
  * read-only.
  */
 public Vector editableColumns=null;
 TableCellEditorAdapter options;
 
 /**
  * Each validator is asked about every committed change, and any false undoes it.
  */
 Vector<CellChangeValidator> changeValidators=new Vector();
 
 	 public DataTableModel(DataTablePanel2 controller,Vector columnNames,TableCellEditorAdapter options)
	 {
      super();
	  
	  this.columnNames=columnNames;
	  this.options=options;
	  this.controller=controller;
	 }
	 
	 public void setColumnNames(Vector columnNames)
	 {
	  this.columnNames=columnNames;
	  fireTableStructureChanged();
	 }
	 
	 public void setColumnHeaders(Vector columnHeaders)
	 {
	  this.columnHeaders=columnHeaders;
	  fireTableStructureChanged();
	 }
	 		 
	 public void setRows(Vector rows)
	 {
	  this.rows=rows;
	  // New rows drop the expansion, so group rows from before are neither counted nor shown with
	  // the new rows.
	  expandedRows=null;
	  fireTableDataChanged();
	 }
	 
	 public void setExpandedRows(Vector expandedRows)
	 {
	  this.expandedRows=expandedRows;
	  fireTableDataChanged();
	 }	 

	public Class getColumnClass(int columnIndex)
	{
	          // Reports the class of the first row's cell in that column, for example IntValue.
	          // With no rows, or a first row too short for the column, it reports Object.class.
	          if (rows.size()>0&&rows.elementAt(0).size()>columnIndex)
			   return rows.elementAt(0).elementAt(columnIndex).getClass();
              else
             return Object.class;
    }
	
	public int getRowCount()
    {
	 if (rows==null)
     return 0;
	 
	 // Main rows plus every expanded row: 3 rows with groups of 2 and 1 rows expanded give 6.
	 int count=rows.size();
	 
	 if (expandedRows!=null)
	 for (Vector row:expandedRows)
	  count+=row.size();
     
     return count;
    }

    public int getColumnCount()
    {
	 int columnCount1=0;
	 
	 if (columnNames!=null)
     columnCount1=columnNames.size();	
	 
	 int columnCount2=0;
	 
	 if (columnHeaders!=null)
     columnCount2=columnHeaders.size();
	 
     // The longer list sets the count, so 3 names and 4 headers make 4 columns, and the fourth is
     // labelled by its header only.
     return Math.max(columnCount1,columnCount2);
    }	
	
	/**
	 * Two-line HTML header with the name above the header text. The &nbsp; keeps the missing
	 * line's height.
	 */
	public String getColumnName(int column) 
	{	
	 if (columnNames==null)
	 return "";
	  
	 String columnName="";
	 
	 if (column<columnNames.size())
	 columnName=(String)columnNames.elementAt(column);	  
	 
	 // With useInitials on, both texts are shortened through TextUtils.initials before they are
	 // used.
	 columnName=controller.useInitials?TextUtils.initials(columnName):columnName;
	 
	 if (columnHeaders==null)
	 return columnName;
	 
	 String columnHeader="";

	 if (column<columnHeaders.size())
	 columnHeader=(String)columnHeaders.elementAt(column);
	 
	 columnHeader=controller.useInitials?TextUtils.initials(columnHeader):columnHeader;

	 // A name "Price" with header "USD" gives <html>Price<br/>USD</html>.
	 StringBuilder buf=new StringBuilder();
	
     buf.append("<html>");
	 if (columnNames.size()>column)
     buf.append(columnName);
	 else
	 buf.append("&nbsp;");
	 
	 buf.append("<br/>");
	 if (columnHeaders.size()>column)
	 buf.append(columnHeader);
	 else
	 buf.append("&nbsp;");
	 buf.append("</html>");
  
	 return buf.toString();
	}
	
	public String getColumnLabel(int column)
	{
	 if (columnNames==null)
	 return "";
	  
	 String columnName="";
	 
	 if (column<columnNames.size())
	 columnName=(String)columnNames.elementAt(column);	  

	 
	 columnName=controller.useInitials?TextUtils.initials(columnName):columnName;
	 
	 if (columnHeaders==null)
	 return columnName;
	 
	 String columnHeader="";

	 if (column<columnHeaders.size())
	 columnHeader=(String)columnHeaders.elementAt(column);
	 
	 columnHeader=controller.useInitials?TextUtils.initials(columnHeader):columnHeader;
	
	 // One-line form of the same texts joined by " / ", for example "Price / USD"; when the other
	 // list is too short at this column, only one text is used.
	 StringBuilder buf=new StringBuilder();
     
	 if (columnNames.size()>column)
	 {
     buf.append(columnName);
	 	 
	 if (columnHeaders.size()>column)
	 buf.append(" / ");
	 }
	 
	 if (columnHeaders.size()>column)
     buf.append(columnHeader);
	 
	 return buf.toString();
	}
	
	public Object getValueAt(int r, int c)
	{
	 try
	 {
	  Point point=controller.rowPoint(r);
	  
	  if (point.y==-1)
	  return rows.elementAt(point.x).elementAt(c);
	  else
	  return expandedRows.elementAt(point.x).elementAt(point.y).elementAt(c);
	 }
	 catch (Exception e)
	 {
	  // cells that cannot be resolved are shown empty
	 }
	 return new TextValue("");
	}
	
	
	
	public void setEditableColumns(Vector editableColumns,Vector editors)
	{
	 this.editableColumns=editableColumns;
     // The editor adapter receives the same column list together with its editors, keeping the
     // model and the adapter in step.
     options.setEditors(editableColumns,editors);
	}
	
	public void clearEditableColumns()
	{
	 editableColumns=null;
	 options.setEditors(null,null);
	}
	
    public boolean isCellEditable(int row, int col)
    {
	 if (editableColumns==null)
	 return false;
	 Point point=controller.rowPoint(row);	 

	 // Rows of an expanded group are never editable. col is a model index and is boxed to Integer
	 // for the lookup.
	 if (point.y==-1)	
	 return editableColumns.contains(col);
	 else
	 return false;
    }	
	
	public void addChangeValidator(CellChangeValidator validator)
	{
	 changeValidators.add(validator);	
	}
	 
    /**
     * Ignores non-Value input and non-editable columns. The row index is mapped to its main row
     * through controller.rowPoint.
     */
    public void setValueAt(Object value, int row, int col)
    {
	 if (value instanceof Value&&editableColumns.contains(col))
	 {
	  int mainRow=controller.rowPoint(row).x;
	  // An equal value changes nothing, but the Enter move below still runs.
	  if (!((Value)rows.elementAt(mainRow).elementAt(col)).equals(value))	
     	{
	  Value oldValue=(Value)rows.elementAt(mainRow).elementAt(col);	
	  // The new value is stored and shown before the validators run, so they read it from the
	  // model at row and col.
	  rows.elementAt(mainRow).setElementAt((Value)value,col);	 
      fireTableCellUpdated(row,col);
	  
	  boolean isValid=true;
	  
	  // Every validator is called, even after one has already rejected the change.
	  for (int i=0;i<changeValidators.size();i++)
		if (!changeValidators.elementAt(i).cambio(row, col))
      	 isValid= false;
		
	  // a rejected change restores the previous value
	  if (!isValid)
	  {
	   rows.elementAt(mainRow).setElementAt(oldValue,col);
	   fireTableCellUpdated(row,col);		
	  }
	 }
	  int row1=row;
	  int col1=col;
	  
	  // Deferred so that the next edit starts after the table finishes the current one. It opens
	  // the next view row in the same column and resets the active editor field, but only while
	  // the view row is below the main row count minus one: with 5 rows, view row 4 does not move.
	  if (controller.moveOnEnter)
	  SwingUtilities.invokeLater(new Runnable()
	  {
	   public void run()
	   {
	    int r1=controller.toViewRow(row1);
	    if (r1<rows.size()-1)
		{
		 controller.getTable().editCellAt(controller.toViewRow(row1)+1,controller.getTable().convertColumnIndexToView(col1));
	     ((BaseField)controller.cellEditor.editors.elementAt(controller.cellEditor.editorIndex)).reset();
		}
	   }
	  });
	  // Cleared at once, so each time the flag is set it causes at most one move.
	  controller.moveOnEnter=false;	 
	 }
    }
}
