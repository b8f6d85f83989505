/*
 * Colour editor that stores its colour as an IntValue holding packed ARGB. Clearing sets it to
 * black.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.ColorChooserField;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class ColorEditor extends BaseField
{
	public ColorEditor(FilterCondition f)
	{
		super(f, new ColorChooserField());
	}
	
    @Override
    public void clear2()
    {
    	((ColorChooserField)getComponent()).setColor(Color.black);
    }
    
    @Override
    public void setValue2(Value o)
    {
    	// Non-integer values leave the current colour unchanged.
    	if (o instanceof IntValue)
			((ColorChooserField)getComponent()).setColor(new Color(((IntValue)o).getInteger(), true));
    }
	
    @Override
    public Value getValue()
	{
		return new IntValue(((ColorChooserField)getComponent()).getColor().getRGB());
	}

	@Override
	public void reset()	{}
	@Override
	public void addFocusListener2(FocusListener l)	{}
	@Override
	public void addKeyListener2(KeyListener l) {}
	@Override
	public void attachListeners() {}
}
