/*
 * Chooses a table column. If the condition's column is a LookupField, its filter is taken as a
 * fixed section, only a field picker is shown, and the value is the field's label. Otherwise a
 * table chooser feeds the field picker, and the value is "caption@@label". setValue2 parses the
 * same two formats, looking tables up among the sections listed by the DatabaseSession helper.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.ui.picker.PickerField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class TableFieldEditor extends BaseField
{
	ChoicePickerField tableChooser;
	PickerField fieldChooser;
	
	/**
	 * Fixed section from the lookup column. When it is set the table chooser is never created, so
	 * tableChooser stays null.
	 */
	Section linkedTable=null;

	public TableFieldEditor(FilterCondition f)	
	{
		// The superclass gets no component; the panel is created and assigned below, once
		// linkedTable is known.
		super(f, null);
		
		if (f.column instanceof LookupField)
			linkedTable=((Section)(((LookupField)f.column).filter));

		fieldChooser=new PickerField(null, false, false, false, 1);
		
		component=new WatermarkedPanel();
        component.setLayout2(new GridBagLayout());

        if (linkedTable==null)
        {
			tableChooser=new ChoicePickerField(false, false, false);
			// Choosing a table makes that table the field picker's source.
			tableChooser.addListener(e->	fieldChooser.setSource(tableChooser.getSelected(), false, false, 1));

			component.addChild(new HelpLabel(Messages.get("tabla")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			component.addChild(tableChooser.getContainer(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	        component.addChild(new HelpLabel(Messages.get("campo")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        else
        	fieldChooser.setSource(linkedTable, false, false, 1);
        	
        component.addChild(fieldChooser.getContainer(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    }

    @Override
    public void clear2()
    {
    	// In table mode only the table chooser is cleared; in linked mode only the field picker
    	// is.
    	if (tableChooser!=null)
    		tableChooser.setSelected((Section)null);
    	else
    		fieldChooser.setSelected((FilterCondition)null);
    }
	
    @Override
    public void setValue2(Value o)
    {
    	//Table,field
    	if (linkedTable!=null)
		{
	    	FilterCondition fi=null;
    		// Linear search by label; the first match wins. With no match fi stays null and the
    		// picker is cleared.
    		for (int j=0; j<linkedTable.getItems().size(); j++)
				if (linkedTable.getItems().elementAt(j).getLabel().equals(o.asText()))
				{
					fi=new FilterCondition(linkedTable.getItems().elementAt(j));
					break;
				}
	        fieldChooser.setSelected(fi);
		}		
    	else
    	{
	    	// Example: "Orders@@Total" gives item[0] "Orders" and item[1] "Total". The "@@" that
	    	// getValue returns for an empty choice splits into an empty array.
	    	String []item=o.asText().split("@@");
	    	
	    	Section table=null;
			FilterCondition fi=null;
			// With the empty array, item[0] throws as soon as one section is compared. The empty
			// catch then leaves table and fi null, so both pickers are cleared. Text without "@@"
			// fails on item[1] in the same way, after table is found.
			try {
	    	for (int j=0; j<DatabaseSession.getInstance().sessionHelper.getSections().size(); j++)
	 			if (((Section)DatabaseSession.getInstance().sessionHelper.getSections().elementAt(j)).getCaption().equals(item[0]))
	 			{
	 	    		table=((Section)DatabaseSession.getInstance().sessionHelper.getSections().elementAt(j));
	 				for (int k=0; k<((Section)DatabaseSession.getInstance().sessionHelper.getSections().elementAt(j)).getItems().size(); k++)
	 					if (((Section)DatabaseSession.getInstance().sessionHelper.getSections().elementAt(j)).getItems().elementAt(k).getLabel().equals(item[1]))
	 					{
	 						fi=new FilterCondition(((Section)DatabaseSession.getInstance().sessionHelper.getSections().elementAt(j)).getItems().elementAt(k));
	 						break;
	 					}
	 				
	 				// The search stops at the first caption match, even when no field in that
	 				// table matches.
	 				break;
	 			}
			}
			catch (Exception ex){}
			
	        tableChooser.setSelected(table);
	        fieldChooser.setSelected(fi);
    	}
    }
	
	@Override
	public Value getValue()
	{
    	if (linkedTable==null)
		{
	        Section table=tableChooser.getSelected();
	        
	        // "@@" marks an unset choice in table mode, and "" marks one in linked mode.
	        if (table==null)
	        	return new TextValue("@@");
			
			FilterCondition f=fieldChooser.getSelected();
		
			if (f==null)
        	    return new TextValue("@@");
			
	        return new TextValue(table.getCaption()+"@@"+f.column.getLabel());

		}
		else
		{
			FilterCondition f=fieldChooser.getSelected();
		
			if (f==null)
        	    return new TextValue("");
			
			return new TextValue(f.column.getLabel());
		}
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void addFocusListener2(FocusListener l)	{}
	@Override
	public void addKeyListener2(KeyListener l)	{}
	@Override
	public void attachListeners() {}
}
