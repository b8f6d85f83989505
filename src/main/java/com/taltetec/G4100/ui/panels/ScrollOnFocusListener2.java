/*
 * When a RadioButtonField's radio button gains focus, its parent scrolls to show it. The button's
 * bounds are in the parent's coordinates, and the parent must be a JComponent.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

class ScrollOnFocusListener2 extends FocusAdapter
{
    final RadioButtonField button;
	
    ScrollOnFocusListener2(RadioButtonField button)
	{
        this.button=button;
    }

    @Override
    public void focusGained(FocusEvent e)
	{
        ((JComponent)button.getRadioButton().getParent()).scrollRectToVisible(button.getRadioButton().getBounds());
    }	
}
