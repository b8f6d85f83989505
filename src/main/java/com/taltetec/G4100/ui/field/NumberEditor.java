/*
 * Text editor built on a masked PasswordField that holds at most 63 characters. It reads and
 * writes TextValue and forwards focus and key listeners to that field.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.PasswordField;

import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class NumberEditor extends BaseField
{
	public NumberEditor(FilterCondition f, Font font, int width, int height)
	{
		super(f, new PasswordField(63, font, width, height));
		// Replaces the field's document with one limited to 63 characters, the same length passed
		// to the field's constructor.
		getFontComponent().setDocument2(DocumentFactory.createLimitedDocument(63));
    }
	
	public PasswordField getFontComponent()
	{
		return (PasswordField)super.getComponent();
	}
	
	@Override
	public void clear2()
	{
    	getFontComponent().clear();
	}
    
    @Override
    public void setValue2(Value o)
    {
    	// Non-text values leave the current text unchanged.
    	if (o instanceof TextValue)
			getFontComponent().setText2(((TextValue)o).getText());
    }

	@Override
	public Value getValue()
	{
		return new TextValue(getFontComponent().getText());
	}

	@Override
	public void reset()
	{
		getFontComponent().focus();
	}

	@Override
	public void addFocusListener2(FocusListener l)
	{
		getFontComponent().addFocusListener3(l);
	}
	
	@Override
	public void addKeyListener2(KeyListener l)	
	{
		getFontComponent().addKeyListener3(l);
	}
	
	@Override
	public void attachListeners()
	{
		// Attaching listeners here removes the field's key listeners.
		getFontComponent().removeKeyListeners();
	}

	@Override
	public ComponentPanel getComponent()
	{
		return getFontComponent();
	}
}
