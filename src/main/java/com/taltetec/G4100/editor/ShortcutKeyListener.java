/*
 * Ctrl+Enter asks the view to save the line. Shift+Tab moves focus backward from notesArea's
 * component, whichever component this listener is attached to.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutKeyListener extends KeyAdapter
{
	final SalesLineEditor2 view;
	ShortcutKeyListener(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void keyPressed(KeyEvent arg0)
	{
		if (arg0.getKeyCode() == KeyEvent.VK_ENTER && arg0.isControlDown())
		{
			view.canSave();
		}

		if (arg0.getKeyCode() == KeyEvent.VK_TAB && arg0.isShiftDown())
		{
			view.formPanel.notesArea.getComponent().transferFocusBackward();
		}
	}
}
