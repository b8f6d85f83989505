/*
 * HTML document that exposes its protected write lock, which must be released with unlockWrite,
 * and fires change and undoable-edit events for an edit built outside.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

class LockableHtmlDocument extends HTMLDocument
{
    public LockableHtmlDocument(StyleSheet s)
	{
        super(s);
    }

    public void lockWrite()
	{
        super.writeLock();
    }

    public void unlockWrite()
	{
        super.writeUnlock();
    }
	
	public void fireEdit(DefaultDocumentEvent e)
	{
	 fireChangedUpdate(e);
	 fireUndoableEditUpdate(new UndoableEditEvent(this,e));
	}

}
