/*
 * Shows one shape on its drawing. For a positive lv, it finds the ElementosPlanos row whose item
 * 10 equals lv and builds a tile store from that row's item 0. A canvas with lv as its only shape
 * goes in the center. A non-positive lv or any row count but one leaves the panel empty.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tiles2.TileStore;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

public class TempPanelHolder{

	WatermarkedPanel p = new WatermarkedPanel();

	public TempPanelHolder( LongValue lv ){

		if( lv.getValue5() > 0 ){

			Vector selectFields = new Vector();
			selectFields.add( new FilterCondition( ElementosPlanos.getInstance().getItem( 0 ) ) );

			Vector sel = new Vector();
			sel.add( new FilterNode( new FilterCondition(ElementosPlanos.getInstance().getItem( 10 ) ), lv ) );
			Vector<Vector> rl = DatabaseSession.getInstance().queryOrderedFull( ElementosPlanos.getInstance(), selectFields, sel, 1, null, null, false );

			if( rl.size() == 1 ){

				// The only selected field is item 0, so the row's first value is cast to LongValue
				// as the store key.
				TileStore tm = new TileStore( ( LongValue ) rl.firstElement().firstElement() );
				final DrawingCanvas da = new DrawingCanvas( tm, new ResultClickHandler( this ) );

				p.setLayout2( new BorderLayout() );
				p.addChild( da, BorderLayout.CENTER );

				Vector shapes = new Vector();
				// The shape list holds the raw getValue5 number, the same value tested against 0
				// above.
				shapes.add( lv.getValue5() );

				da.setShapes( shapes );

			}

		}

	}

	public WatermarkedPanel getPanel(){
		return p;
	}

}
