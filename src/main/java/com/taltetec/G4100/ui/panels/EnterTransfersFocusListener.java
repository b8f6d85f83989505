/*
 * Pressing Enter on a RadioButtonField's radio button moves keyboard focus to the next component.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterTransfersFocusListener extends KeyAdapter
{
    final RadioButtonField button;
	
    EnterTransfersFocusListener(RadioButtonField button)
	{
        this.button=button;
    }

    @Override
    public void keyPressed(KeyEvent e)
	{
	    if (e.getKeyCode()==KeyEvent.VK_ENTER)
	     button.getRadioButton().transferFocus();	
    }	
}
