/*
 * Any click on the record icon asks the desktop menu to unlock. CallPanel shows that icon only
 * while locked.
 */
package com.taltetec.G4100.app.sip;

import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecordButtonListener extends MouseAdapter
{
	final CallPanel panel;

	RecordButtonListener( CallPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
        MainDesktopFrame.getInstance().getMenu().unlock();
	}
}
