/*
 * Works like CellClickHandler, except that the first time a row is opened it fills the row's map
 * from the section's detail table and stores it. Later clicks reuse that map.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.picker.TranslationEditor;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.Point;
import java.util.HashMap;
import java.util.Vector;

class CellLookupHandler extends PointHandler{

	final Vector v;
	final LongValue l;
	final Vector hl;
	final QuickEntryDialog o;

	CellLookupHandler( QuickEntryDialog o, Vector v, LongValue l, Vector hl ){

		this.o = o;
		this.v = v;
		this.l = l;
		this.hl = hl;

	}

	@Override
	public void handle( Object shape, Point p ){

		int row = v.indexOf( shape );
		HashMap<Long,String> hs = ( HashMap<Long,String> )o.rowTexts.elementAt( row );
		if( hs == null ){

			hs = new HashMap();

			// Carga las traducciones ya guardadas para el registro
			if( l != null ){

				// The clicked column is matched to a detail table item by label, not by identity.
				Field cf = ( ( FilterCondition )shape ).column;

				TranslationTable at = o.section.getDetailSection();

				Vector selectFields = new Vector();
				// Item 1 is selected first and the label-matched item second, so each result row
				// reads as (key, text).
				selectFields.add( new FilterCondition( at.getItem( 1 ) ) );
				for( Field f : at.getItems() )
					if( f.getLabel().equals( cf.getLabel() ) ){
						selectFields.add( new FilterCondition( f ) );
						break;
					}

				Vector sel = new Vector();
				// Only detail rows whose item 0 equals l are returned.
				sel.add( new FilterNode( new FilterCondition( at.getItem( 0 ) ), l ) );
				Vector<Vector> tl = DatabaseSession.getInstance().queryFromStart( at, selectFields, sel );

				// Each row's first value becomes the Long key and the second value's text the map
				// value.
				for( Vector<Value> t : tl )
					hs.put( ( Long ) t.elementAt( 0 ).getValue(), t.elementAt( 1 ).asText() );

			}

			// The map is stored even when empty or when l is null, so the query runs at most once
			// per row.
			o.rowTexts.setElementAt( hs, row );

		}

		HashMap<Long,String> hr = TranslationEditor.editTranslations( hs, ( ( FilterCondition )shape ).column, ( ( BaseField) ( ( BasePanel) ( ( Vector ) hl.elementAt( 1 ) ).elementAt( row ) ).getControls().firstElement() ).getValue().asText() );

		// A null result from the editor leaves the stored map as it was.
		if( hr != null ){

			// As in CellClickHandler, the null key holds the new base text for the row's first
			// field and is removed before storing.
			if( hr.containsKey( null ) ){
				( ( BaseField) ( ( BasePanel) ( ( Vector ) hl.elementAt( 1 ) ).elementAt( row ) ).getControls().firstElement() ).setValue2( new TextValue( hr.get( null ) ) );
				hr.remove( null );
			}

			o.rowTexts.setElementAt( hr, row );

		}

	}

}
