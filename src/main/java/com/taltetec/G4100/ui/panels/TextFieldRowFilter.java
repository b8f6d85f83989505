/*
 * Row filter with one text field per column: while options is active, a row is kept only if every
 * word of each non-empty field appears in that column's cell text. Columns past the last field are
 * not checked, and each cell must be a Value.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.TextUtils;

import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.RowFilter;

class TextFieldRowFilter extends RowFilter
{
  WatermarkedPanel options;
  Vector filterFields;
     
   public TextFieldRowFilter(WatermarkedPanel options,Vector filterFields)
   {
    this.filterFields=filterFields;
	this.options=options;
   }
   
   public boolean include(RowFilter.Entry entry)
   {
    if (options.isActive())
	for (int i=0;i<entry.getValueCount();i++)
    if (filterFields.size()>i&&!((JTextField)filterFields.elementAt(i)).getText().isEmpty())
    if (!TextUtils.containsAllWords(((Value)entry.getValue(i)).asText(),((JTextField)filterFields.elementAt(i)).getText()))	
    return false;
    return true;
   }	

}
