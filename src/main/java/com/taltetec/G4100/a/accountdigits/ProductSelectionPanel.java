/*
 * Builds a panel with an account chooser on top and a drawing canvas of the chosen entry's tile
 * store in the center. It loads one default blueprint record to seed the chooser. If there is
 * none, the panel gets no layout and no children. A selection change builds a new tile store and
 * canvas and swaps it into the center.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.tiles2.TileStore;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

public class ProductSelectionPanel{

	WatermarkedPanel p = new WatermarkedPanel();

	AccountChooser ac;
	DrawingCanvas da;
	TileStore tm;

	public ProductSelectionPanel(){

		Vector selFields = new Vector();
		Vector<LongValue> v = DatabaseSession.getInstance().queryIndexedDefault(
			Blueprint.getBlueprintsInstance(),
			selFields,
			1 );

		if( v.size() > 0 ){

			ReferenceValue rv = DatabaseSession.getInstance().loadRecord( Blueprint.getBlueprintsInstance(), v.firstElement() );

			// The callback reads ac, tm and da as fields, so it removes whichever canvas is shown
			// at the moment and replaces it.
			ac = new AccountChooser( ( ListField ) ElementosPlanos.getInstance().getItem( 0 ), rv, e->{

				p.removeChild( da );
				tm = new TileStore( ac.getSelection().getKey() );
				// After a selection change the canvas uses SelectionClickHandler, while the first
				// canvas uses DetailClickHandler.
				da = new DrawingCanvas( tm, new SelectionClickHandler( this ) );
				p.addChild( da, BorderLayout.CENTER );

			} );

			// The first canvas is built from the chooser's initial selection before the panel is
			// laid out.
			tm = new TileStore( ac.getSelection().getKey() );
			da = new DrawingCanvas( tm, new DetailClickHandler( this ) );

			p.setLayout2( new BorderLayout() );
			p.addChild( ac.getView(), BorderLayout.NORTH );
			p.addChild( da, BorderLayout.CENTER );

		}

	}

	public WatermarkedPanel getPanel(){
		return p;
	}

}
