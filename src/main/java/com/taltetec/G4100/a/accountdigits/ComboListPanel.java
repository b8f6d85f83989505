/*
 * Shows rows r under headers h in a table with a filter view above it. Each filter change replaces
 * the table's rows with the filter's current result, and the table starts with all of r.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.compile.FilterModel;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

public class ComboListPanel{

	WatermarkedPanel p;

	public ComboListPanel( Vector h, Vector r ){

		p = new WatermarkedPanel();

		Value v;

		// Columna con el texto más largo de la primera fila
		int col = 0;
		// Picks the column whose first-row cell has the longest text; for texts "ab", "abcd",
		// "abc" col becomes 1. Ties keep the earlier column, and an empty r leaves 0.
		if( !r.isEmpty() ){
			int maxLength = 0;
			Vector r0 = ( Vector ) r.get( 0 );
			for( int i = 0; i < r0.size(); i++ ){
				v = ( Value ) r0.get( i );
				int l = v.asText().length();
				if( l > maxLength ){
					maxLength = l;
					col = i;
				}
			}
		}

		final DataTablePanel2 tu = new DataTablePanel2( h, col );
		final FilterModel ac = new FilterModel( h, r );

		ac.setListener( e->{
			tu.setRows( ac.getFilteredRows() );
		} );

		p.setLayout2( new BorderLayout() );
		p.addChild( ac.getView(), BorderLayout.NORTH );
		p.addChild( tu, BorderLayout.CENTER );
		tu.setRows( r );

	}

	public WatermarkedPanel getPanel(){
		return p;
	}

}
