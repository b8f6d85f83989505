package com.taltetec.G4100.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//Right click on the line list shows its context menu
class RightClickListener2 extends MouseAdapter
{
	final SalesLineEditor2 view;
	RightClickListener2(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// BUTTON3 is the secondary mouse button; other clicks are ignored.
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			view.lineList.showContextMenu();
		}
	}
}
