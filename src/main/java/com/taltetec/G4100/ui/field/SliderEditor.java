/*
 * Integer setting editor laid out in one row: a minimum label, a SliderPanel, a maximum label, and
 * a disabled TextFieldPanel that shows the current number. The SliderPanel's action listener
 * copies its value into that field. getValue reads the SliderPanel and falls back to 0 if reading
 * fails.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.SliderPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class SliderEditor extends BaseField
{
	/**
	 * The input control; its value is what getValue returns.
	 */
	SliderPanel spinner=new SliderPanel();
	/**
	 * Display only. It is disabled in the constructor and setEnabled3 never touches it.
	 */
	TextFieldPanel slider;
	
	public SliderEditor(Setting f)
	{
		super(f, new WatermarkedPanel());
		
		// The field width comes from the setting's maxLength.
		slider=new TextFieldPanel(f.maxLength);
		slider.setEnabled2(false);
		getComponent().addChild(new HelpLabel(String.valueOf(f.minimum)), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		getComponent().addChild(spinner, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, ThemeManager.smallInsets, 0, 0));
		getComponent().addChild(new HelpLabel(String.valueOf(f.maximum)), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// This is the only cell with horizontal weight 1, so any extra row width goes to the
		// display field.
		getComponent().addChild(slider, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		spinner.setMinimum2(f.minimum);
		spinner.setMaximum2(f.maximum);
		// Keeps the display in step whenever the SliderPanel fires an action.
		spinner.addActionListener(e->slider.setText7(String.valueOf(spinner.getValue8())));
    }
	
    @Override
    public void clear2()
    {
		spinner.setValue3(0);
		slider.clear();
    }
    
    @Override
    public void setValue2(Value o)
    {
    	// Non-integer values are ignored. Both controls are set directly, and the display takes
    	// the value's own text.
    	if (o instanceof IntValue)
    	{
			spinner.setValue3(((IntValue)o).getInteger());
			slider.setText7(o.asText());
    	}
    }

    public IntValue currentNumber()
    {
    	try
    	{
    		return new IntValue(spinner.getValue8());
    	}
    	catch (Exception ex)
    	{
    		// Any failure while reading the SliderPanel yields 0 instead of an exception.
    		return new IntValue(0);
    	}
    }

	@Override
	public void reset()
	{
		spinner.focus();
	}

	@Override
	public void addFocusListener2(FocusListener l)	{}
	@Override
	public void addKeyListener2(KeyListener l) {}
	@Override
	public void attachListeners() {}
	
	@Override
	public void setEnabled3(boolean enabled)
	{
		spinner.setEnabled2(enabled);
	}
	
	@Override
	public Value getValue()
	{
		return currentNumber();
	}
}
