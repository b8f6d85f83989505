/*
 * Setting editor backed by a DigitLevelsPanel, which receives and returns its whole state as a
 * single string. Clearing and non-text values both set the empty string.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.DigitLevelsPanel;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class TextEditor extends BaseField
{
	public TextEditor(Setting f)
	{
		super(f, new DigitLevelsPanel());
    }
	
    @Override
    public void clear2()
    {
    	((DigitLevelsPanel)getComponent()).setLevelValues("");
    }
    
    @Override
    public void setValue2(Value o)
    {
    	// Non-text values, null included, clear the panel rather than leaving the old levels.
    	if (o instanceof TextValue)
			((DigitLevelsPanel)getComponent()).setLevelValues(((TextValue)o).getText());
    	else
    		clear2();
    }

    public TextValue currentValue()
    {
    	return new TextValue(((DigitLevelsPanel)getComponent()).getValues());
    }

	@Override
	public void reset()
	{
		// Resetting only moves focus to the panel; its values stay as they are.
		getComponent().focus();
	}

	@Override
	public void addFocusListener2(FocusListener l)	{}
	@Override
	public void addKeyListener2(KeyListener l) {}
	@Override
	public void attachListeners() {}
	
	@Override
	public Value getValue()
	{
		return currentValue();
	}
}
