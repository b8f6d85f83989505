/*
 * Draws each cell of the grouped data table according to the type of its value: text, masked text,
 * right-aligned numbers with optional blank zeros, check boxes, icons and images. The per-column
 * fonts, the masked and blank-zero column sets and the group and subgroup keys and colors come
 * from the DataTablePanel2 controller, and the highlight columns come from the editor adapter.
 * Main rows and the rows of an expanded group are told apart through controller.rowPoint and get
 * different group coloring, and main rows turn bold once groups exist. The column sets hold model
 * indices, so each lookup converts the view column first.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DataTableCellRenderer2 extends DefaultTableCellRenderer
{
	/**
	 * Its columns set marks the model columns whose main-row cells get the highlight background.
	 */
	TableCellEditorAdapter options;
	DataTablePanel2 controller;
	
	public DataTableCellRenderer2(TableCellEditorAdapter options,DataTablePanel2 controller)
	{
		super();
		this.options=options;
		this.controller=controller;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,int column)
	{
	   // point.y is -1 for a main row, otherwise the index inside the expanded group point.x
	   Point point=controller.rowPoint(row);
			
	   // The default renderer returns this same label for every cell, already set up with the
	   // table's selection colors and focus border. Passing an empty string starts each cell
	   // blank, and the icon is cleared next so that an icon drawn for an earlier cell does not
	   // carry over.
	   JLabel label=(JLabel)super.getTableCellRendererComponent(table,"",isSelected,hasFocus,row,column);
	   
	   // Fonts are looked up by view column index and fall back to the theme body font.
	   label.setFont(controller.fonts.getOrDefault(column,ThemeManager.bodyFont));
	   label.setIcon(null);
	   // Selected cells keep the selection colors set by the default renderer; all other cells get
	   // the theme field colors.
	   if (!isSelected)
	   {
	    label.setBackground(ThemeManager.fieldBackground);
		label.setForeground(ThemeManager.foregroundColor);
	   }
	   
	   if (value instanceof LongValue)
	   {
	     label.setText(String.valueOf(((LongValue)value).getValue5()));
	    label.setHorizontalAlignment(JLabel.RIGHT);	
	   }
	   else if (value instanceof ReferenceValue)
	   {
	    label.setText(((ReferenceValue)value).asText());
	    label.setHorizontalAlignment(JLabel.LEFT);
	   }
	   else if (value instanceof TextValue)
	   {
		// Main rows and the rows of an expanded group are both masked by maskedColumns, by
		// the model column index, so moving columns keeps the mask. Masking shows one asterisk per
		// character, so "abc" becomes "***".
		if (point.y==-1)
		{
         if (controller.maskedColumns.contains(table.convertColumnIndexToModel(column)))	
		 {
		  StringBuilder builder=new StringBuilder();
		  
		  for (int i=0;i<((TextValue)value).getText().length();i++)
		   builder.append("*");
		 
		  label.setText(builder.toString());
		 }
		 else
		  label.setText(((TextValue)value).getText());  
		}
		else if (controller.maskedColumns.contains(table.convertColumnIndexToModel(column)))	
		 {
		  StringBuilder builder=new StringBuilder();
		  
		  for (int i=0;i<((TextValue)value).getText().length();i++)
		   builder.append("*");
		 
		  label.setText(builder.toString());
		 }		
		 else
		  label.setText(((TextValue)value).getText());
	     
	     label.setHorizontalAlignment(JLabel.LEFT);
	    }	
	    else if (value instanceof NumericValue)
	    {
		 label.setText(String.valueOf(((NumericValue)value).getText()));
		 // Values flagged isText skip both the right alignment and the zero blanking.
		 if (!((NumericValue)value).isText)
	     {
		  label.setHorizontalAlignment(JLabel.RIGHT);
		  // In a blank-zero column a zero renders as an empty cell, while 5 still shows its text.
		  if (controller.blankZeroColumns.contains(table.convertColumnIndexToModel(column))&&((NumericValue)value).getNumber()==0)
		   label.setText("");
		 }
	    }
	    else if (value instanceof IntValue)
	    {
		 label.setText(((IntValue)value).toScreenString());
		 label.setHorizontalAlignment(JLabel.RIGHT);
	     if (controller.blankZeroColumns.contains(table.convertColumnIndexToModel(column))&&((IntValue)value).getInteger()==0)
		  label.setText("");
	    }
	    else if (value instanceof DecimalValue)
	    {
		 label.setText(((DecimalValue)value).toScreenString());
		 label.setHorizontalAlignment(JLabel.RIGHT);
	     if (controller.blankZeroColumns.contains(table.convertColumnIndexToModel(column))&&((DecimalValue)value).getAmount()==0)
		  label.setText("");
	    }
	    else if (value instanceof CurrencyValue)
	    {
		 label.setText(((CurrencyValue)value).toScreenString());
		 label.setHorizontalAlignment(JLabel.RIGHT);
	     if (controller.blankZeroColumns.contains(table.convertColumnIndexToModel(column))&&((CurrencyValue)value).getCents()==0)
		  label.setText("");
	    }	   
	    else if (value instanceof BooleanValue)
	    {
		 // A new check box panel is built on each call and copies the label's current colors, font
		 // and border, so it matches the selection or theme state of the other cells.
		 CheckBoxPanel checkBoxPanel=new CheckBoxPanel("");
		 checkBoxPanel.setColor(label.getForeground());
		 checkBoxPanel.getCheckBox().setBackground(label.getBackground());
		 checkBoxPanel.getCheckBox().setFont(label.getFont());
	     checkBoxPanel.getCheckBox().setBorder(label.getBorder());	
	     checkBoxPanel.getCheckBox().setSelected(((BooleanValue)value).getBoolean());
		 checkBoxPanel.getCheckBox().setHorizontalAlignment(JCheckBox.CENTER);
		 // The check box is returned directly and never reaches the group coloring further down,
		 // so group colors are applied here too. The first group whose key set holds the main
		 // row's first cell wins. Its alt color becomes the background and its main color the
		 // foreground, and the two swap when the cell is selected.
		 if (controller.groupKeys!=null&&point.y==-1)
		 for (int i=0;i<controller.groupKeys.size();i++)
		  if (controller.groupKeys.elementAt(i).contains(controller.rows.elementAt(table.convertRowIndexToModel(point.x)).elementAt(0)))
		  {
		   if (isSelected)
		   {
		    checkBoxPanel.getCheckBox().setBackground(controller.groupColors.elementAt(i));
		    checkBoxPanel.setColor(controller.groupColorsAlt.elementAt(i));
		   }
		   else
		   {
		    checkBoxPanel.getCheckBox().setBackground(controller.groupColorsAlt.elementAt(i));
		    checkBoxPanel.setColor(controller.groupColors.elementAt(i));
		   }
		   break;
		  }
		 // Rows inside an expanded group are matched against the subgroup key sets in the same
		 // way, through the first cell of controller.groups at point.x and point.y.
		 if (controller.subgroupKeys!=null&&point.y>-1)
		 for (int i=0;i<controller.subgroupKeys.size();i++)
		  if (controller.subgroupKeys.elementAt(i).contains(controller.groups.elementAt(point.x).elementAt(point.y).elementAt(0)))
		  {
		   if (isSelected)
		   {
		    checkBoxPanel.getCheckBox().setBackground(controller.subgroupColors.elementAt(i));
		    checkBoxPanel.setColor(controller.subgroupColorsAlt.elementAt(i));
		   }
		   else
		   {
		    checkBoxPanel.getCheckBox().setBackground(controller.subgroupColorsAlt.elementAt(i));
		    checkBoxPanel.setColor(controller.subgroupColors.elementAt(i));
		  }
		  break;
		 }
		 // Unlike label cells, a check box in a highlighted column gets the highlight background
		 // even when it is selected.
		 if (options.columns!=null&&point.y==-1)
		 if (options.columns.contains(table.convertColumnIndexToModel(column)))
		 checkBoxPanel.getCheckBox().setBackground(ThemeManager.highlightColor);	
		 return checkBoxPanel.getCheckBox(); 
	    }
	    else if (value instanceof LabelValue) 
	    { 
		 // An icon is shown only when the key is above zero; otherwise the cell stays blank.
		 if (((LabelValue)value).key.getValue5()>0)
		 {
	     // The value's own icon is used when its data is present, otherwise a bundled GIF. In both
	     // cases the image observer is given this cell's table, row and column.
	     if (((LabelValue)value).data!=null)
		 {
		  ((LabelValue)value).data.icon.setImageObserver(new CellRepaintObserver(table,row,column));
		  label.setIcon(((LabelValue)value).data.icon);	
		 }
	     else
		 {
		  ImageIcon imageIcon=new ImageIcon(IconLoader.class.getResource("/com/taltetec/G4100/datos/imagenes/iconos/cargando.gif"));
		  imageIcon.setImageObserver(new CellRepaintObserver(table,row,column));
		  label.setIcon(imageIcon);
		 }
         // The label is fixed to a square of ThemeManager.minWidth on each side, so a minWidth of
         // 24 gives a 24 by 24 cell.
         label.setPreferredSize(new Dimension(ThemeManager.minWidth,ThemeManager.minWidth));
		 label.setMinimumSize(new Dimension(ThemeManager.minWidth,ThemeManager.minWidth));
         label.setMaximumSize(new Dimension(ThemeManager.minWidth,ThemeManager.minWidth));
         label.setSize(new Dimension(ThemeManager.minWidth,ThemeManager.minWidth));
		 label.setHorizontalAlignment(JLabel.CENTER);
		}
        } 
	    else if (value instanceof ImageValue) 
		{
		 // The image panel supplies its own label, so the colors and font set above are not on it;
		 // the group colors, highlight and padding below still apply.
		 label=new ImagePanel((ImageValue)value).getLabel();
		 label.setVerticalAlignment(JLabel.CENTER);
        }
		else if (value instanceof Value)
		{
	     // Other Value types run through the default renderer again with their text, which redoes
	     // its color and border setup. They use the body font instead of the column font.
	     label=(JLabel)super.getTableCellRendererComponent(table,((Value)value).asText(),isSelected, hasFocus, row,column);
		 label.setFont(ThemeManager.bodyFont);
		 label.setHorizontalAlignment(JLabel.LEFT);
		}
		else
		{
		 // Anything else goes to the default renderer unchanged, which shows its toString text.
		 label=(JLabel)super.getTableCellRendererComponent(table,value,isSelected, hasFocus, row,column);
		 label.setFont(ThemeManager.bodyFont);
	     label.setHorizontalAlignment(JLabel.LEFT);
		}
		
		// Main rows take their group's colors in the same way as in the check box branch. They are
		// also bolded whenever the table has groups, which sets them apart from the rows expanded
		// beneath them.
		if (point.y==-1)
		{
	     if (controller.groupKeys!=null)
	     for (int i=0;i<controller.groupKeys.size();i++)
		  if (controller.groupKeys.elementAt(i).contains(controller.rows.elementAt(table.convertRowIndexToModel(point.x)).elementAt(0)))
		  {
		   if (isSelected)
		   {
		    label.setBackground(controller.groupColors.elementAt(i));
		    label.setForeground(controller.groupColorsAlt.elementAt(i));
		   }
		   else
		   {
		    label.setBackground(controller.groupColorsAlt.elementAt(i));
		    label.setForeground(controller.groupColors.elementAt(i));
		   }
		   break;
		  }
		 if (controller.groups!=null)
		 label.setFont(label.getFont().deriveFont(Font.BOLD));
		}		
		// Rows of an expanded group take subgroup colors, found through that row's first cell.
		if (controller.subgroupKeys!=null&&point.y>-1)
		 for (int i=0;i<controller.subgroupKeys.size();i++)
		  if (controller.subgroupKeys.elementAt(i).contains(controller.groups.elementAt(point.x).elementAt(point.y).elementAt(0)))
		  {
		   if (isSelected)
		   {
		    label.setBackground(controller.subgroupColors.elementAt(i));
		    label.setForeground(controller.subgroupColorsAlt.elementAt(i));
		   }
		   else
		   {
		    label.setBackground(controller.subgroupColorsAlt.elementAt(i));
		    label.setForeground(controller.subgroupColors.elementAt(i));
		   }
		   break;
		   
		  }
		
		// Highlighted columns recolor only unselected main rows, so the selection color still
		// shows in those columns.
		if (!isSelected)
		if (options.columns!=null&&point.y==-1)
		if (options.columns.contains(table.convertColumnIndexToModel(column)))
		 label.setBackground(ThemeManager.highlightColor);	
        // Four pixels of padding go on the side where the text starts: right-aligned cells get 0
        // left and 4 right, all others 4 left and 0 right. This also replaces the focus border set
        // by the default renderer.
        label.setBorder(BorderFactory.createEmptyBorder(0,label.getHorizontalAlignment()==JLabel.RIGHT?0:4,0,label.getHorizontalAlignment()==JLabel.RIGHT?4:0));
	   
		// Non-blank text is repeated as an HTML tooltip with newlines turned into <br/>, so "a\nb"
		// shows on two lines.
		if (label.getText()!=null&&!label.getText().trim().isEmpty())
		label.setToolTipText("<html>"+label.getText().replace("\n", "<br/>")+"</html>");
		return label;		
	}
}
