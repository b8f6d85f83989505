/*
 * Yes/no editor made of two radio buttons in one ButtonGroup. The selected field remembers the
 * last choice (1 yes, 0 no, -1 none). Clicking the button that is already chosen clears the group,
 * so the field can go back to having no answer. getValue returns true, false, or null when neither
 * button is selected.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;

public class BooleanEditor extends BaseField
{
    RadioButtonField yesButton;
    RadioButtonField noButton;

    ButtonGroup group;
    
    /**
     * Last selection as seen by the shared listener, so the listener can tell a repeated click
     * from a change.
     */
    int selected=-1;
    
	public BooleanEditor(FilterCondition f)
	{
		super(f, new ButtonBarPanel());
		
		yesButton=new RadioButtonField(Messages.get("si"));
		noButton=new RadioButtonField(Messages.get("no"));
    	
    	// Example: with yes chosen, selected is 1. Clicking yes again gives auxSelected 1, which
    	// equals selected, so the group is cleared and selected becomes -1. Clicking no instead
    	// sets selected to 0.
    	ActionListener al=e->{
        	int auxSelected=-1;
    		
        	if (yesButton.isSelected2())
        		auxSelected=1;
        	
        	if (noButton.isSelected2())
        		auxSelected=0;
        	
        	if (selected==auxSelected)
        	{
        		clear2();
        		selected=-1;
        	}
        	else
        		selected=auxSelected;
    	};
    	
    	yesButton.addActionListener4(al);
    	noButton.addActionListener4(al);

    	group=new ButtonGroup();
    	group.add(yesButton.getRadioButton());
    	group.add(noButton.getRadioButton());
    	
    	getComponent().addChild(yesButton);
    	getComponent().addChild(noButton);
    }

    @Override
    public void clear2()
    {
    	group.clearSelection();
    	selected=-1;
    }
    
    @Override
    public void setValue2(Value o)
    {
		if (o!=null)
		{
			if (o instanceof BooleanValue)
			{
				if (((BooleanValue)o).getBoolean())
				{
	    			yesButton.setSelected2(true);
		    		noButton.setSelected2(false);
		    		selected=1;
				}
	    		else
	    		{
	    			yesButton.setSelected2(false);
		    		noButton.setSelected2(true);
		    		selected=0;
	    		}
			}
			else if (o instanceof TextValue)
			{
				// The text is compared with the localized yes label. Any other text, the empty
				// string included, selects no.
				if (o.getValue().equals(Messages.get("si")))
	    		{
	    			yesButton.setSelected2(true);
		    		noButton.setSelected2(false);
		    		selected=1;
	    		}
				else
	    		{
	    			yesButton.setSelected2(false);
		    		noButton.setSelected2(true);
		    		selected=0;
	    		}
			}
			else
				clear2();
    	}
    	else
    		clear2();
    }

    public BooleanValue currentValue()
    {
    	if (yesButton.isSelected2())
    		return new BooleanValue(true);
    	
    	if (noButton.isSelected2())
    		return new BooleanValue(false);
    	
    	// null means neither button is selected.
    	return null;
    }

	@Override
	public void reset()
	{
		yesButton.focus();
	}
	
	@Override
	public void addFocusListener2(FocusListener l)
	{
		// The same focus-lost listener goes on both buttons, so leaving either one fires it.
		yesButton.addFocusLostListener(l);
		noButton.addFocusLostListener(l);
	}

	@Override
	public void addKeyListener2(KeyListener l)	{}
	@Override
	public void attachListeners() {}

	@Override
	public Value getValue()
	{
		return currentValue();
	}
}
