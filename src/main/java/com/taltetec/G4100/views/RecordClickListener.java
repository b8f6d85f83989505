/*
 * Callback that refreshes the CollectionsMenu it holds whenever handle runs, ignoring the part and
 * the mouse position.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class RecordClickListener extends PointHandler
{
	final CollectionsMenu panel;


	RecordClickListener( final CollectionsMenu menu )
	{
		this.panel = menu;
	}

	@Override
	public void handle( final Object part, final Point mousePosition )
	{
		this.panel.refresh();
	}
}
