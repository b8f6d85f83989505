/*
 * Three-way filter choice between con, sin and todas radio buttons. They share one ButtonGroup, so
 * only one can be selected, and todas is selected at the start and after clear. The choice is
 * exchanged as an IntValue: 0 for todas, 1 for con, 2 for sin.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;

public class YesNoAllField extends BaseField {
	RadioButtonField conOption = new RadioButtonField (Messages.get("con")),
							sinOption = new RadioButtonField (Messages.get("sin")),
							todasOption = new RadioButtonField (Messages.get("todas"));
	
	public YesNoAllField (FilterCondition cond) {
		super (cond, new WatermarkedPanel ());
		
		ButtonGroup grupo = new ButtonGroup ();
		grupo.add (conOption.getRadioButton());
		grupo.add (sinOption.getRadioButton());
		grupo.add (todasOption.getRadioButton());
		
		todasOption.setSelected(true);
		
		getComponent().addChild (conOption);
		getComponent().addChild (sinOption);
		getComponent().addChild (todasOption);
	}
	

	@Override
	public void clear () {
		todasOption.setSelected(true);
	}
	
	// 0 = todas, 1 = con, 2 = sin
	@Override
	public void setValue (Value value) {
		// A value that is not an IntValue, or an integer other than 0, 1 or 2, leaves the
		// selection as it was.
		if (value instanceof IntValue) {
			switch (((IntValue) value).getInteger()) {
			case 0 : todasOption.setSelected(true); break;
			case 1 : conOption.setSelected(true); break;
			case 2 : sinOption.setSelected(true); break;
			}
		}
		
	}

	@Override
	public Value getValue() {
		// Any state other than con or sin reads as 0.
		if (conOption.isSelected()) {
			return new IntValue (1);
		} else if (sinOption.isSelected()) {
			return new IntValue (2);
		} else {
			return new IntValue (0);
		}	
	}	

	@Override
	public void reset() {
		// Gives focus to the first option, con.
		conOption.focus();	
	}
	

	@Override
	public void addFocusListener (FocusListener listener) {
		// Radio buttons report changes through action events, so each click is passed on as
		// focusLost with a null event, which listeners have to accept.
		ActionListener aListener = e -> listener.focusLost(null);

		conOption.addActionListener(aListener);
		sinOption.addActionListener(aListener);
		todasOption.addActionListener(aListener);
	}


	@Override
	public void addKeyListener2(KeyListener listener) {
		
	}


	@Override
	public void attachListeners() {
	}

	/** BaseField's names for clear, setValue and the listener methods above. */
	@Override
	public void clear2() {
		clear();
	}

	@Override
	public void setValue2(Value value) {
		setValue(value);
	}

	@Override
	public void addFocusListener2(FocusListener listener) {
		addFocusListener(listener);
	}
}
