/*
 * Handles clicks on the phone icon. A left click logs in and any other button unregisters. Both
 * first repaint the icon yellow until CallPanel's registration callbacks recolor it.
 */
package com.taltetec.G4100.app.sip;

import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.sip.SipPhoneControl;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PhoneButtonListener extends MouseAdapter
{
	final SipPhoneControl controller;
	final CallPanel panel;

	PhoneButtonListener( CallPanel panel, SipPhoneControl controller )
	{
		this.panel = panel;
		this.controller = controller;
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if( e.getButton() == MouseEvent.BUTTON1 )
		{
            panel.phoneButton.setImage( IconLoader.load( "llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, false, ThemeManager.darkYellow ) );
			controller.login();
		}
		else
		{
            panel.phoneButton.setImage( IconLoader.load( "llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, false, ThemeManager.darkYellow ) );
			controller.unregister();
		}
	}
}
