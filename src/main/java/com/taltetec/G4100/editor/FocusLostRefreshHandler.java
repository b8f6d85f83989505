/*
 * On focus loss, calls refreshFinishes whenever an article id object is set. Unlike the other
 * handlers, it does not check getValue5().
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostRefreshHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	FocusLostRefreshHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void focusLost(FocusEvent arg0)
	{
		if (view.currentArticleId != null)
		{
			view.refreshFinishes();
		}
	}
}
